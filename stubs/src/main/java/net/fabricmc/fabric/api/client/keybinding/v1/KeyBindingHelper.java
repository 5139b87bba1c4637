// Stand-in for Fabric API's KeyBindingHelper: keeps the mods' key bindings, which the host presses by translation key.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_3675;

import java.util.ArrayList;
import java.util.List;

public final class KeyBindingHelper {
    private static final List<class_304> MODDED_KEY_BINDINGS = new ArrayList<>();

    private KeyBindingHelper() {
    }

    /**
     * Fabric API also registers the binding's category, while this stub only keeps the binding in
     * its list.
     */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 existing : MODDED_KEY_BINDINGS) {
            if (existing == keyBinding) {
                throw new IllegalArgumentException("Attempted to register a key binding twice: " + keyBinding.method_1431());
            } else if (existing.method_1431().equals(keyBinding.method_1431())) {
                throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + keyBinding.method_1431() + "!");
            }
        }
        MODDED_KEY_BINDINGS.add(keyBinding);
        return keyBinding;
    }

    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        return keyBinding.field_1655;
    }

    /** The registered binding with this translation key (e.g. "key.strangerthings.possess"), or null. */
    public static class_304 byTranslationKey(String translationKey) {
        for (class_304 keyBinding : MODDED_KEY_BINDINGS) {
            if (keyBinding.method_1431().equals(translationKey)) {
                return keyBinding;
            }
        }
        return null;
    }
}
