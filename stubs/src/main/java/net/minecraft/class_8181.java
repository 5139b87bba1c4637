// Stand-in for Minecraft 1.21.1's inventory.SingleStackInventory (intermediary class_8181): an inventory of one stack.
package net.minecraft;

public interface class_8181 extends class_1263 {
    class_1799 method_54079();

    void method_54077(class_1799 stack);

    @Override
    default int method_5439() {
        return 1;
    }

    @Override
    default class_1799 method_5438(int slot) {
        return slot == 0 ? method_54079() : class_1799.field_8037;
    }

    @Override
    default void method_5447(int slot, class_1799 stack) {
        if (slot == 0) {
            method_54077(stack);
        }
    }
}
