package org.lorderia.strangerthings.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.entity.HivemindManager;

/**
 * Pack coordination goal for mobs hunting a target as a pack.
 * 
 * When conditions are met (a pack of 2+ mobs targeting the same entity):
 * - The closest attackers go in directly; the rest take this goal
 * - Circling entities spread out around the target at ~5-6 block radius
 * - Occasionally a circling entity feints toward the target
 * - When only 1 remains, the goal no longer applies
 */
public class PackCoordinationGoal extends class_1352 {
    private final class_1308 mob;
    private final double speed;
    
    private boolean circling = false;
    private int circlingTime = 0;
    private int pathRecalcCooldown = 0;
    private double angleOffset = 0.0;
    private double currentAngle = 0.0;
    private int attackWindowCooldown = 0; // cooldown before this entity can break off
    private int flankRole = 0; // unique flanking role so pack splits into angles

    private static final double CIRCLE_RADIUS = 5.5; // distance to keep from player when waiting
    private static final double CIRCLE_SPEED_MODIFIER = 0.8; // orbit speed
    private static final double CIRCLE_START_RANGE = 22.0; // only pack circle within this range
    private static final int PATH_RECALC_INTERVAL = 8; // pathfinding recalc frequency
    /**
     * Each path update closes 15% of the remaining angle gap. For example, a 90-degree gap shrinks
     * by 13.5 degrees on that update.
     */
    private static final double ANGLE_LERP_SPEED = 0.15; // smooth angle adjustment towards target angle
    private static final int MIN_ATTACK_WINDOW = 25; // base ticks of the attack window
    /**
     * The window is the base plus a random offset that is shifted down by the variance, so it is
     * spread around 25.
     */
    private static final int ATTACK_WINDOW_VARIANCE = 8; // random spread around the base window

    public PackCoordinationGoal(class_1308 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        // Circling needs a live target within 22 blocks and a pack of at least two mobs attacking
        // it.
        class_1309 target = mob.method_5968();
        if (target == null || !target.method_5805()) return false;
        
        MinecraftServer server = mob.method_5682();
        if (server == null) return false;
        
        // Only activate if target is within 22 blocks (avoids chasing too far)
        double distSq = mob.method_5858(target);
        // Squared distance is compared with 22 squared, which is 484.
        if (distSq > CIRCLE_START_RANGE * CIRCLE_START_RANGE) return false;
        
        // Don't circle if we're a tamed mob sitting
        if (mob instanceof class_1321 tameable && tameable.method_24345()) return false;
        
        // Check pack membership
        int[] packPos = HivemindManager.getInstance(server).getPackPosition(
            server, mob.method_5667(), target.method_5667());
        
        // Only activate if there are 2+ attackers in the pack
        if (packPos == null || packPos[1] <= 1) return false;
        
        // Determine if this entity is the closest attacker or should be waiting
        if (isClosestAttacker(server, target, packPos[1])) {
            // This entity is closest — it should lunge, not circle
            if (attackWindowCooldown > 0) {
                attackWindowCooldown--;
                return false; // don't circle yet, still on cooldown from last attack
            }
            // Closest attackers get false here and keep attacking directly. Only the other pack
            // members circle.
            return false; // don't circle, lunge directly
        }
        
        return true; // not the closest attacker, should circle
    }
    
    /**
     * Determines if this entity is one of the designated attackers (closest to the target).
     * Allows one attacker, or two for packs of 4 or more; the rest circle.
     */
    private boolean isClosestAttacker(MinecraftServer server, class_1309 target, int packSize) {
        double myDist = mob.method_5739(target);
        int closerCount = HivemindManager.getInstance(server).countCloserAttackers(
            mob.method_5667(), target.method_5667(), myDist, server);
            
        // Packs of four or more send two mobs in and smaller packs send one. In a pack of 5, a mob
        // with one closer attacker still attacks, while one with two closer attackers circles.
        int maxAttackers = packSize >= 4 ? 2 : 1;
        
        return closerCount < maxAttackers;
    }

