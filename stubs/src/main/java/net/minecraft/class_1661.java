// Stand-in for Minecraft 1.21.1's entity.player.PlayerInventory (intermediary class_1661): 36 main slots (the first
// nine the hotbar), four armour slots and the off hand.
package net.minecraft;

public class class_1661 implements class_1263 {
    private final class_1799[] main = new class_1799[36];
    private final class_1799[] armor = new class_1799[4];
    private class_1799 offHand = class_1799.field_8037;
    public int field_7545;

    public class_1661() {
        java.util.Arrays.fill(main, class_1799.field_8037);
        java.util.Arrays.fill(armor, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return main.length + armor.length + 1;
    }

    public class_1799 method_5438(int slot) {
        if (slot < main.length) {
            return main[slot];
        }
        slot -= main.length;
        return slot < armor.length ? armor[slot] : offHand;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot < main.length) {
            main[slot] = stack;
            return;
        }
        slot -= main.length;
        if (slot < armor.length) {
            armor[slot] = stack;
        } else {
            offHand = stack;
        }
    }

}
