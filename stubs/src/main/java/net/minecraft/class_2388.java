// Stand-in for Minecraft 1.21.1's particle.BlockStateParticleEffect (intermediary class_2388): block particles of a
// block state.
package net.minecraft;

public class class_2388 implements class_2394 {
    public class_2388(class_2396<class_2388> type, class_2680 blockState) {
    }
}
