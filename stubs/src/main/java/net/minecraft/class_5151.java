// Stand-in for Minecraft 1.21.1's item.Equipment (intermediary class_5151): an item worn in an equipment slot.
package net.minecraft;

public interface class_5151 {
    class_1304 method_7685();
}
