// Stand-in for Minecraft 1.21.1's world.gen.chunk.NoiseChunkGenerator (intermediary class_3754): keeps its biome source
// and settings; in place of the game's noise terrain it fills a plain flat world (stone up to y 63, then the surface:
// bedrock floor, dirt, grass at y 63).
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public class class_3754 extends class_2794 {
    private static final int SURFACE_Y = 63;

    public final class_6880<class_5284> field_24774;

    public class_3754(class_1966 biomeSource, class_6880<class_5284> settings) {
        super(biomeSource);
        this.field_24774 = settings;
    }

    @Override
    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig,
            class_5138 structureAccessor, class_2791 chunk) {
        // As in the game, the fill is handed to an executor (the game's worker threads; here the calling thread)
        return CompletableFuture.supplyAsync(() -> {
            class_2794.fillColumns(chunk, noiseColumn(chunk.method_31607(), chunk.method_31600()));
            return chunk;
        }, Runnable::run);
    }

    @Override
    public void method_12110(class_3233 region, class_5138 structures, class_7138 noiseConfig, class_2791 chunk) {
        int bottomY = chunk.method_31607();
        int topY = chunk.method_31600();
        class_2680[] surface = new class_2680[topY - bottomY];
        for (int y = Math.max(bottomY, SURFACE_Y - 3); y < Math.min(topY, SURFACE_Y); y++) {
            surface[y - bottomY] = class_2246.field_10566.method_9564();
        }
        if (SURFACE_Y >= bottomY && SURFACE_Y < topY) {
            surface[SURFACE_Y - bottomY] = class_2246.field_10219.method_9564();
        }
        if (surface.length > 0) {
            surface[0] = class_2246.field_9987.method_9564();
        }
        class_2794.fillColumns(chunk, surface);
    }

    // No carvers are modelled: the flat terrain stays uncarved.
    @Override
    public void method_12108(class_3233 chunkRegion, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
            class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 carverStep) {
    }

    /** The column the stand-in's world is built from: the terrain, with the settings' bedrock floor at the bottom. */
    @Override
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        int bottomY = world.method_31607();
        class_2680[] column = noiseColumn(bottomY, world.method_31600());
        class_2680 air = class_2246.field_10124.method_9564();
        for (int i = 0; i < column.length; i++) {
            if (column[i] == null) {
                column[i] = air;
            }
        }
        if (column.length > 0) {
            column[0] = class_2246.field_9987.method_9564();
        }
        return new class_4966(bottomY, column);
    }

    // The terrain before the surface is built: stone from bottomY up to the surface, null (left as it is) above.
    private static class_2680[] noiseColumn(int bottomY, int topY) {
        class_2680[] column = new class_2680[Math.max(0, topY - bottomY)];
        class_2680 stone = class_2246.field_10340.method_9564();
        for (int y = bottomY; y <= SURFACE_Y && y < topY; y++) {
            column[y - bottomY] = stone;
        }
        return column;
    }
}
