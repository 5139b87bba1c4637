// Stand-in for Minecraft 1.21.1's entity.ai.goal.MeleeAttackGoal (intermediary class_1366): chases its target and
// hits it when in reach, with a cooldown between hits.
package net.minecraft;

import java.util.EnumSet;

public class class_1366 extends class_1352 {
    protected final class_1314 mob;
    private final double speed;
    /**
     * Unused here; when it is false, the game stops the goal once navigation is idle.
     */
    private final boolean pauseWhenMobIdle;
    private int cooldown;
    private int updateCountdown;

    public class_1366(class_1314 mob, double speed, boolean pauseWhenMobIdle) {
        this.mob = mob;
        this.speed = speed;
        this.pauseWhenMobIdle = pauseWhenMobIdle;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 target = mob.method_5968();
        // Here the check already sets the mob moving; the game only finds a path, at most once per
        // 20 ticks.
        return target != null && target.method_5805() && mob.method_5942().method_6335(target, speed);
    }

    @Override
    public boolean method_6266() {
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805() && !(target instanceof class_1657 player && (player.method_7337() || player.method_7325()));
    }

    @Override
    public void method_6269() {
        mob.method_19540(true);
        updateCountdown = 0;
        cooldown = 0;
    }

    @Override
    public void method_6270() {
        mob.method_19540(false);
        mob.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) {
            return;
        }
        mob.method_5988().method_6226(target, 30.0F, 30.0F);
        if (--updateCountdown <= 0) {
            updateCountdown = 4 + mob.method_59922().method_43048(7);
            mob.method_5942().method_6335(target, speed);
        }
        cooldown = Math.max(cooldown - 1, 0);
        double reach = mob.method_17681() * 2.0F * mob.method_17681() * 2.0F + target.method_17681();
        if (cooldown <= 0 && mob.method_5858(target) <= reach + 1.0) {
            cooldown = 20;
            mob.method_6104(class_1268.field_5808);
            mob.method_6121(target);
        }
    }
}
