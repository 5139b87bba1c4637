// Stand-in for Minecraft 1.21.1's world.gen.densityfunction.DensityFunction (intermediary class_6910): only its
// type and NoisePos are named by the mod.
package net.minecraft;

public interface class_6910 {

    // NoisePos: a position a density function is sampled at.
    public interface class_6912 {
    }
}
