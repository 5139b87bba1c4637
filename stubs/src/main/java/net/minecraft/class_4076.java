// Stand-in for Minecraft 1.21.1's util.math.ChunkSectionPos (intermediary class_4076): section coordinates.
package net.minecraft;

public class class_4076 extends class_2382 {
    private class_4076(int x, int y, int z) {
        super(x, y, z);
    }

    /** The lowest block coordinate of a section coordinate. */
    public static int method_18688(int sectionCoord) {
        return sectionCoord << 4;
    }
}
