// Stand-in for Minecraft 1.21.1's world.gen.densityfunction.DensityFunctionTypes (intermediary class_6916): only
// Beardifying is named by the mod.
package net.minecraft;

public final class class_6916 {
    private class_6916() {
    }

    public interface class_7050 extends class_6910 {
    }
}
