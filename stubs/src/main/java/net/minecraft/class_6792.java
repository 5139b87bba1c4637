// Stand-in for Minecraft 1.21.1's world.gen.placementmodifier.BiomePlacementModifier (intermediary class_6792): keeps
// the position when the biome there lists the feature being placed.
package net.minecraft;

import java.util.stream.Stream;

public class class_6792 extends class_6797 {
    private final class_2960 placedFeature;

    public class_6792(class_2960 placedFeature) {
        this.placedFeature = placedFeature;
    }

    @Override
    public Stream<class_2338> method_14452(class_5281 world, class_5819 random, class_2338 pos) {
        for (java.util.List<class_2960> step : world.method_23753(pos).comp_349().method_30970().method_30983()) {
            if (step.contains(placedFeature)) {
                return Stream.of(pos);
            }
        }
        return Stream.empty();
    }
}
