// Stand-in for Minecraft 1.21.1's item.ItemStack (intermediary class_1799): an item, a count and the stack's own
// changes to the item's default data components (set or removed), with damage kept in those components.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public final class class_1799 implements class_9322 {
    public static final class_1799 field_8037 = new class_1799((Void) null);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Optional<?>> changes = new LinkedHashMap<>();

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item != null ? item.method_8389() : null;
        this.count = count;
    }

    private class_1799(Void empty) {
        this.item = null;
        this.count = 0;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.method_47983(method_7909()).method_40220(tag);
    }

    public void method_7917(class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (!method_7960()) {
            item.method_7888(this, world, entity, slot, selected);
        }
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public void method_7939(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    public void method_7933(int amount) {
        method_7939(method_7947() + amount);
    }

    public void method_7934(int amount) {
        method_7939(method_7947() - amount);
    }

    /** Takes up to amount off this stack into a new one. */
    public class_1799 method_7971(int amount) {
        int taken = Math.min(amount, method_7947());
        class_1799 split = method_7972();
        split.method_7939(taken);
        method_7934(taken);
        return split;
    }

    public int method_7914() {
        Integer maxCount = method_57824(class_9334.field_50071);
        return maxCount != null ? maxCount : 1;
    }

    public class_2561 method_7964() {
        // Unlike the game, a custom-name component on the stack is ignored, so the item's
        // translation key always names it.
        return class_2561.method_43471(method_7909().method_7876());
    }

    /** The name in brackets, as chat shows a stack. */
    public class_2561 method_7954() {
        // The game also colours this text by rarity and adds a hover showing the stack; here it is
        // plain text.
        return class_2561.method_43470("[").method_10852(method_7964()).method_10852(class_2561.method_43470("]"));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        if (method_7960()) {
            return null;
        }
        Optional<?> change = changes.get(type);
        if (change != null) {
            return (T) change.orElse(null);
        }
        return item.defaultComponent(type);
    }

    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T previous = (T) method_57824(type);
        if (value == null) {
            method_57381(type);
        } else {
            changes.put(type, Optional.of(value));
        }
        return previous;
    }

    public <T> T method_57381(class_9331<? extends T> type) {
        if (this == field_8037) {
            return null;
        }
        T previous = method_57824(type);
        if (item != null && item.hasDefaultComponent(type)) {
            changes.put(type, Optional.empty());
        } else {
            changes.remove(type);
        }
        return previous;
    }

    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, count);
        copy.changes.putAll(changes);
        return copy;
    }

    public boolean method_7963() {
        // Unlike the game, an unbreakable component doesn't stop the stack from counting as
        // damageable here.
        return method_57824(class_9334.field_50072) != null && method_57824(class_9334.field_49629) != null;
    }

    public int method_7936() {
        Integer maxDamage = method_57824(class_9334.field_50072);
        return maxDamage != null ? maxDamage : 0;
    }

    public int method_7919() {
        Integer damage = method_57824(class_9334.field_49629);
        return damage != null ? Math.max(0, Math.min(damage, method_7936())) : 0;
    }

    public void method_7974(int damage) {
        method_57379(class_9334.field_49629, Math.max(0, Math.min(damage, method_7936())));
    }

    public void method_7956(int amount, class_3218 world, class_3222 player, Consumer<class_1792> breakCallback) {
        if (!method_7963() || amount <= 0 || (player != null && player.method_7337())) {
            return;
        }
        // Unlike the game, enchantments such as Unbreaking don't lessen the damage here.
        int damage = method_7919() + amount;
        method_7974(damage);
        if (damage >= method_7936()) {
            class_1792 broken = method_7909();
            method_7934(1);
            breakCallback.accept(broken);
        }
    }

    public boolean method_7958() {
        Boolean override = method_57824(class_9334.field_49641);
        return override != null ? override : method_7909().method_7886(this);
    }

    public class_1271<class_1799> method_7913(class_1937 world, class_1657 user, class_1268 hand) {
        return method_7909().method_7836(world, user, hand);
    }

    public class_1269 method_7981(class_1838 context) {
        // The game first turns away a player who may not modify the world unless the stack may be
        // placed on that block; this stub doesn't.
        return method_7909().method_7884(context);
    }

    public class_1799 method_7910(class_1937 world, class_1309 user) {
        return method_7909().method_7861(this, world, user);
    }

    public void method_7930(class_1937 world, class_1309 user, int remainingUseTicks) {
        method_7909().method_7840(this, world, user, remainingUseTicks);
    }

    public void method_7949(class_1937 world, class_1309 user, int remainingUseTicks) {
        method_7909().method_7852(world, user, this, remainingUseTicks);
    }

    public int method_7935(class_1309 user) {
        return method_7909().method_7881(this, user);
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
