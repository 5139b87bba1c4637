// Stand-in for Minecraft 1.21.1's item.Item (intermediary class_1792): an item type with the default data components
// its settings gave it (stack size, damage, rarity, food, jukebox song ...) and what using it does.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    private final Map<class_9331<?>, Object> components;

    public class_1792(class_1792.class_1793 settings) {
        this.components = Collections.unmodifiableMap(new LinkedHashMap<>(settings.components));
    }

    // The item's default value of a component (what a new stack of it carries).
    @SuppressWarnings("unchecked")
    <T> T defaultComponent(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    boolean hasDefaultComponent(class_9331<?> type) {
        return components.containsKey(type);
    }

    @Override
    public class_1792 method_8389() {
        return this;
    }

    public String method_7876() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.method_12836() + "." + id.method_12832().replace('/', '.');
    }

    /** Food is eaten over its eating time, when the player can eat; other items do nothing. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        class_4174 food = stack.method_57824(class_9334.field_50075);
        if (food != null) {
            if (!user.method_7332(food.comp_2493())) {
                return class_1271.method_22431(stack);
            }
            user.method_6019(hand);
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22430(stack);
    }

    /** Using for the whole use time: food is eaten. */
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        return food != null ? user.method_18866(world, stack, food) : stack;
    }

    public void method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
    }

    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
    }

    public class_1839 method_7853(class_1799 stack) {
        return stack.method_57826(class_9334.field_50075) ? class_1839.field_8950 : class_1839.field_8952;
    }

    public int method_7881(class_1799 stack, class_1309 user) {
        class_4174 food = stack.method_57824(class_9334.field_50075);
        return food != null ? food.method_58410() : 0;
    }

    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
    }

    public boolean method_7886(class_1799 stack) {
        // Always false here, while the game's item glints when the stack has enchantments.
        return false;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_29113(this).map(class_5321::method_29177).orElse(null);
        return id != null ? id.toString() : "unregistered item";
    }

    public static class class_1793 {
        private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

        public class_1793() {
            // The game's defaults also include empty lore and enchantments, a zero repair cost and
            // default attribute modifiers.
            components.put(class_9334.field_50071, 64);
            components.put(class_9334.field_50073, class_1814.field_8906);
        }

        public <T> class_1792.class_1793 method_57349(class_9331<T> type, T value) {
            if (value == null) {
                components.remove(type);
            } else {
                components.put(type, value);
            }
            return this;
        }

        public class_1792.class_1793 method_19265(class_4174 food) {
            return method_57349(class_9334.field_50075, food);
        }

        public class_1792.class_1793 method_7889(int maxCount) {
            return method_57349(class_9334.field_50071, maxCount);
        }

        public class_1792.class_1793 method_7895(int maxDamage) {
            method_57349(class_9334.field_50072, maxDamage);
            method_57349(class_9334.field_50071, 1);
            return method_57349(class_9334.field_49629, 0);
        }

        public class_1792.class_1793 method_7894(class_1814 rarity) {
            return method_57349(class_9334.field_50073, rarity);
        }

        public class_1792.class_1793 method_60745(class_5321<class_9793> song) {
            return method_57349(class_9334.field_52175, new class_9792(new class_9791<>(song), true));
        }
    }
}
