// Stand-in for Minecraft 1.21.1's entity.mob.MobEntity (intermediary class_1308): goals and targets, navigation,
// move and look controls, a target, and the AI tick that runs them.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public abstract class class_1308 extends class_1309 {
    public final class_1355 field_6201 = new class_1355();
    public final class_1355 field_6185 = new class_1355();
    protected class_1333 field_6206;
    protected class_1335 field_6207;
    protected class_1408 field_6189;
    protected int field_6194;
    private final Map<class_7, Float> pathfindingPenalties = new EnumMap<>(class_7.class);
    private class_1309 target;
    private boolean attacking;
    private boolean persistent;
    private boolean aiDisabled;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6206 = new class_1333(this);
        this.field_6207 = new class_1335(this);
        this.field_6189 = method_5965(world);
        if (world != null && !world.method_8608()) {
            method_5959();
        }
    }

    protected void method_5959() {
    }

    protected class_1408 method_5965(class_1937 world) {
        return new class_1409(this, world);
    }

    public static class_5132.class_5133 method_26828() {
        return new class_5132.class_5133().method_26867(class_5134.field_23716).method_26867(class_5134.field_23719)
            .method_26867(class_5134.field_23724).method_26868(class_5134.field_23717, 16.0)
            .method_26867(class_5134.field_23718).method_26867(class_5134.field_23721).method_26867(class_5134.field_51578);
    }

    /**
     * The game here adds a random follow-range bonus and may make the mob left-handed; this only
     * returns entityData.
     */
    public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, class_1315 entityData) {
        return entityData;
    }

    // ---- pathfinding ----

    public class_1408 method_5942() {
        return field_6189;
    }

    public class_1335 method_5962() {
        return field_6207;
    }

    public class_1333 method_5988() {
        return field_6206;
    }

    public float method_5944(class_7 nodeType) {
        Float penalty = pathfindingPenalties.get(nodeType);
        return penalty != null ? penalty : nodeType.method_11();
    }

    public void method_5941(class_7 nodeType, float penalty) {
        pathfindingPenalties.put(nodeType, penalty);
    }

    /** A mob is steered by the mob riding it, unless its AI is off. */
    @Override
    public class_1309 method_5642() {
        return !aiDisabled && method_31483() instanceof class_1308 rider ? rider : null;
    }

    // ---- target ----

    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(class_1309 target) {
        this.target = target;
    }

    public boolean method_6510() {
        return attacking;
    }

    public void method_19540(boolean attacking) {
        this.attacking = attacking;
    }

    public void method_5951(class_1297 targetEntity, float maxYawChange, float maxPitchChange) {
        double dx = targetEntity.method_23317() - method_23317();
        double dz = targetEntity.method_23321() - method_23321();
        double dy = targetEntity.method_23320() - method_23320();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (class_3532.method_15349(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        float pitch = (float) -(class_3532.method_15349(dy, horizontal) * 180.0F / (float) Math.PI);
        method_36457(method_36455() + class_3532.method_15363(class_3532.method_15393(pitch - method_36455()), -maxPitchChange, maxPitchChange));
        method_36456(method_36454() + class_3532.method_15363(class_3532.method_15393(yaw - method_36454()), -maxYawChange, maxYawChange));
    }

    // ---- state ----

    public void method_5971() {
        persistent = true;
    }

    public boolean method_5947() {
        return persistent;
    }

    public void method_5977(boolean aiDisabled) {
        this.aiDisabled = aiDisabled;
    }

    public void method_5930(float forwardSpeed) {
        this.field_6250 = forwardSpeed;
    }

    public void method_6100(boolean jumping) {
        this.field_6282 = jumping;
    }

    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    public final class_1269 method_5688(class_1657 player, class_1268 hand) {
        // The game first lets the held item act, such as a spawn egg; here only the mob's own
        // interaction runs.
        return method_5805() ? method_5992(player, hand) : class_1269.field_5811;
    }

    // ---- ticking ----

    /** Goals that move, jump or look give way while a passenger controls the mob, as in the game. */
    protected void method_20417() {
        boolean notControlled = !(method_5642() instanceof class_1308);
        field_6201.method_6275(class_1352.class_4134.field_18405, notControlled);
        field_6201.method_6275(class_1352.class_4134.field_18407, notControlled);
        // The game also turns jump goals off while the mob rides a boat; here only the passenger
        // check counts.
        field_6201.method_6275(class_1352.class_4134.field_18406, notControlled);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!method_37908().method_8608() && field_6012 % 5 == 0) {
            method_20417();
        }
    }

    @Override
    protected void method_6023() {
        if (aiDisabled) {
            return;
        }
        // The game fully ticks the selectors only every other tick and also ticks a jump control;
        // here both selectors run in full each tick.
        field_6185.method_19048();
        field_6201.method_19048();
        field_6189.method_6360();
        method_5958();
        field_6207.method_6240();
        field_6206.method_6231();
    }

    protected void method_5958() {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        persistent = nbt.method_10577("PersistenceRequired");
        aiDisabled = nbt.method_10577("NoAI");
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("PersistenceRequired", persistent);
        nbt.method_10556("NoAI", aiDisabled);
    }
}
