// Stand-in for Minecraft 1.21.1's entity.EntityData (intermediary class_1315): data shared by a group of spawned mobs.
package net.minecraft;

public interface class_1315 {
}
