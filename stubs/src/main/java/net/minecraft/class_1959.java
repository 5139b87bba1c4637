// Stand-in for Minecraft 1.21.1's world.biome.Biome (intermediary class_1959): its weather (precipitation,
// temperature, downfall), effects, spawn settings and generation settings, and the colours derived from them.
package net.minecraft;

public class class_1959 {
    // Corners of the game's foliage colormap (foliage.png), read as class_1933 reads grass.png.
    private static final int FOLIAGE_HOT_WET = 0x1ABF00;
    private static final int FOLIAGE_HOT_DRY = 0xAEA42A;
    private static final int FOLIAGE_COLD = 0x60A17B;

    private final boolean precipitation;
    private final float temperature;
    private final float downfall;
    private final class_4763 effects;
    private final class_5485 generationSettings;
    private final class_5483 spawnSettings;

    private class_1959(boolean precipitation, float temperature, float downfall, class_4763 effects,
            class_5485 generationSettings, class_5483 spawnSettings) {
        this.precipitation = precipitation;
        this.temperature = temperature;
        this.downfall = downfall;
        this.effects = effects;
        this.generationSettings = generationSettings;
        this.spawnSettings = spawnSettings;
    }

    public class_5483 method_30966() {
        return spawnSettings;
    }

    public class_5485 method_30970() {
        return generationSettings;
    }

    public int method_8687() {
        return effects.waterColor;
    }

    public int method_8698() {
        return effects.foliageColor.orElseGet(() -> class_1933.colormapColor(clampedTemperature(), clampedDownfall(),
                FOLIAGE_HOT_WET, FOLIAGE_HOT_DRY, FOLIAGE_COLD));
    }

    // The game then applies the effects' grass colour modifier; every biome built here has the game's default (none).
    public int method_8711(double x, double z) {
        return effects.grassColor.orElseGet(() -> class_1933.method_8377(clampedTemperature(), clampedDownfall()));
    }

    private double clampedTemperature() {
        return Math.max(0.0F, Math.min(1.0F, temperature));
    }

    private double clampedDownfall() {
        return Math.max(0.0F, Math.min(1.0F, downfall));
    }

    public static class class_1960 {
        private boolean precipitation = true;
        private Float temperature;
        private Float downfall;
        private class_4763 effects;
        private class_5483 spawnSettings;
        private class_5485 generationSettings;

        public class_1959.class_1960 method_48164(boolean precipitation) {
            this.precipitation = precipitation;
            return this;
        }

        public class_1959.class_1960 method_8747(float temperature) {
            this.temperature = temperature;
            return this;
        }

        public class_1959.class_1960 method_8727(float downfall) {
            this.downfall = downfall;
            return this;
        }

        public class_1959.class_1960 method_24379(class_4763 effects) {
            this.effects = effects;
            return this;
        }

        public class_1959.class_1960 method_30974(class_5483 spawnSettings) {
            this.spawnSettings = spawnSettings;
            return this;
        }

        public class_1959.class_1960 method_30973(class_5485 generationSettings) {
            this.generationSettings = generationSettings;
            return this;
        }

        public class_1959 method_30972() {
            if (temperature == null || downfall == null || effects == null || spawnSettings == null
                    || generationSettings == null) {
                throw new IllegalStateException("You are missing parameters to build a proper biome\n" + this);
            }
            return new class_1959(precipitation, temperature, downfall, effects, generationSettings, spawnSettings);
        }

        @Override
        public String toString() {
            return "BiomeBuilder{\nhasPrecipitation=" + precipitation + ",\ntemperature=" + temperature
                    + ",\ndownfall=" + downfall + ",\nspecialEffects=" + effects + ",\nmobSpawnSettings="
                    + spawnSettings + ",\ngenerationSettings=" + generationSettings + ",\n}";
        }
    }

    // The sky and fog colours (read by the client world and its background renderer).
    public int method_8697() {
        return effects.skyColor;
    }

    public int method_24376() {
        return effects.fogColor;
    }
}
