package org.lorderia.strangerthings.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1321;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Moves a mob to the nearest portal within 48 blocks when its player target is in another
 * dimension. Otherwise, on a random roll, it runs away from a portal within 5 blocks.
 */
public class RiftUtilizationGoal extends class_1352 {
    private final class_1308 mob;
    private final double speed;
    private Portal targetPortal;
    private int cooldown;
    
    private int reEntryCooldown; 
    
    // Flag to ensure we only put the exit cooldown on if we actually fled
    private boolean wasFleeingPortal;

    // Memory for cross-dimensional hunting
    private class_1657 lastKnownTarget;
    private int targetMemoryTicks;

    private static final double PORTAL_SEARCH_RANGE = 48.0;
    private static final double PORTAL_FLEE_RANGE = 5.0;
    private static final double SAFE_DISTANCE_SQ = 36.0; // 6 blocks
    private static final int REENTRY_COOLDOWN_TICKS = 40; 

    public RiftUtilizationGoal(class_1308 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        // While this cooldown runs, the check returns early, so the re-entry cooldown and target
        // memory do not count down.
        if (this.cooldown > 0) {
            this.cooldown--;
            return false;
        }
        
        if (this.reEntryCooldown > 0) {
            this.reEntryCooldown--;
        }
        
        // Manage target memory
        if (targetMemoryTicks > 0) {
            // Memory counts down only in this check, so it lasts 200 checks that get past the
            // cooldown.
            targetMemoryTicks--;
        } else {
            lastKnownTarget = null;
        }

        if (mob instanceof class_1321 tameable && tameable.method_24345()) return false;

        class_1657 target;
        if (mob.method_5968() instanceof class_1657 playerTarget) {
            target = playerTarget;
            lastKnownTarget = playerTarget;
            targetMemoryTicks = 200; // Remember target for 10 seconds
        } else if (lastKnownTarget != null && lastKnownTarget.method_5805()) {
            // A remembered player lets the mob follow through a portal after losing its live
            // target, as long as that player is alive.
            target = lastKnownTarget;
        } else {
            return false;
        }

        // --- CROSS-DIMENSION LOGIC ---
        // If we are in a different dimension than our target, we MUST find a portal.
        boolean crossDimension = target.method_37908().method_27983() != mob.method_37908().method_27983();
        
        if (crossDimension) {
            // Forcefully search for a portal to close the gap
            this.targetPortal = findNearestPortal(PORTAL_SEARCH_RANGE);
            // The cross-dimension search bypasses both the 10% roll and the re-entry cooldown.
            return this.targetPortal != null;
        }

        // --- EXISTING LOGIC ---
        // Only search for portals if the mob gets lucky (10%) 
        if (mob.method_59922().method_43048(10) != 0) return false;
        
        if (this.reEntryCooldown > 0) return false;

        // Look for portal to flee
        this.targetPortal = findNearestPortal(PORTAL_FLEE_RANGE);

        return this.targetPortal != null;
    }

    @Override
    public boolean method_6266() {
        // Resolve target again for continuation check (same logic as canStart)
        class_1657 target;
        if (mob.method_5968() instanceof class_1657 playerTarget) {
            target = playerTarget;
        } else if (lastKnownTarget != null && lastKnownTarget.method_5805()) {
            target = lastKnownTarget;
        } else {
            return false;
        }

        if (mob instanceof class_1321 tameable && tameable.method_24345()) return false;
        if (this.targetPortal == null || !this.targetPortal.method_5805()) return false;
        
        boolean crossDimension = target.method_37908().method_27983() != mob.method_37908().method_27983();
        
        // The 0.5 limit is squared, which is about 0.71 blocks.
        if (crossDimension) {
            // Keep pathing until we are close enough to interact (squared distance 0.5)
            return this.mob.method_5858(this.targetPortal) > 0.5; 
        }

        // Flee until safe distance
        return this.mob.method_5858(this.targetPortal) < SAFE_DISTANCE_SQ;
    }

    @Override
    public void method_6269() {
        this.cooldown = 0;
        this.wasFleeingPortal = false;
        moveLogic();
    }

    @Override
    public void method_6268() {
        // Recalculate path when idle, or now and then at random to follow the target
        if (this.mob.method_5942().method_6357() || this.mob.method_59922().method_43048(15) == 0) {
            moveLogic();
        }
    }

    private void moveLogic() {
        if (this.targetPortal == null) return;
        
        class_1657 target;
        if (mob.method_5968() instanceof class_1657 playerTarget) {
            target = playerTarget;
        } else if (lastKnownTarget != null && lastKnownTarget.method_5805()) {
            target = lastKnownTarget;
        } else {
            return;
        }
        
        boolean crossDimension = target.method_37908().method_27983() != mob.method_37908().method_27983();
        
        if (crossDimension) {
            // Aggressively move to TARGET the portal
            this.mob.method_5942().method_6337(targetPortal.method_23317(), targetPortal.method_23318(), targetPortal.method_23321(), speed);
        } else {
            // Fleeing logic (run away from portal)
            wasFleeingPortal = true;

            class_243 portalPos = this.targetPortal.method_19538();
            // The flee point is 10 blocks straight away from the portal and is recomputed on each
            // repath, so the mob keeps being pushed outward.
            class_243 awayDir = this.mob.method_19538().method_1020(portalPos).method_1029();
            // Run 10 blocks away
            class_243 fleePos = this.mob.method_19538().method_1019(awayDir.method_1021(10.0));

            this.mob.method_5942().method_6337(fleePos.field_1352, fleePos.field_1351, fleePos.field_1350, speed * 1.15);
        }
    }

    @Override
    public void method_6270() {
        // After fleeing a portal, wait before fleeing portals again
        if (this.wasFleeingPortal) {
             // The re-entry cooldown applies only after fleeing, never after a cross-dimension
             // approach.
             this.reEntryCooldown = REENTRY_COOLDOWN_TICKS;
        }
        
        // Every stop also sets the 30 cooldown, which blocks all starts until it has counted down.
        this.targetPortal = null;
        // Standard cooldown before looking for ANY portal again
        this.cooldown = 30; 
        this.wasFleeingPortal = false;
    }

    private Portal findNearestPortal(double range) {
        class_238 box = this.mob.method_5829().method_1014(range);
        List<Portal> portals = this.mob.method_37908().method_8390(Portal.class, box, class_1297::method_5805);
        // Ordering by squared distance gives the same nearest portal as true distance would.
        Optional<Portal> nearest = portals.stream().min(Comparator.comparingDouble(p -> this.mob.method_5858(p)));
        return nearest.orElse(null);
    }
}