    @Override
    public boolean method_6266() {
        if (mob instanceof class_1321 tameable && tameable.method_24345()) return false;
        // The start test runs again on every continue check, so a mob returns to direct attack as
        // soon as it becomes one of the closest.
        return method_6264();
    }

    @Override
    public void method_6269() {
        circling = true;
        circlingTime = 0;
        pathRecalcCooldown = 0;
        // Deterministic initial angle based on UUID
        int uuidHash = mob.method_5667().hashCode();
        // The low 8 bits of the UUID hash map 0-255 onto 0-2π (128 gives about π), so each mob
        // gets the same start angle every time.
        this.angleOffset = ((uuidHash & 0xFF) / 255.0) * Math.PI * 2.0;
        this.currentAngle = angleOffset;
        this.flankRole = Math.abs(uuidHash) % 4;
        this.attackWindowCooldown = MIN_ATTACK_WINDOW + mob.method_59922().method_43048(ATTACK_WINDOW_VARIANCE * 2) - ATTACK_WINDOW_VARIANCE;
        // Stopping navigation makes the first update pick a circle point straight away instead of
        // waiting 8 ticks.
        mob.method_5942().method_6340();
        
        // Signal to DemoDog animation
        if (mob instanceof DemoDogEntity dog) {
            dog.setCircling(true);
        }
    }

