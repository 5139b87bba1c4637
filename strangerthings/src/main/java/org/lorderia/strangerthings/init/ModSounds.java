/*
 * Declares the mod's sound events and puts them into the sound registry class_7923.field_41172 in
 * two ways. The Kate Bush disc sound is registered by registerSoundEvent while the class
 * initializes. The five Demogorgon and Vecna sounds are only built at initialization, each from an
 * identifier kept in its own field, and they enter the registry only when register() runs. So
 * register() must be called before those five are looked up in the registry; calling it also
 * initializes the class, which registers the disc sound.
 */
package org.lorderia.strangerthings.init;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;

public class ModSounds {
    public static final class_3414 MUSIC_DISC_KATE_BUSH = registerSoundEvent("music_disc.kate_bush");
    /**
     * The id is kept in its own field so register() can register the event under the same
     * identifier it was built from.
     */
    public static final class_2960 DEMOGORGON_SCREAM_ID = class_2960.method_60655("strangerthings", "demogorgon_scream");
    public static final class_3414 DEMOGORGON_SCREAM = class_3414.method_47908(DEMOGORGON_SCREAM_ID);
    public static final class_2960 VECNA_CHIME_ID = class_2960.method_60655("strangerthings", "vecna_chime");
    public static final class_3414 VECNA_CHIME = class_3414.method_47908(VECNA_CHIME_ID);
    public static final class_2960 VECNA_BUILDUP_ID = class_2960.method_60655("strangerthings", "vecna_buildup");
    public static final class_3414 VECNA_BUILDUP = class_3414.method_47908(VECNA_BUILDUP_ID);
    public static final class_2960 VECNA_HEARTBEAT_ID = class_2960.method_60655("strangerthings", "vecna_heartbeat");
    public static final class_3414 VECNA_HEARTBEAT = class_3414.method_47908(VECNA_HEARTBEAT_ID);
    public static final class_2960 VECNA_SNAP_ID = class_2960.method_60655("strangerthings", "vecna_snap");
    public static final class_3414 VECNA_SNAP = class_3414.method_47908(VECNA_SNAP_ID);
    
    /**
     * Builds strangerthings:<name>, creates the event from that id, registers it, and returns what
     * the registry call returns.
     */
    private static class_3414 registerSoundEvent(String name) {
        class_2960 id = class_2960.method_60655("strangerthings", name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
    
    /**
     * Registers only the five events built at initialization; the disc sound is left out because
     * its field initializer already registered it.
     */
    public static void register() {
        // Register custom SoundEvents
        class_2378.method_10230(class_7923.field_41172, DEMOGORGON_SCREAM_ID, DEMOGORGON_SCREAM);
        class_2378.method_10230(class_7923.field_41172, VECNA_CHIME_ID, VECNA_CHIME);
        class_2378.method_10230(class_7923.field_41172, VECNA_BUILDUP_ID, VECNA_BUILDUP);
        class_2378.method_10230(class_7923.field_41172, VECNA_HEARTBEAT_ID, VECNA_HEARTBEAT);
        class_2378.method_10230(class_7923.field_41172, VECNA_SNAP_ID, VECNA_SNAP);
        StrangerThingsMod.LOGGER.info("Registered sounds for {}", "strangerthings");
    }
}
