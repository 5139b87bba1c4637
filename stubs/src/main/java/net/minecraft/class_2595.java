// Stand-in for Minecraft 1.21.1's block.entity.ChestBlockEntity (intermediary class_2595): a chest's 27 slots.
package net.minecraft;

import java.util.Arrays;

public class class_2595 extends class_2586 implements class_1263 {
    private final class_1799[] inventory = new class_1799[27];

    public class_2595(class_2338 pos, class_2680 state) {
        super(pos, state);
        Arrays.fill(inventory, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return inventory.length;
    }

    @Override
    public class_1799 method_5438(int slot) {
        // An out-of-range slot gives the empty stack here, where the game's chest throws.
        return slot >= 0 && slot < inventory.length ? inventory[slot] : class_1799.field_8037;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < 0 || slot >= inventory.length) {
            throw new IndexOutOfBoundsException("Slot " + slot + " out of bounds for a chest of " + inventory.length);
        }
        inventory[slot] = stack;
        method_5431();
    }
}
