// Stand-in for Fabric API's BiomeModifications: the natural spawns added to the biomes a selector picks.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.class_1299;
import net.minecraft.class_1311;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class BiomeModifications {
    private static final List<SpawnAddition> SPAWNS = new ArrayList<>();

    private BiomeModifications() {
    }

    /**
     * This stub only records the addition, while Fabric API registers a biome modification that
     * adds the spawn to matching biomes.
     */
    public static void addSpawn(Predicate<BiomeSelectionContext> selector, class_1311 spawnGroup, class_1299<?> entityType,
                                int weight, int minGroupSize, int maxGroupSize) {
        SPAWNS.add(new SpawnAddition(selector, spawnGroup, entityType, weight, minGroupSize, maxGroupSize));
    }

    /** The spawns added for one biome. */
    public static List<SpawnAddition> spawnsFor(BiomeSelectionContext context) {
        List<SpawnAddition> result = new ArrayList<>();
        for (SpawnAddition spawn : SPAWNS) {
            if (spawn.selector().test(context)) {
                result.add(spawn);
            }
        }
        return result;
    }

    public record SpawnAddition(Predicate<BiomeSelectionContext> selector, class_1311 spawnGroup, class_1299<?> entityType,
                                int weight, int minGroupSize, int maxGroupSize) {
    }
}
