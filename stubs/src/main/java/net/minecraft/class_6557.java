// Stand-in for Minecraft 1.21.1's world.gen.chunk.BlockColumn (intermediary class_6557): block states of one column by y.
package net.minecraft;

public interface class_6557 {
    class_2680 method_32892(int y);
}
