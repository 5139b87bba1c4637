package org.lorderia.strangerthings.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_11;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.lorderia.strangerthings.entity.DemoBatEntity;
import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.entity.VecnaStalkerEntity;

/**
 * Guard area goal for tamed DemoDogs.
 * 
 * When a DemoDog has a guard position set:
 * - Stays within a 20-block radius around the guard position.
 * - Scans for hostile entities (excluding Upside Down creatures).
 * - If a hostile is in range, overrides all other behavior to chase and attack.
 * - Returns to the guard position once the hostile is dead/lost/out of range.
 * - When near the guard pos and safe, walks slowly in a random patrol pattern.
 */
public class GuardAreaGoal extends class_1352 {
    /**
     * Patrol speed drives the patrol walks and, at 1.2 times its value, the walk home; chase speed
     * is used only while a target is held.
     */
    private final DemoDogEntity demodog;
    private final double patrolSpeed;
    private final double chaseSpeed;
    
    // Guard radius — the area the dog patrols around its guard position
    private static final double GUARD_RADIUS = 20.0;
    // Patrol walking radius (within the guard area)
    private static final double PATROL_RADIUS = 12.0;
    // Detection range for hostile entities — 20 blocks
    private static final double DETECTION_RADIUS = 20.0;
    // Maximum chase distance before giving up
    private static final double MAX_CHASE_DISTANCE = 25.0;
    // Close enough to return to guard pos
    private static final double RETURN_CLOSE_ENOUGH = 3.0;
    // Attack range
    private static final double ATTACK_RANGE = 2.2;
    // Attack cooldown in ticks
    private static final int ATTACK_COOLDOWN_TICKS = 8;
    // How often to re-scan for hostiles (every 10 ticks)
    private static final int SCAN_INTERVAL = 10;
    // Path recalculation intervals
    private static final int PATH_RECALC_INTERVAL_FAR = 10;
    private static final int PATH_RECALC_INTERVAL_CLOSE = 3;

    /**
     * These counters tick down in the update, and all of them are cleared at start, so a restarted
     * goal scans, paths and attacks on its first tick.
     */
    private int patrolCooldown = 0;
    private int scanCooldown = 0;
    private int attackCooldown = 0;
    private int pathRecalcCooldown = 0;
    private int idleTicks = 0;

    /**
     * A target is kept only while it is alive, within 25 blocks of the guard center and not an
     * Upside Down creature; these checks run again every tick.
     */
    private class_1309 guardTarget = null; // current hostile being guarded against
    private boolean returning = false; // currently returning to guard pos

    public GuardAreaGoal(DemoDogEntity demodog, double patrolSpeed, double chaseSpeed) {
        this.demodog = demodog;
        this.patrolSpeed = patrolSpeed;
        this.chaseSpeed = chaseSpeed;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        return demodog.method_6181() && demodog.isGuarding() && demodog.getGuardPos() != null
                && !demodog.method_24345() && !demodog.isScaredOfFire();
    }

    @Override
    public boolean method_6266() {
        // Continuing uses the same test as starting, so if the guard position is cleared or any
        // other condition turns false, the goal ends and the stop cleanup runs.
        return method_6264();
    }

    @Override
    public void method_6269() {
        patrolCooldown = 0;
        scanCooldown = 0;
        attackCooldown = 0;
        pathRecalcCooldown = 0;
        idleTicks = 0;
        guardTarget = null;
        returning = false;
    }

