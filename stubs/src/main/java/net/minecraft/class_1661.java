// Stand-in for Minecraft 1.21.1's entity.player.PlayerInventory (intermediary class_1661): a player's 36 main slots
// (the first nine the hotbar), four armour slots and the off hand, whose items it ticks.
package net.minecraft;

public class class_1661 implements class_1263 {
    private final class_1799[] main = new class_1799[36];
    private final class_1799[] armor = new class_1799[4];
    private class_1799 offHand = class_1799.field_8037;
    public int field_7545;
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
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

    /** Each item of each part (main, armour, off hand) is ticked with its index in that part. */
    public void method_7381() {
        for (class_1799[] part : new class_1799[][]{main, armor, {offHand}}) {
            for (int i = 0; i < part.length; i++) {
                part[i].method_7917(field_7546.method_37908(), field_7546, i, field_7545 == i);
            }
        }
    }
}
