// Stand-in for Minecraft 1.21.1's world.gen.feature.util.FeatureContext (intermediary class_5821): what a feature
// generates with (its world, generator, random, origin and config).
package net.minecraft;

import java.util.Optional;

public class class_5821<FC extends class_3037> {
    private final Optional<?> feature;
    private final class_5281 world;
    private final class_2794 generator;
    private final class_5819 random;
    private final class_2338 origin;
    private final FC config;

    // feature: the game's Optional<ConfiguredFeature<?, ?>>, which has no stand-in.
    public class_5821(Optional<?> feature, class_5281 world, class_2794 generator, class_5819 random,
            class_2338 origin, FC config) {
        this.feature = feature;
        this.world = world;
        this.generator = generator;
        this.random = random;
        this.origin = origin;
        this.config = config;
    }

    public class_5281 method_33652() {
        return world;
    }

    public class_2794 method_33653() {
        return generator;
    }

    public class_5819 method_33654() {
        return random;
    }

    public class_2338 method_33655() {
        return origin;
    }
}