    @Override
    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) return;
        
        // Re-signal DemoDog animation if it was cleared
        if (mob instanceof DemoDogEntity dog && !dog.isCircling()) {
            // A feint clears the circling flag, so it is set again on each tick while the goal
            // runs.
            dog.setCircling(true);
        }
        
        mob.method_5988().method_6226(target, 50.0F, 35.0F);
        
        pathRecalcCooldown++;
        if (mob.method_5942().method_6357() || pathRecalcCooldown >= PATH_RECALC_INTERVAL) {
            pathRecalcCooldown = 0;
            class_243 targetPos = target.method_19538();
            class_243 mobPos = mob.method_19538();
            
            double targetAngleOffset = angleOffset; // Default fallback
            
            // packPos is read as [rank, pack size]; without pack data, the UUID angle is used with
            // no time rotation.
            int[] packPos = HivemindManager.getInstance(mob.method_5682()).getPackPosition(
                mob.method_5682(), mob.method_5667(), target.method_5667());

            if (packPos != null && packPos[1] > 0) {
                int rank = packPos[0];
                int total = packPos[1];
                
                double playerYaw = 0.0;
                if (target instanceof class_1657 player) {
                    // Player yaw is in degrees and is converted so the sectors follow the way the
                    // player faces. Non-player targets use 0.
                    playerYaw = Math.toRadians(player.method_36454());
                }
                
                // Equidistant spacing as baseline
                double spacing = (Math.PI * 2.0) / total;
                double baseAngle = rank * spacing;
                
                // If we have a pack, assign Flanking Sectors to force stronger coordination
                if (total >= 2) {
                    // Sectors repeat every four ranks, so ranks 0 and 4 share the behind sector
                    // and only the jitter separates them. The else branch is reached only when the
                    // pack size is 1.
                    switch (rank % 4) {
                        case 0:
                            // Directly Behind
                            targetAngleOffset = playerYaw + Math.PI;
                            break;
                        case 1:
                            // Right Flank
                            targetAngleOffset = playerYaw + (Math.PI / 2.0);
                            break;
                        case 2:
                            // Left Flank
                            targetAngleOffset = playerYaw - (Math.PI / 2.0);
                            break;
                        case 3:
                            // Behind-Right (Corner)
                            targetAngleOffset = playerYaw + (3.0 * Math.PI / 4.0);
                            break;
                    }
                    
                    // Slightly randomize this flank angle per-mob so they don't stack perfectly at the exact same coordinate
                    double jitter = ((uuidHash() & 0xF) / 15.0 - 0.5) * 0.4; // +/- 0.2 rad
                    // The jitter comes from the UUID, so it is fixed per mob and does not change
                    // from tick to tick.
                    targetAngleOffset += jitter;
                } else {
                    targetAngleOffset = baseAngle;
                }
                
                // Add global slow rotation so they don't get stationary
                double timeRot = (mob.method_37908().method_8510() * 0.015) % (Math.PI * 2.0);
                // At 0.015 rad per tick of world time, one full turn takes about 419 ticks (2π /
                // 0.015). Every member shares this rotation, so the formation turns together.
                targetAngleOffset += timeRot;
            }
            
            // Lerp towards target angle
            double angleDiff = targetAngleOffset - currentAngle;
            while (angleDiff > Math.PI) angleDiff -= Math.PI * 2.0;
            while (angleDiff < -Math.PI) angleDiff += Math.PI * 2.0;
            // Wrapping the gap into [-π, π] makes the mob turn the short way round: from 350 to 10
            // degrees it moves +20, not -340.
            currentAngle += angleDiff * ANGLE_LERP_SPEED;
            
            // Add dynamic wobbling radius
            double dynamicRadius = CIRCLE_RADIUS + Math.sin(mob.method_37908().method_8510() * 0.06) * 1.2;
            // The radius swings between 4.3 and 6.7 blocks (5.5 ± 1.2) with world time.
            double idealX = targetPos.field_1352 + Math.cos(currentAngle) * dynamicRadius;
            double idealZ = targetPos.field_1350 + Math.sin(currentAngle) * dynamicRadius;
            
            // Speed adjustments based on proximity to ideal point
            double distToGoal = Math.sqrt((idealX - mobPos.field_1352)*(idealX - mobPos.field_1352) + (idealZ - mobPos.field_1350)*(idealZ - mobPos.field_1350));
            double moveSpeed = speed;
            
            // Within 1 block of the goal the mob moves at 40% speed, and within 2.5 blocks at 80%.
            if (distToGoal < 1.0) {
                moveSpeed = speed * 0.4;
            } else if (distToGoal < 2.5) {
                moveSpeed = speed * 0.8;
            }
            
            // Treat ideal position as a hard destination so every mob agrees on angles
            // instead of all chasing the same player center (which causes collision).
            if (distToGoal > 0.4) {
                // The mob's own Y is kept and only X and Z follow the circle. Within 0.4 blocks no
                // new move is issued.
                mob.method_5942().method_6337(idealX, mobPos.field_1351, idealZ, moveSpeed);
            }
        }
        
        circlingTime++;
        
        // After ~60 ticks of circling, a single clean feint adds variety
        if (circlingTime > 60 && mob.method_59922().method_43057() < 0.005) {
            // On a uniform draw, a 0.5% chance per tick gives about one feint every 200 ticks once
            // 60 ticks of circling have passed.
            feintAttack(target);
        }
    }
    
    private int uuidHash() {
        return mob.method_5667().hashCode();
    }
    
    /**
     * Quick feint: dart toward the target without actually hitting.
     * DemoDogs also play the leap animation.
     */
    private void feintAttack(class_1309 target) {
        if (mob instanceof DemoDogEntity dog) {
            // Exit circling before animation so the lean/pace states don't blend
            dog.setCircling(false);
            // Fire the full leap animation
            dog.triggerAnim("leap_controller", "leap");
        }
        // The push uses the unit vector toward the target: 0.7 of it horizontally plus 0.35
        // upward, added to the current velocity.
        class_243 lungeDir = target.method_19538().method_1020(mob.method_19538()).method_1029();
        mob.method_18799(mob.method_18798().method_1031(lungeDir.field_1352 * 0.7, 0.35, lungeDir.field_1350 * 0.7));
        mob.field_6037 = true;
        // Reset: go back to circling after the lunge plays out (~40 ticks = 2 s at 20 tps)
        circlingTime = -40;
        // Starting from -40, the count needs 101 more ticks to pass 60, so another feint cannot
        // come sooner.
        mob.method_5988().method_6226(target, 100.0F, 100.0F);
    }

    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
        circling = false;
        
        // Reset animation state
        if (mob instanceof DemoDogEntity dog) {
            dog.setCircling(false);
        }
    }
}
