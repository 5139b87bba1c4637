// Stand-in for Fabric API's BiomeSelectors.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.class_1959;
import net.minecraft.class_5321;
import net.minecraft.class_5363;

import java.util.function.Predicate;

public final class BiomeSelectors {
    private BiomeSelectors() {
    }

    /**
     * Takes one key, while Fabric API's takes several.
     */
    public static Predicate<BiomeSelectionContext> includeByKey(class_5321<class_1959> key) {
        return context -> context.getBiomeKey().equals(key);
    }

    public static Predicate<BiomeSelectionContext> foundInOverworld() {
        return context -> context.canGenerateIn(class_5363.field_25412);
    }
}
