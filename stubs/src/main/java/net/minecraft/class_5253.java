// Stand-in for Minecraft 1.21.1's util.math.ColorHelper (intermediary class_5253): packed colour arithmetic.
package net.minecraft;

public class class_5253 {
    public static class class_5254 {
        public static int method_57174(int argb) {
            return argb | 0xFF000000;
        }
    }
}
