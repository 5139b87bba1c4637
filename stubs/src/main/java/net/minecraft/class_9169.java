// Stand-in for Minecraft 1.21.1's entity.SpawnLocationTypes (intermediary class_9169).
package net.minecraft;

public interface class_9169 {
    class_9168 field_48742 = (world, pos, entityType) -> true;
    /**
     * This is simpler than the game's check: here only a solid block below and air at the spot and
     * above it count.
     */
    class_9168 field_48745 = (world, pos, entityType) -> world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())
        && world.method_8320(pos).method_26215() && world.method_8320(pos.method_10084()).method_26215();
}
