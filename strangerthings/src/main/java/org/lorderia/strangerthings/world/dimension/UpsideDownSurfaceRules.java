/*
 * Builds one surface rule for the Upside Down. Inside ModBiomes.UPSIDE_DOWN_BIOME it places
 * UPSIDE_DOWN_GRASS under the method_39473 condition, or UPSIDE_DOWN_DIRT under field_35494.
 * Everywhere else it places the default state of class_2246.field_10340.
 */
package org.lorderia.strangerthings.world.dimension;

import net.minecraft.class_2246;
import net.minecraft.class_6686;

import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.world.biome.ModBiomes;

/**
 * Surface rules for Upside Down that ensure proper block replacement
 */
public class UpsideDownSurfaceRules {
    
    /**
     * Built once when this class loads, from the ModBlocks default states, and shared by every
     * makeRules call.
     */
    private static final class_6686.class_6708 DIRT = class_6686.method_39047(ModBlocks.UPSIDE_DOWN_DIRT.method_9564());
    private static final class_6686.class_6708 GRASS_BLOCK = class_6686.method_39047(ModBlocks.UPSIDE_DOWN_GRASS.method_9564());
    
    public static class_6686.class_6708 makeRules() {
        // The grass rule is listed before the dirt rule inside method_39050, so where both
        // conditions hold the grass entry comes first.
        class_6686.class_6708 grassSurface = class_6686.method_39050(
                class_6686.method_39049(
                    class_6686.method_39473(),
                    GRASS_BLOCK
                ),
                class_6686.method_39049(
                    class_6686.field_35494,
                    DIRT
                )
        );

        // Upside Down biome gets grass over dirt; everything else falls back to stone
        return class_6686.method_39050(
                class_6686.method_39049(
                        class_6686.method_39055(ModBiomes.UPSIDE_DOWN_BIOME),
                        grassSurface
                ),
                class_6686.method_39047(class_2246.field_10340.method_9564())
        );
    }
}
