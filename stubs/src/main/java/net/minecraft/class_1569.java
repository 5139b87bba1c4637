// Stand-in for Minecraft 1.21.1's entity.mob.Monster (intermediary class_1569): marks hostile mobs.
package net.minecraft;

public interface class_1569 {
}
