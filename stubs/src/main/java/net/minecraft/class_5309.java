// Stand-in for Minecraft 1.21.1's world.gen.chunk.GenerationShapeConfig (intermediary class_5309), a record in the
// game: the mod only names its type (in a ChunkNoiseSampler constructor descriptor), so no component is kept.
package net.minecraft;

public record class_5309() {
}
