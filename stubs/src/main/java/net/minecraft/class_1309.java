// Stand-in for Minecraft 1.21.1's entity.LivingEntity (intermediary class_1309): health from its type's default
// attributes, damage and death, status effects, equipment, item use, and walking with gravity.
package net.minecraft;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private static final class_5132 FALLBACK_ATTRIBUTES = method_26827().method_26866();

    private final class_5132 attributes;
    private float health;
    private final Map<class_6880<class_1291>, class_1293> activeEffects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    private class_1268 activeHand = class_1268.field_5808;
    private class_1799 activeItemStack = class_1799.field_8037;
    private int itemUseTimeLeft;
    private float movementSpeed;
    private class_1309 attacker;
    public int field_6213;

    public float field_6212;
    public float field_6250;
    public float field_6220;
    public float field_6241;
    public float field_6259;
    public float field_6283;
    public boolean field_6252;
    protected boolean field_6282;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        class_5132 registered = FabricDefaultAttributeRegistry.get(type);
        this.attributes = registered != null ? registered
            : type == class_1299.field_6097 ? class_1657.method_26956().method_26866() : FALLBACK_ATTRIBUTES;
        this.health = method_6063();
    }

    // ---- attributes and health ----

    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133()
            .method_26867(class_5134.field_23716).method_26867(class_5134.field_23719).method_26867(class_5134.field_23721)
            .method_26867(class_5134.field_23717).method_26867(class_5134.field_23718).method_26867(class_5134.field_23724);
    }

    public double method_45325(class_6880<class_1320> attribute) {
        return attributes.method_27310(attribute) ? attributes.method_26864(attribute) : attribute.comp_349().method_6143();
    }

    public float method_6063() {
        return (float) method_45325(class_5134.field_23716);
    }

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = class_3532.method_15363(health, 0.0F, method_6063());
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    public class_1309 method_6065() {
        return attacker;
    }

    /** Takes the damage off its health (reduced by armour), remembers its attacker and dies at zero. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().method_8608() || method_29504() || method_31481()) {
            return false;
        }
        float armor = (float) method_45325(class_5134.field_23724);
        // Unlike the game, armour, capped at 20, is a flat cut that ignores toughness and hit
        // size, with no resistance, enchantments, shield or hurt-invulnerability ticks: armour 10
        // on 8 damage leaves 8 × 0.6 = 4.8.
        float taken = amount * (1.0F - Math.min(20.0F, armor) / 25.0F);
        if (source.method_5529() instanceof class_1309 living) {
            attacker = living;
        }
        method_6033(health - taken);
        if (method_29504()) {
            method_6078(source);
        }
        return true;
    }

    @Override
    public void method_5768() {
        method_5643(method_48923().method_51847(), Float.MAX_VALUE);
    }

    @Override
    protected void method_5825() {
        method_5643(method_48923().method_48830(), 4.0F);
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        int damage = class_3532.method_15384((fallDistance - method_45325(class_5134.field_51578)) * damageMultiplier);
        if (damage > 0) {
            method_5643(damageSource, damage);
            return true;
        }
        return false;
    }

    /** Death: drops what it carries; the body is removed after the death animation (20 ticks). */
    public void method_6078(class_1282 damageSource) {
        if (!method_37908().method_8608()) {
            method_16078();
        }
    }

    public void method_16078() {
    }

    protected void method_6108() {
        field_6213++;
        if (field_6213 >= 20 && !method_31481()) {
            method_5650(class_1297.class_5529.field_26998);
        }
    }

    // ---- status effects ----

    public boolean method_6092(class_1293 effect) {
        class_1293 existing = activeEffects.get(effect.method_5579());
        if (existing == null) {
            activeEffects.put(effect.method_5579(), effect);
            return true;
        }
        return existing.method_5590(effect);
    }

    protected void method_6027() {
        activeEffects.values().removeIf(effect -> !effect.method_5585());
    }

    // ---- equipment and hands ----

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
    }

    public class_1799 method_5998(class_1268 hand) {
        return method_6118(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171);
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    public class_1306 method_6068() {
        return class_1306.field_6183;
    }

    public void method_20235(class_1792 item, class_1304 slot) {
    }

    public void method_6104(class_1268 hand) {
        field_6252 = true;
    }

    // ---- using items ----

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (!stack.method_7960() && !method_6115()) {
            activeItemStack = stack;
            activeHand = hand;
            itemUseTimeLeft = stack.method_7935(this);
        }
    }

    public boolean method_6115() {
        return !activeItemStack.method_7960();
    }

    public class_1268 method_6058() {
        return activeHand;
    }

    public class_1799 method_6030() {
        return activeItemStack;
    }

    public int method_6048() {
        return method_6115() ? activeItemStack.method_7935(this) - itemUseTimeLeft : 0;
    }

    public void method_6021() {
        activeItemStack = class_1799.field_8037;
        itemUseTimeLeft = 0;
    }

    /** Let go before the use time is up: the item is told how much was left. */
    public void method_6075() {
        if (!activeItemStack.method_7960()) {
            activeItemStack.method_7930(method_37908(), this, itemUseTimeLeft);
        }
        method_6021();
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    private void tickActiveItemStack() {
        if (!method_6115()) {
            return;
        }
        // The game keeps the use going while the hand holds the same item in another stack object;
        // here that ends it.
        if (method_5998(activeHand) != activeItemStack) {
            method_6021();
            return;
        }
        activeItemStack.method_7949(method_37908(), this, itemUseTimeLeft);
        // Here items used on release also finish when the time runs out; the game skips those.
        if (--itemUseTimeLeft == 0 && !method_37908().method_8608()) {
            method_6040();
        }
    }

    /** The use time is up: the item finishes being used (food is eaten) and what it leaves goes in the hand. */
    protected void method_6040() {
        class_1799 result = activeItemStack.method_7910(method_37908(), this);
        if (result != activeItemStack) {
            method_6122(activeHand, result);
        }
        method_6021();
    }

    /** Eats the food: one of the stack is used up (not by a player in creative mode). */
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        // Unlike the game, no eating sound plays and the food's effects are not given.
        if (!(this instanceof class_1657 player && player.method_7337())) {
            stack.method_7934(1);
        }
        return stack;
    }

    // ---- combat and sight ----

    public boolean method_6121(class_1297 target) {
        // In the game only mobs deal damage here, with knockback; here any living entity deals its
        // attack damage.
        float damage = (float) method_45325(class_5134.field_23721);
        return target.method_5643(method_48923().method_48812(this), damage);
    }

    /** True when no block with a collision shape stands between the two eyes. */
    public boolean method_6057(class_1297 entity) {
        if (entity.method_37908() != method_37908()) {
            return false;
        }
        class_243 from = method_33571();
        class_243 to = entity.method_33571();
        if (to.method_1022(from) > 128.0) {
            return false;
        }
        return method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this))
            .method_17783() == class_239.class_240.field_1333;
    }

    // ---- movement ----

    public void method_6125(float movementSpeed) {
        this.movementSpeed = movementSpeed;
    }

    @Override
    public float method_43078() {
        return field_6283;
    }

    @Override
    public void method_5636(float bodyYaw) {
        this.field_6283 = bodyYaw;
    }

    @Override
    public void method_5847(float headYaw) {
        this.field_6241 = headYaw;
    }

    @Override
    public boolean method_5810() {
        return method_5805() && !method_7325();
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        field_6220 = field_6283;
        field_6259 = field_6241;
        tickActiveItemStack();
        method_6027();
        if (method_5805()) {
            method_6007();
        } else if (method_29504()) {
            method_6108();
        }
    }

    /** A living passenger's fall ends each tick it rides (the game's onLanding). */
    @Override
    public void method_5842() {
        super.method_5842();
        field_6017 = 0.0F;
    }

    /** The game's per-tick movement: AI, then travel with the inputs it set. */
    public void method_6007() {
        if (method_37908().method_8608()) {
            return;
        }
        method_6023();
        if (field_6282 && method_24828()) {
            // The game's jump uses the jump-strength attribute, block jump factor and jump boost,
            // and it scales inputs by 0.98; here the jump is a fixed 0.42 and the inputs are raw.
            method_18799(method_18798().method_1031(0, 0.42, 0));
        }
        method_6091(new class_243(field_6212, 0, field_6250));
        field_6282 = false;
    }

    protected void method_6023() {
    }

    /** Walks by the movement input along its yaw at its movement speed, with gravity and drag. */
    public void method_6091(class_243 movementInput) {
        double speed = movementSpeed;
        double length = movementInput.method_1027();
        class_243 velocity = method_18798();
        if (length > 1.0E-7) {
            // The game moves by a slipperiness-scaled speed on ground and a small fixed speed in
            // air; here the movement speed applies in both.
            class_243 input = (length > 1.0 ? movementInput.method_1029() : movementInput).method_1021(speed);
            float sin = class_3532.method_15374(method_36454() * (float) (Math.PI / 180.0));
            float cos = class_3532.method_15362(method_36454() * (float) (Math.PI / 180.0));
            velocity = velocity.method_1031(input.field_1352 * cos - input.field_1350 * sin, 0, input.field_1350 * cos + input.field_1352 * sin);
        }
        if (!method_5740()) {
            velocity = velocity.method_1031(0, -0.08, 0);
        }
        method_18799(velocity);
        float fallBefore = field_6017;
        method_5784(class_1313.field_6308, method_18798());
        if (method_24828() && fallBefore > 0) {
            method_5747(fallBefore, 1.0F, method_48923().method_48827());
        }
        class_243 after = method_18798();
        // The game takes ground drag from the block's slipperiness and adds gravity after the
        // move; here drag is a fixed 0.546 and gravity comes before.
        double drag = method_24828() ? 0.546 : 0.91;
        method_18800(after.field_1352 * drag, after.field_1351 * 0.98, after.field_1350 * drag);
    }

    // ---- tracked data and NBT ----

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("Health")) {
            method_6033(nbt.method_10583("Health"));
        }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10548("Health", health);
    }
}
