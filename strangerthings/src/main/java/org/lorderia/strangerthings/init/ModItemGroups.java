/*
 * Builds and registers the mod's creative item group in a static field, so the registration
 * happens when the class is first initialized. The group's name uses the itemgroup.strangerthings
 * translation key, and its icon is a stack of the Upside Down grass block. The entries callback
 * lists two blocks, the disc and two items, three spawn eggs, then the flamethrower, in that
 * order.
 */
package org.lorderia.strangerthings.init;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.minecraft.class_1761;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;

public class ModItemGroups {
    // Create custom item group
    public static final class_1761 STRANGER_THINGS_GROUP = class_2378.method_10230(
            class_7923.field_44687,
            class_2960.method_60655("strangerthings", "stranger_things"),
            FabricItemGroup.builder()
                    .method_47321(class_2561.method_43471("itemgroup.strangerthings"))
                    .method_47320(() -> new class_1799(ModBlocks.UPSIDE_DOWN_GRASS))
                    .method_47317((context, entries) -> {
                        // Blocks
                        entries.method_45421(ModBlocks.UPSIDE_DOWN_DIRT);
                        entries.method_45421(ModBlocks.UPSIDE_DOWN_GRASS);


                        // Music Disc and items
                        entries.method_45421(ModItems.MUSIC_DISC_KATE_BUSH);
                        entries.method_45421(ModItems.WALKMAN);
                        entries.method_45421(ModItems.THREE_MUSKETEERS);

                        // Spawn Eggs
                        entries.method_45421(ModItems.DEMOGORGON_SPAWN_EGG);
                        entries.method_45421(ModItems.DEMODOG_SPAWN_EGG);
                        entries.method_45421(ModItems.DEMO_BAT_SPAWN_EGG);

                        // Tools
                        entries.method_45421(ModItems.FLAMETHROWER);
                    })
                    .method_47324()
    );

    /**
     * Only logs; calling it is what forces the static field above, and so the registration, to run
     * the first time.
     */
    public static void registerItemGroups() {
        StrangerThingsMod.LOGGER.info("Registering Item Groups for strangerthings");
    }
}
