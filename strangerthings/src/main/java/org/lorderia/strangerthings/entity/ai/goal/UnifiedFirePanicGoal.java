/*
 * Makes a pathing mob run from fire as an AI goal that claims the movement and look controls.
 * Whether it runs is decided by isPanicActive: mobs implementing FirePanicEntity decide for
 * themselves, and others panic while burning or with fire within 5 blocks horizontally and 3
 * vertically. start picks a flee point, notifies the entity and, if the mob is burning, broadcasts
 * to the HivemindManager; tick re-picks the point every 10 ticks. The cooldown counter is shared
 * by tick and shouldContinue and ends the goal once it passes 100.
 */
package org.lorderia.strangerthings.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_5532;

import org.lorderia.strangerthings.entity.FirePanicEntity;
import org.lorderia.strangerthings.entity.HivemindManager;
import org.lorderia.strangerthings.entity.HivemindMember;

/**
 * Unified fire panic for all creatures: flee from fire while burning or near it.
 */
public class UnifiedFirePanicGoal extends class_1352 {
    
    protected final class_1314 mob;
    protected final double speed;
    protected double panicRadius;
    /**
     * Ticks since start: reset in start, incremented once per tick, and checked by shouldContinue,
     * so one run lasts about 101 ticks even if fire stays near.
     */
    protected int cooldown = 0;
    /**
     * Block form of the last flee target, or null when none was found; the int casts truncate
     * toward zero, so an x of -3.7 becomes -3.
     */
    protected class_2338 safePos;
    
    public UnifiedFirePanicGoal(class_1314 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        // Claiming movement and look keeps other goals that use those controls from running while
        // the mob panics.
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }
    
    @Override
    public boolean method_6264() {
        return isPanicActive();
    }
    
    @Override
    public boolean method_6266() {
        // Checked before the fire test so that even a mob that is still burning stops after the
        // limit; the goal may start again later, with start resetting the counter.
        if (this.cooldown > 100) return false;
        return isPanicActive();
    }
    
    @Override
    public void method_6269() {
        // Reset here rather than in stop, so every run gets the full window.
        this.cooldown = 0;
        
        // Notify FirePanicEntity if implemented
        if (mob instanceof FirePanicEntity panicEntity) {
            panicEntity.onPanicStart();
        }
        
        if (mob instanceof HivemindMember member) {
        }
        
        // Flee from nearby fire
        class_243 evadePos = getSafetyTarget();
        // getSafetyTarget returns null only when its random fallback finds nothing; the navigation
        // is then left as it was.
        if (evadePos != null) {
            this.safePos = new class_2338((int) evadePos.field_1352, (int) evadePos.field_1351, (int) evadePos.field_1350);
            this.mob.method_5942().method_6337(evadePos.field_1352, evadePos.field_1351, evadePos.field_1350, speed);
        } else {
            this.safePos = null;
        }
        
        // Broadcast panic to the hivemind
        if (this.mob.method_5809() && this.mob.method_5682() != null) {
            HivemindManager.getInstance(this.mob.method_5682())
                .broadcastPanic(this.mob, null);
        }
    }
    
    @Override
    public void method_6270() {
        // Notify FirePanicEntity if implemented
        if (mob instanceof FirePanicEntity panicEntity) {
            panicEntity.onPanicStop();
        }
    }
    
    @Override
    public void method_6268() {
        // Periodically re-evaluate position
        if (cooldown++ % 10 == 0) {
            // && binds tighter than ||, so the mob re-targets when its navigation is idle, or,
            // while burning, with a 10% chance per check.
            if (this.mob.method_5942().method_6357() || this.mob.method_5809() && this.mob.method_59922().method_43057() < 0.1) {
                class_243 evadePos = getSafetyTarget();
                if (evadePos != null) {
                    this.safePos = new class_2338((int) evadePos.field_1352, (int) evadePos.field_1351,
                            (int) evadePos.field_1350);
                    this.mob.method_5942().method_6337(evadePos.field_1352, evadePos.field_1351, evadePos.field_1350, speed);
                } else if (this.cooldown > 100) {
                    this.mob.method_5942().method_6340();
                }
            }
        }
    }
    
    /**
     * Check if fire is near the mob
     */
    protected boolean isFireNearby() {
        class_2338 pos = this.mob.method_24515();
        // Stops at the first match; a match is any block in the fire tag or one of three listed
        // blocks, the same test that getSafetyTarget uses.
        return class_2338.method_25997(pos, 5, 3, (p) -> {
            class_2680 state = this.mob.method_37908().method_8320(p);
            return state.method_26164(class_3481.field_21952) || 
                   state.method_27852(class_2246.field_10164) || 
                   state.method_27852(class_2246.field_17350) ||
                   state.method_27852(class_2246.field_22089);
        }).isPresent();
    }
    
    /**
     * Check if panic should be active
     * For FirePanicEntity, uses special logic
     */
    private boolean isPanicActive() {
        // FirePanicEntity mobs replace the default test entirely, so they may panic with no fire
        // near them, or ignore fire and burning.
        if (mob instanceof FirePanicEntity panicEntity) {
            return panicEntity.isScaredOfFire();
        }
        // For vanilla/other mobs, flee when on fire or near fire
        return mob.method_5809() || isFireNearby();
    }
    
    /**
     * Find a position to flee to - prioritize away from fire
     */
    protected class_243 getSafetyTarget() {
        class_2338 pos = this.mob.method_24515();
        
        // Find nearest fire and flee opposite direction
        Iterable<class_2338> fires = class_2338.method_10097(pos.method_10069(-5, -2, -5), pos.method_10069(5, 2, 5));
        class_2338 nearestFire = null;
        double nearestDistSq = Double.MAX_VALUE;
        
        for (class_2338 p : fires) {
            class_2680 state = this.mob.method_37908().method_8320(p);
            if (state.method_26164(class_3481.field_21952) || state.method_27852(class_2246.field_10164) || 
                state.method_27852(class_2246.field_17350) || state.method_27852(class_2246.field_22089)) {
                double distSq = p.method_10262(pos);
                if (distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    // The iterated position object is reused by the iterator, so it is copied
                    // before being kept; the strict < keeps the first of several equally near
                    // fires.
                    nearestFire = p.method_10062();
                }
            }
        }
        
        if (nearestFire != null) {
            // Flee opposite direction from fire
            class_243 fireVec = class_243.method_24953(nearestFire);
            class_243 mobVec = this.mob.method_19538();
            // Direction from the fire's block centre to the mob, scaled to 10 blocks: a mob at
            // (0.5, 64, 0.5) with fire centred at (3.5, 64.5, 0.5) gives about (-0.99, -0.16, 0),
            // so the target is near (-9.4, 62.4, 0.5).
            class_243 away = mobVec.method_1020(fireVec).method_1029();
            class_243 target = mobVec.method_1019(away.method_1021(10.0));
            return target;
        }
        
        // Fallback: random position
        return class_5532.method_31510(this.mob, 10, 7);
    }
}
