// Stand-in for Minecraft 1.21.1's client.color.block.BlockColorProvider (intermediary class_322): a block's tint at a
// place (world and pos are null where the block has no place, e.g. as an item).
package net.minecraft;

@FunctionalInterface
public interface class_322 {
    int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex);
}
