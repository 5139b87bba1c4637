// Stand-in for Minecraft 1.21.1's world.biome.source.BiomeSource (intermediary class_1966): gives the biome at a
// position (in biome coordinates, 4 blocks each, as in the game).
package net.minecraft;

public abstract class class_1966 {
    protected class_1966() {
    }

    // getBiome, from the game's BiomeSupplier. Its last parameter is the game's MultiNoiseUtil.MultiNoiseSampler,
    // which has no stand-in; no biome source here samples noise.
    public abstract class_6880<class_1959> method_38109(int x, int y, int z, Object noise);
}
