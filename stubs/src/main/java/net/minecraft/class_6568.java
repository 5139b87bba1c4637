// Stand-in for Minecraft 1.21.1's world.gen.chunk.ChunkNoiseSampler (intermediary class_6568): the members the mod's
// mixins name. No density functions are modelled, so a spot is sampled at density 0 through the aquifer sampler.
package net.minecraft;

public class class_6568 implements class_6910.class_6912 {
    // The game's horizontal cell size for the overworld's shape (16 / 4 cells per chunk).
    private static final int HORIZONTAL_CELL_BLOCKS = 4;

    public final class_6350 field_34613;

    public class_6568(int horizontalCellCount, class_7138 noiseConfig, int startBlockX, int startBlockZ,
            class_5309 generationShapeConfig, class_6916.class_7050 beardifying, class_5284 chunkGeneratorSettings,
            class_6350.class_6565 fluidLevelSampler, class_6748 blender) {
        // As in the game: an aquifer where the settings enable aquifers, otherwise the sea level sampler.
        this.field_34613 = chunkGeneratorSettings.comp_481()
                ? new class_6350.class_5832()
                : class_6350.method_36381(fluidLevelSampler);
    }

    public static class_6568 method_39543(class_2791 chunk, class_7138 noiseConfig, class_6916.class_7050 beardifying,
            class_5284 chunkGeneratorSettings, class_6350.class_6565 fluidLevelSampler, class_6748 blender) {
        class_1923 pos = chunk.method_12004();
        return new class_6568(16 / HORIZONTAL_CELL_BLOCKS, noiseConfig, pos.method_8326(), pos.method_8328(),
                new class_5309(), beardifying, chunkGeneratorSettings, fluidLevelSampler, blender);
    }

    public class_2680 method_40536() {
        // At density 0 either aquifer here gives air, where the game samples the terrain's
        // density.
        return field_34613.method_38317(this, 0.0);
    }
}
