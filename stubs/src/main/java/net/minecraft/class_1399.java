// Stand-in for Minecraft 1.21.1's entity.ai.goal.RevengeGoal (intermediary class_1399): targets whoever last hurt
// the mob; with group revenge, nearby mobs of the same kind join in.
package net.minecraft;

import java.util.EnumSet;

public class class_1399 extends class_1352 {
    private final class_1314 mob;
    private final Class<?>[] noRevengeTypes;
    private boolean groupRevenge;
    private class_1309 lastAttacker;

    public class_1399(class_1314 mob, Class<?>... noRevengeTypes) {
        this.mob = mob;
        this.noRevengeTypes = noRevengeTypes;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    /**
     * The types are ignored here; the game keeps mobs of those classes out of the group call.
     */
    public class_1399 method_6318(Class<?>... noHelpTypes) {
        this.groupRevenge = true;
        return this;
    }

    @Override
    public boolean method_6264() {
        class_1309 attacker = mob.method_6065();
        // The game compares the last hit's time, so it can answer a repeat attacker.
        if (attacker == null || attacker == lastAttacker || !attacker.method_5805()) {
            return false;
        }
        for (Class<?> type : noRevengeTypes) {
            if (type.isInstance(attacker)) {
                return false;
            }
        }
        return !(attacker instanceof class_1657 player && (player.method_7337() || player.method_7325()));
    }

    @Override
    public boolean method_6266() {
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public void method_6269() {
        lastAttacker = mob.method_6065();
        mob.method_5980(lastAttacker);
        if (groupRevenge) {
            double range = mob.method_45325(class_5134.field_23717);
            for (class_1308 other : mob.method_37908().method_8390(mob.getClass(), mob.method_5829().method_1009(range, 10.0, range), e -> e != mob && e.method_5968() == null)) {
                other.method_5980(lastAttacker);
            }
        }
    }

    @Override
    public void method_6270() {
        mob.method_5980(null);
    }
}
