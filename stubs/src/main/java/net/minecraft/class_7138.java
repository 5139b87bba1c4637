// Stand-in for Minecraft 1.21.1's world.gen.noise.NoiseConfig (intermediary class_7138): no noise is sampled here,
// so it holds nothing; the mod only passes it along and copies it between chunk loading managers.
package net.minecraft;

public final class class_7138 {
}
