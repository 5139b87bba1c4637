// Stand-in for Minecraft 1.21.1's world.biome.source.BiomeAccess (intermediary class_4543): only passed to carvers here.
package net.minecraft;

public class class_4543 {
}
