// Stand-in for Minecraft 1.21.1's client.render.LightmapTextureManager (intermediary class_765): how bright each light
// level is in a dimension, lifted by its ambient light.
package net.minecraft;

public class class_765 {
    public static float method_23284(class_2874 type, int lightLevel) {
        float level = lightLevel / 15.0F;
        float curved = level / (4.0F - 3.0F * level);
        return class_3532.method_16439(type.comp_656(), curved, 1.0F);
    }
}
