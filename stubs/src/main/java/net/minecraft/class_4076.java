// Stand-in for Minecraft 1.21.1's util.math.ChunkSectionPos (intermediary class_4076).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_4076 extends class_2382 {
    private class_4076(int x, int y, int z) { super(x, y, z); }
    public static int method_18688(int arg0) { return 0; }
}
