// Stand-in for Minecraft 1.21.1's world.level.ServerWorldProperties (intermediary class_5268): a server world's saved properties.
package net.minecraft;

public interface class_5268 {
}
