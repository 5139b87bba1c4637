/*
 * Creates and registers the mod's items as static fields, each through registerItem, in
 * declaration order when the class is first initialized. Each factory receives a fresh settings
 * object, adjusts it and wraps it in an item. That item is a plain class_1792, a spawn egg for one
 * of the three mobs, or a mod subclass such as the telekinesis, walkman or flamethrower item.
 * Calling register() triggers that initialization.
 */
package org.lorderia.strangerthings.init;

import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1814;
import net.minecraft.class_1826;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4174;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.item.FlamethrowerItem;
import org.lorderia.strangerthings.item.TelekinesisItem;
import org.lorderia.strangerthings.item.WalkmanItem;

public class ModItems {
    public static final class_1792 PSYCHIC_FOCUS = registerItem("psychic_focus",
            settings -> new TelekinesisItem(settings.method_7889(1)));

    // Music Disc for Kate Bush
    public static final class_1792 MUSIC_DISC_KATE_BUSH = registerItem("music_disc_kate_bush",
            settings -> new class_1792(settings.method_7889(1).method_7894(class_1814.field_8903)
                    .method_60745(ModJukeboxSongs.KATE_BUSH)));

    // Walkman
    public static final class_1792 WALKMAN = registerItem("walkman",
            settings -> new WalkmanItem(settings.method_7889(1).method_7894(class_1814.field_8904)));

    // Three Musketeers (Snack Food)
    public static final class_1792 THREE_MUSKETEERS = registerItem("three_musketeers",
            settings -> new class_1792(settings.method_19265(new class_4174.class_4175()
                    .method_19238(4)
                    .method_19237(0.3f)
                    .method_19242())));

    // Spawn Eggs
    public static final class_1792 DEMOGORGON_SPAWN_EGG = registerItem("demogorgon_spawn_egg",
            settings -> new class_1826(ModEntities.DEMOGORGON, 0x4A413A, 0xA11E1E, settings));

    public static final class_1792 DEMODOG_SPAWN_EGG = registerItem("demodog_spawn_egg",
            settings -> new class_1826(ModEntities.DEMODOG, 0x2C2A29, 0x8A3B3B, settings));

    public static final class_1792 DEMO_BAT_SPAWN_EGG = registerItem("demo_bat_spawn_egg",
            settings -> new class_1826(ModEntities.DEMO_BAT, 0x1E1E20, 0x7C1515, settings));

    // Tools
    public static final class_1792 FLAMETHROWER = registerItem("flamethrower",
            settings -> new FlamethrowerItem(settings.method_7895(1000).method_7894(class_1814.field_8903)));


    /**
     * Builds the id strangerthings:<name>, lets the factory make the item from new settings,
     * registers it in class_7923.field_41178, and returns what the registry call returns, so each
     * static field holds the registered item.
     */
    private static class_1792 registerItem(String name, Function<class_1792.class_1793, class_1792> factory) {
        class_2960 id = class_2960.method_60655("strangerthings", name);
        class_1792 item = factory.apply(new class_1792.class_1793());
        return class_2378.method_10230(class_7923.field_41178, id, item);
    }

    public static void register() {
        // This call makes sure the class is loaded and items are registered
        StrangerThingsMod.LOGGER.info("Registering Items for strangerthings");
    }
}
