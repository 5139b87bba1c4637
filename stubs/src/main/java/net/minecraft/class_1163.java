// Stand-in for Minecraft 1.21.1's client.color.world.BiomeColors (intermediary class_1163).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1163 {
    public int method_4961(class_1920 arg0, class_2338 arg1) { return 0; }
    public static int method_4962(class_1920 arg0, class_2338 arg1) { return 0; }
    public static int method_4966(class_1920 arg0, class_2338 arg1) { return 0; }
}
