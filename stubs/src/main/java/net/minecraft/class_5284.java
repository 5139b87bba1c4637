// Stand-in for Minecraft 1.21.1's world.gen.chunk.ChunkGeneratorSettings (intermediary class_5284), a record in the
// game: only the components the mod names (defaultFluid, aquifers).
package net.minecraft;

public record class_5284(class_2680 comp_476, boolean comp_481) {
}
