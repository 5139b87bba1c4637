// Stand-in for Minecraft 1.21.1's world.biome.SpawnSettings (intermediary class_5483): a biome's mob spawn
// entries by spawn group (the game's group names), and its creature spawn probability.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5483 {
    final float creatureSpawnProbability;
    final Map<String, List<SpawnEntry>> spawners;

    private class_5483(float creatureSpawnProbability, Map<String, List<SpawnEntry>> spawners) {
        this.creatureSpawnProbability = creatureSpawnProbability;
        this.spawners = spawners;
    }

    // One weighted spawn entry: the entity type's id, its weight and group size.
    record SpawnEntry(class_2960 type, int weight, int minGroupSize, int maxGroupSize) {
    }

    // The entries of a spawn group (the game's getSpawnEntry, a weighted pool there).
    List<SpawnEntry> entries(class_1311 group) {
        return spawners.getOrDefault(group.method_6133(), List.of());
    }

    @Override
    public String toString() {
        return "SpawnSettings" + spawners;
    }

    public static class class_5496 {
        private final Map<String, List<SpawnEntry>> spawners = new LinkedHashMap<>();
        private final float creatureSpawnProbability = 0.1F;

        // Used by class_3864 (DefaultBiomeFeatures) and the host's data-pack reader (a biome's spawners, and those Fabric's
        // BiomeModifications add); the game's spawn(SpawnGroup, SpawnEntry) is not named by the mod.
        public class_5483.class_5496 addSpawn(String group, class_2960 type, int weight, int minGroupSize, int maxGroupSize) {
            spawners.computeIfAbsent(group, g -> new ArrayList<>())
                    .add(new SpawnEntry(type, weight, minGroupSize, maxGroupSize));
            return this;
        }

        public class_5483 method_31007() {
            Map<String, List<SpawnEntry>> built = new LinkedHashMap<>();
            spawners.forEach((group, entries) -> built.put(group, List.copyOf(entries)));
            return new class_5483(creatureSpawnProbability, Collections.unmodifiableMap(built));
        }
    }
}