    @Override
    public void method_6268() {
        class_2338 guardPos = demodog.getGuardPos();
        // The guard position may have been cleared since the start check, so this tick does
        // nothing rather than path toward no point.
        if (guardPos == null) return;
        
        // Every range check below is measured from this center point, not from the dog.
        class_243 guardCenter = class_243.method_24953(guardPos);

        // === PHASE 1: Check if guard target is still valid ===
        if (guardTarget != null) {
            // Squared distance is compared with the squared limit: 25 blocks becomes 625, so no
            // square root is taken.
            if (!guardTarget.method_5805() || 
                guardTarget.method_5707(guardCenter) > MAX_CHASE_DISTANCE * MAX_CHASE_DISTANCE ||
                isUpsideDownEntity(guardTarget)) {
                // Target invalid, clear it
                guardTarget = null;
                demodog.method_5980(null);
                // Losing a target always sends the dog home first, even when it is already inside
                // the guard radius.
                returning = true;
            }
        }

        // === PHASE 2: Scan for new hostiles if not already chasing ===
        scanCooldown--;
        // scanCooldown keeps counting down while a chase is on, so the next scan runs as soon as
        // the target is dropped.
        if (guardTarget == null && scanCooldown <= 0) {
            scanCooldown = SCAN_INTERVAL;
            class_1309 nearestHostile = findNearestHostile(guardCenter);
            if (nearestHostile != null) {
                guardTarget = nearestHostile;
                demodog.method_5980(guardTarget);
                returning = false;
                pathRecalcCooldown = 0; // immediate path calculation
            }
        }

        // === PHASE 3: Chase / Attack guard target ===
        if (guardTarget != null && guardTarget.method_5805()) {
            // This distance is used unsquared, so it compares directly with the 5-block repath
            // threshold and the 2.2-block attack range.
            double dist = demodog.method_5739(guardTarget);
            demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.CHASING);

            // Look at target
            demodog.method_5988().method_6226(guardTarget, 60.0f, 60.0f);

            // Face toward target
            double dx = guardTarget.method_23317() - demodog.method_23317();
            double dz = guardTarget.method_23321() - demodog.method_23321();
            // atan2(dz, dx) is the heading from +X, and subtracting 90 degrees turns it into yaw.
            // A target straight along +Z (dx 0, dz 1) gives 90 - 90 = 0.
            float targetYaw = (float)(class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0f;
            demodog.method_36456(targetYaw);
            demodog.field_6283 = targetYaw;

            // Recalculate path
            pathRecalcCooldown--;
            // Within 5 blocks the path is refreshed every 3 ticks so a moving target is tracked
            // closely; farther out it is refreshed every 10 ticks.
            int recalcInterval = dist < 5.0 ? PATH_RECALC_INTERVAL_CLOSE : PATH_RECALC_INTERVAL_FAR;
            class_11 currentPath = demodog.method_5942().method_6345();
            // Any of the other three checks forces a repath before the interval runs out.
            if (pathRecalcCooldown <= 0 || currentPath == null || currentPath.method_46() 
                    || demodog.method_5942().method_6357()) {
                pathRecalcCooldown = recalcInterval;
                demodog.method_5942().method_6335(guardTarget, chaseSpeed);
            }

            // Attack
            if (attackCooldown > 0) attackCooldown--;
            // Because the cooldown is set to 8 and counts down before this check, a hit lands at
            // most once every 8 ticks, which is 2.5 per second at 20 ticks per second.
            if (dist <= ATTACK_RANGE && attackCooldown <= 0) {
                demodog.method_6121(guardTarget);
                attackCooldown = ATTACK_COOLDOWN_TICKS;
            }

            idleTicks = 0;
            // While a live target is held, this return skips the homing and patrol phases
            // entirely.
            return;
        }

        // === PHASE 4: Return to guard position and patrol ===
        double distToGuard = demodog.method_5707(guardCenter);
        
        // If we're far from guard pos, return
        if (returning || distToGuard > GUARD_RADIUS * GUARD_RADIUS) {
            // Once set, returning stays on until the dog is within 3 blocks, even after it is back
            // inside the 20-block radius.
            returning = true;
            
            if (distToGuard <= RETURN_CLOSE_ENOUGH * RETURN_CLOSE_ENOUGH) {
                // Close enough to guard pos, start patrolling
                returning = false;
                demodog.method_5942().method_6340();
                demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.IDLE);
                patrolCooldown = 40 + demodog.method_59922().method_43048(40);
                idleTicks = 0;
            } else {
                // Walk back to guard position
                if (demodog.method_5942().method_6357()) {
                    demodog.method_5942().method_6337(guardCenter.field_1352, guardCenter.field_1351, guardCenter.field_1350, patrolSpeed * 1.2);
                }
                demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.CIRCLING);
                idleTicks = 0;
            }
            return;
        }

        // === PHASE 5: Slow patrol around guard position ===
        patrolCooldown--;
        if (patrolCooldown <= 0 && demodog.method_5942().method_6357()) {
            // Pick a random point within patrol radius of guard center
            double angle = demodog.method_59922().method_43058() * Math.PI * 2.0;
            // The radius stays between 3 and 12 blocks, so patrol points never sit on the guard
            // block. For example, a draw of 0.5 gives 3 + 0.5 * 9 = 7.5.
            double radius = 3.0 + demodog.method_59922().method_43058() * (PATROL_RADIUS - 3.0);
            // The 0.5 offset measures from the block center, which matches guardCenter.
            double x = guardPos.method_10263() + 0.5 + Math.cos(angle) * radius;
            double z = guardPos.method_10260() + 0.5 + Math.sin(angle) * radius;
            
            // Find walkable Y near the chosen point
            class_2338 targetPos = class_2338.method_49637(x, guardPos.method_10264(), z);
            // At each offset the upward spot is tried first, so a higher spot wins a tie. If
            // nothing within 4 blocks up or down is walkable, the original height is kept.
            for (int dy = 0; dy <= 4; dy++) {
                class_2338 checkUp = targetPos.method_10086(dy);
                class_2338 checkDown = targetPos.method_10087(dy);
                if (isWalkable(checkUp)) { targetPos = checkUp; break; }
                if (isWalkable(checkDown)) { targetPos = checkDown; break; }
            }

            demodog.method_5942().method_6337(targetPos.method_10263() + 0.5, targetPos.method_10264(), targetPos.method_10260() + 0.5, patrolSpeed);
            patrolCooldown = 80 + demodog.method_59922().method_43048(100);
            idleTicks = 0;
        } else if (demodog.method_5942().method_6357()) {
            // Idling at patrol point
            idleTicks++;
            demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.IDLE);
            // Occasionally look around
            if (idleTicks % 40 == 0) {
                // idleTicks resets whenever the dog walks, so the first glance comes after 40 idle
                // ticks and then every 40 after that.
                double lookAngle = demodog.method_59922().method_43058() * Math.PI * 2.0;
                double lookX = demodog.method_23317() + Math.cos(lookAngle) * 5.0;
                double lookZ = demodog.method_23321() + Math.sin(lookAngle) * 5.0;
                demodog.method_5988().method_20248(lookX, demodog.method_23320(), lookZ);
            }
        } else {
            // Walking slowly
            demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.CIRCLING);
            idleTicks = 0;
        }
    }

    private class_1309 findNearestHostile(class_243 guardCenter) {
        class_2338 guardPos = demodog.getGuardPos();
        // The box reaches 20 blocks each way horizontally but only 6 vertically, and it is square
        // rather than round.
        class_238 detectionBox = new class_238(
            guardPos.method_10263() - DETECTION_RADIUS, guardPos.method_10264() - 6, guardPos.method_10260() - DETECTION_RADIUS,
            guardPos.method_10263() + DETECTION_RADIUS, guardPos.method_10264() + 6, guardPos.method_10260() + DETECTION_RADIUS
        );

        List<class_1588> hostiles = demodog.method_37908().method_8390(
            class_1588.class,
            detectionBox,
            entity -> entity.method_5805() && !isUpsideDownEntity(entity)
        );

        if (hostiles.isEmpty()) return null;

        class_1588 closest = null;
        double closestDist = Double.MAX_VALUE;
        for (class_1588 hostile : hostiles) {
            // Nearness is measured from the guard center, not from the dog, so the hostile deepest
            // into the guarded area is chosen.
            double dist = hostile.method_5707(guardCenter);
            if (dist < closestDist) {
                closestDist = dist;
                closest = hostile;
            }
        }
        return closest;
    }

    private boolean isUpsideDownEntity(class_1309 entity) {
        // These types, other DemoDogs included, are never picked or kept as guard targets.
        return entity instanceof DemoDogEntity ||
               entity instanceof DemogorgonEntity ||
               entity instanceof DemoBatEntity ||
               entity instanceof MeatMonsterEntity ||
               entity instanceof VecnaStalkerEntity;
    }

    // Solid block below, air at feet and head height
    private boolean isWalkable(class_2338 pos) {
        return demodog.method_37908().method_8320(pos.method_10074()).method_26212(demodog.method_37908(), pos.method_10074())
                && demodog.method_37908().method_8320(pos).method_26215()
                && demodog.method_37908().method_8320(pos.method_10084()).method_26215();
    }

    @Override
    public void method_6270() {
        // Target and navigation are both cleared so a dog that stops guarding does not keep
        // chasing.
        guardTarget = null;
        returning = false;
        idleTicks = 0;
        demodog.method_5980(null);
        demodog.method_5942().method_6340();
    }
}
