/*
 * Registers two client key bindings under one shared category. Right after that, it moves the
 * possess binding from LEGACY_POSSESS_KEY to DEFAULT_POSSESS_KEY, but only when a client instance
 * exists and both POSSESS and client.field_1690.field_1874 currently hold the legacy key.
 */
package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class ModKeybinds {
    public static final String CATEGORY = "category.strangerthings.main";

    private static final int DEFAULT_POSSESS_KEY = 71;
    private static final int LEGACY_POSSESS_KEY = 88;

    /**
     * These stay null until register() assigns them, so nothing may read them before registration.
     */
    public static class_304 TOGGLE_TELEKINESIS;
    public static class_304 POSSESS;

    public static void register() {
        TOGGLE_TELEKINESIS = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.strangerthings.toggle_telekinesis",
                class_3675.class_307.field_1668,
                86,
                CATEGORY
        ));
        POSSESS = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.strangerthings.possess",
                class_3675.class_307.field_1668,
                DEFAULT_POSSESS_KEY,
                CATEGORY
        ));

        // This runs last because the migration reads POSSESS, which is assigned just above.
        migrateLegacyPossessBinding();
    }

    // Moves the possess binding off the legacy key when it collides with the vanilla binding on that key.
    private static void migrateLegacyPossessBinding() {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }

        // Bindings are compared by key name string, so any binding whose key yields the same name
        // as LEGACY_POSSESS_KEY counts as a match.
        String legacyKey = class_3675.class_307.field_1668.method_1447(LEGACY_POSSESS_KEY).method_1441();
        if (!POSSESS.method_1428().equals(legacyKey)) {
            return;
        }

        if (!client.field_1690.field_1874.method_1428().equals(legacyKey)) {
            return;
        }

        // This line is reached only when both bindings share the legacy key; a possess binding
        // moved elsewhere returned earlier and is left untouched.
        POSSESS.method_1422(class_3675.class_307.field_1668.method_1447(DEFAULT_POSSESS_KEY));
        class_304.method_1426();
        client.field_1690.method_1640();
    }
}
