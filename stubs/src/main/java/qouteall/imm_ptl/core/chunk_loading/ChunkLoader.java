// Stand-in for Immersive Portals' ChunkLoader: a square of chunks in a dimension kept loaded for a player.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

public record ChunkLoader(class_5321<class_1937> dimension, int x, int z, int radius) {
}
