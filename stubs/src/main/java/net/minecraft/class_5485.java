// Stand-in for Minecraft 1.21.1's world.biome.GenerationSettings (intermediary class_5485): a biome's carvers by
// carver step and its placed features by generation step (list index = the game's GenerationStep.Feature ordinal).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5485 {
    final Map<String, List<class_2960>> carvers;
    final List<List<class_2960>> features;

    private class_5485(Map<String, List<class_2960>> carvers, List<List<class_2960>> features) {
        this.carvers = carvers;
        this.features = features;
    }

    public List<List<class_2960>> method_30983() {
        return features;
    }

    @Override
    public String toString() {
        return "GenerationSettings[carvers=" + carvers + ", features=" + features + "]";
    }

    public static class class_7868 {
        private final Map<String, List<class_2960>> carvers = new LinkedHashMap<>();
        private final List<List<class_2960>> features = new ArrayList<>();

        // Used by class_3864 (DefaultBiomeFeatures) in place of the game's feature(...)/carver(...), which the mod does
        // not name. As in the game, the step list grows up to the highest step given.
        public class_5485.class_7868 method_30992(int step, class_2960 placedFeature) {
            while (features.size() <= step) {
                features.add(new ArrayList<>());
            }
            features.get(step).add(placedFeature);
            return this;
        }

        class_5485.class_7868 addCarver(String carverStep, class_2960 configuredCarver) {
            carvers.computeIfAbsent(carverStep, s -> new ArrayList<>()).add(configuredCarver);
            return this;
        }

        public class_5485 method_46671() {
            Map<String, List<class_2960>> builtCarvers = new LinkedHashMap<>();
            carvers.forEach((step, list) -> builtCarvers.put(step, List.copyOf(list)));
            List<List<class_2960>> builtFeatures = new ArrayList<>();
            for (List<class_2960> step : features) {
                builtFeatures.add(List.copyOf(step));
            }
            return new class_5485(Collections.unmodifiableMap(builtCarvers), Collections.unmodifiableList(builtFeatures));
        }
    }

    public static class class_5495 extends class_5485.class_7868 {
        // The game resolves each feature and carver key through these lookups; here they are kept by id, so the
        // lookups are not needed.
        public class_5495(class_7871<?> placedFeatureLookup, class_7871<?> configuredCarverLookup) {
        }
    }
}
