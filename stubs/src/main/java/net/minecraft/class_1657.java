// Stand-in for Minecraft 1.21.1's entity.player.PlayerEntity (intermediary class_1657): a named player with an
// inventory (its hands and armour come from it), abilities and hunger.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1661 inventory = new class_1661(this);
    private final class_1656 abilities = new class_1656();
    private final class_1702 hungerManager = new class_1702();

    protected class_1657(class_1937 world, UUID uuid, String name) {
        super(class_1299.field_6097, world);
        this.name = name;
        method_5826(uuid);
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** A standing player's eyes are 1.62 above its feet, as the game's player type gives. */
    @Override
    public float method_5751() {
        return 1.62F;
    }

    public double method_55754() {
        return method_7337() ? 5.0 : 4.5;
    }

    public double method_55755() {
        return method_7337() ? 5.0 : 3.0;
    }

    /** Uses (right-clicks) an entity; in creative mode what it took from the stack in hand is given back. */
    public class_1269 method_7287(class_1297 entity, class_1268 hand) {
        class_1799 stack = method_5998(hand);
        int count = stack.method_7947();
        class_1269 result = entity.method_5688(this, hand);
        if (result.method_23665() && method_7337() && stack == method_5998(hand) && stack.method_7947() < count) {
            stack.method_7939(count);
        }
        return result;
    }

    /** The game's player attributes: the player's own attack damage is 1. */
    public static class_5132.class_5133 method_26956() {
        return class_1309.method_26827().method_26868(class_5134.field_23721, 1.0);
    }

    /** Hits an entity with the player's attack damage, as a player attack; a hit tires the player a little. */
    public void method_7324(class_1297 target) {
        float damage = (float) method_45325(class_5134.field_23721);
        if (damage > 0.0F && target.method_5643(method_48923().method_48802(this), damage)) {
            method_7322(0.1F);
        }
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    public boolean method_7332(boolean ignoreHunger) {
        return abilities.field_7480 || ignoreHunger || hungerManager.method_7587();
    }

    @Override
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        hungerManager.method_7579(food);
        return super.method_18866(world, stack, food);
    }

    public void method_7322(float exhaustion) {
        if (!abilities.field_7480 && !method_37908().method_8608()) {
            hungerManager.method_35218(exhaustion);
        }
    }

    /** A player's tickMovement ticks the items in its inventory first. */
    @Override
    public void method_6007() {
        inventory.method_7381();
        super.method_6007();
    }

    public abstract boolean method_7337();

    @Override
    public abstract boolean method_7325();

    public void method_7353(class_2561 message, boolean overlay) {
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_7346() {
    }

    /** On death a player drops everything it carries. */
    @Override
    public void method_16078() {
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (!stack.method_7960()) {
                method_37908().method_8649(new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack));
                inventory.method_5447(slot, class_1799.field_8037);
            }
        }
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        return inventory.method_5438(inventorySlot(slot));
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        inventory.method_5447(inventorySlot(slot), stack);
    }

    private int inventorySlot(class_1304 slot) {
        if (slot == class_1304.field_6173) {
            return inventory.field_7545;
        }
        if (slot == class_1304.field_6171) {
            return 40;
        }
        if (slot == class_1304.field_6166) {
            return 36;
        }
        if (slot == class_1304.field_6172) {
            return 37;
        }
        return slot == class_1304.field_6174 ? 38 : 39;
    }

}
