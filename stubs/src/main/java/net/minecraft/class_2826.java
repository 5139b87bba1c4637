// Stand-in for Minecraft 1.21.1's world.chunk.ChunkSection (intermediary class_2826): 16x16x16 block states. A section
// made of horizontal layers keeps one state per layer until its first change.
package net.minecraft;

public class class_2826 {
    private final class_2680[] layers;
    private class_2680[] states;
    private int nonEmptyBlockCount;

    public class_2826(class_2680[] layers) {
        this.layers = layers;
        for (class_2680 layer : layers) {
            if (!layer.method_26215()) {
                nonEmptyBlockCount += 256;
            }
        }
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

    public class_2680 method_12254(int x, int y, int z) {
        return states == null ? layers[y] : states[index(x, y, z)];
    }

    public class_2680 method_12256(int x, int y, int z, class_2680 state, boolean lock) {
        if (states == null) {
            states = new class_2680[4096];
            for (int i = 0; i < 4096; i++) {
                states[i] = layers[i >> 8];
            }
        }
        int i = index(x, y, z);
        class_2680 old = states[i];
        states[i] = state;
        if (!old.method_26215()) {
            nonEmptyBlockCount--;
        }
        if (!state.method_26215()) {
            nonEmptyBlockCount++;
        }
        return old;
    }

    /** The section's layers while no block of it has changed, else null. */
    class_2680[] unchangedLayers() {
        return states == null ? layers : null;
    }

    public boolean method_38292() {
        return nonEmptyBlockCount == 0;
    }
}
