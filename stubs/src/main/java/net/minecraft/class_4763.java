// Stand-in for Minecraft 1.21.1's world.biome.BiomeEffects (intermediary class_4763): a biome's colours, particle and mood sound.
package net.minecraft;

import java.util.Optional;

public class class_4763 {
    // Read by class_1959 (Biome); the game's getters are not named by the mod.
    final int fogColor;
    final int waterColor;
    final int waterFogColor;
    final int skyColor;
    final Optional<Integer> foliageColor;
    final Optional<Integer> grassColor;
    final Optional<class_4761> particleConfig;
    final Optional<class_4968> moodSound;

    class_4763(int fogColor, int waterColor, int waterFogColor, int skyColor, Optional<Integer> foliageColor,
            Optional<Integer> grassColor, Optional<class_4761> particleConfig, Optional<class_4968> moodSound) {
        this.fogColor = fogColor;
        this.waterColor = waterColor;
        this.waterFogColor = waterFogColor;
        this.skyColor = skyColor;
        this.foliageColor = foliageColor;
        this.grassColor = grassColor;
        this.particleConfig = particleConfig;
        this.moodSound = moodSound;
    }

    /**
     * Unlike the game's builder, this one has no setters for the grass colour modifier, ambient
     * loop sound, additions sound or music, so the effects it builds carry none of them.
     */
    public static class class_4764 {
        private Optional<Integer> fogColor = Optional.empty();
        private Optional<Integer> waterColor = Optional.empty();
        private Optional<Integer> waterFogColor = Optional.empty();
        private Optional<Integer> skyColor = Optional.empty();
        private Optional<Integer> foliageColor = Optional.empty();
        private Optional<Integer> grassColor = Optional.empty();
        private Optional<class_4761> particleConfig = Optional.empty();
        private Optional<class_4968> moodSound = Optional.empty();

        public class_4763.class_4764 method_24392(int fogColor) {
            this.fogColor = Optional.of(fogColor);
            return this;
        }

        public class_4763.class_4764 method_24395(int waterColor) {
            this.waterColor = Optional.of(waterColor);
            return this;
        }

        public class_4763.class_4764 method_24397(int waterFogColor) {
            this.waterFogColor = Optional.of(waterFogColor);
            return this;
        }

        public class_4763.class_4764 method_30820(int skyColor) {
            this.skyColor = Optional.of(skyColor);
            return this;
        }

        public class_4763.class_4764 method_30821(int foliageColor) {
            this.foliageColor = Optional.of(foliageColor);
            return this;
        }

        public class_4763.class_4764 method_30822(int grassColor) {
            this.grassColor = Optional.of(grassColor);
            return this;
        }

        public class_4763.class_4764 method_24393(class_4761 particleConfig) {
            this.particleConfig = Optional.of(particleConfig);
            return this;
        }

        public class_4763.class_4764 method_24943(class_4968 moodSound) {
            this.moodSound = Optional.of(moodSound);
            return this;
        }

        public class_4763 method_24391() {
            return new class_4763(
                    fogColor.orElseThrow(() -> new IllegalStateException("Missing 'fog' color.")),
                    waterColor.orElseThrow(() -> new IllegalStateException("Missing 'water' color.")),
                    waterFogColor.orElseThrow(() -> new IllegalStateException("Missing 'water fog' color.")),
                    skyColor.orElseThrow(() -> new IllegalStateException("Missing 'sky' color.")),
                    foliageColor, grassColor, particleConfig, moodSound);
        }
    }
}
