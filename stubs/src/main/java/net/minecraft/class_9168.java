// Stand-in for Minecraft 1.21.1's entity.SpawnLocation (intermediary class_9168): whether a position suits a spawn.
package net.minecraft;

@FunctionalInterface
public interface class_9168 {
    boolean method_56580(class_4538 world, class_2338 pos, class_1299<?> entityType);
}
