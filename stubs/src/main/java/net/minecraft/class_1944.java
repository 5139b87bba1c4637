// Stand-in for Minecraft 1.21.1's world.LightType (intermediary class_1944): sky and block light.
package net.minecraft;

public enum class_1944 {
    field_9284,
    field_9282
}
