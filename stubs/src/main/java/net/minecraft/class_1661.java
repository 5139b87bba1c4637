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

    /**
     * Puts the stack in: first onto stacks of the same item with room (the selected slot, the off hand, then the main
     * slots), then into empty main slots; what fits leaves the given stack. True if any of it went in.
     */
    public boolean method_7394(class_1799 stack) {
        int before = stack.method_7947();
        java.util.List<Integer> slots = new java.util.ArrayList<>(java.util.List.of(field_7545, 40));
        for (int slot = 0; slot < main.length; slot++) {
            slots.add(slot);
        }
        for (int slot : slots) {
            class_1799 present = method_5438(slot);
            if (!present.method_7960() && present.method_7909() == stack.method_7909() && present.method_7947() < present.method_7914()) {
                int moved = Math.min(stack.method_7947(), present.method_7914() - present.method_7947());
                present.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        for (int slot = 0; slot < main.length && !stack.method_7960(); slot++) {
            if (main[slot].method_7960()) {
                main[slot] = stack.method_7971(stack.method_7947());
            }
        }
        return stack.method_7947() < before;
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
