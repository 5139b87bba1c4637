// Stand-in for Minecraft 1.21.1's client.color.item.ItemColorProvider (intermediary class_326): an item stack's tint
// for one of its model's tint layers.
package net.minecraft;

@FunctionalInterface
public interface class_326 {
    int method_1704(class_1799 stack, int tintIndex);
}
