// Stand-in for Minecraft 1.21.1's world.gen.chunk.FlatChunkGenerator (intermediary class_2897): fills its layers
// from the world's bottom up, as the game's superflat generator does. The game builds it from a
// FlatChunkGeneratorConfig, which has no stand-in: this one takes the biome source and the layer states.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class class_2897 extends class_2794 {
    private final List<class_2680> layers;

    public class_2897(class_1966 biomeSource, List<class_2680> layers) {
        super(biomeSource);
        this.layers = List.copyOf(layers);
    }

    @Override
    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig,
            class_5138 structureAccessor, class_2791 chunk) {
        int height = chunk.method_31600() - chunk.method_31607();
        class_2794.fillColumns(chunk, layers.subList(0, Math.min(layers.size(), height)).toArray(new class_2680[0]));
        return CompletableFuture.completedFuture(chunk);
    }

    // A superflat world has no surface rules and no carvers, as in the game.
    @Override
    public void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk) {
    }

    @Override
    public void method_12108(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
            class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep) {
    }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        int bottomY = world.method_31607();
        class_2680[] column = new class_2680[Math.max(0, world.method_31600() - bottomY)];
        class_2680 air = class_2246.field_10124.method_9564();
        for (int i = 0; i < column.length; i++) {
            column[i] = i < layers.size() ? layers.get(i) : air;
        }
        return new class_4966(bottomY, column);
    }
}
