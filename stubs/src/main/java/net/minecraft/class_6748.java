// Stand-in for Minecraft 1.21.1's world.gen.chunk.Blender (intermediary class_6748): old-chunk blending is not
// modelled, so a blender holds nothing.
package net.minecraft;

public class class_6748 {
}
