package org.lorderia.strangerthings.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.class_1309;
import net.minecraft.class_1352;

import org.lorderia.strangerthings.entity.DemoDogEntity;

/**
 * Scene circling goal for DemoDogs.
 * 
 * When DemoDogs are in scene mode, each dog gets a fixed assigned angle relative
 * to its target. Dogs will try to stay synchronized in a rotational circle,
 * maintaining their relative positions.
 */
public class SceneCirclingGoal extends class_1352 {
    private final DemoDogEntity mob;
    private final double speed;
    private int pathRecalcCooldown = 0;

    private static final double CIRCLE_RADIUS = 7.5; // Radius of the formation circle
    /**
     * At 2.5 degrees per world tick, the formation makes a full turn every 144 ticks.
     */
    private static final double ROTATION_SPEED_DEGREES = 2.5; // Slow rotation speed
    private static final double LOOKAHEAD_ANGLE = 40.0; // Aim for a point 40 degrees ahead to create leading gaze
    private static final int PATH_UPDATE_INTERVAL = 5; // Update path frequently for smooth movement

    private double currentAngleOffset = 0.0;

    public SceneCirclingGoal(DemoDogEntity mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (mob.method_24345()) return false;
        return mob.isInSceneMode() && mob.method_5968() != null;
    }
    
    @Override
    public boolean method_6266() {
        if (mob.method_24345()) return false;
        return mob.isInSceneMode() && mob.method_5968() != null && mob.method_5968().method_5805();
    }
    
    @Override
    public void method_6269() {
        mob.method_5942().method_6340();
        pathRecalcCooldown = 0;
    }
    
    @Override
    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) return;
        
        // Always look at the target (this is the center of our formation)
        mob.method_5988().method_6226(target, 30.0F, 30.0F);
        
        // 1. Goal Calculation (Target Selection)
        
        // Base Angle from assignment
        double assignedAngleDegrees = Math.toDegrees(mob.getSceneAssignedAngle());
        
        // Add global slow rotation so the formation spins
        // Time-based rotation ensures all dogs advance at the same rate regardless of individual update frequencies
        double globalRotation = (mob.method_37908().method_8510() * ROTATION_SPEED_DEGREES) % 360.0;
        
        // The "Real" Angle represents where the dog *should* be roughly
        double realAngleDegrees = assignedAngleDegrees + globalRotation;
        
        // 2. Lookahead Logic (The "Aggressive" Tug)
        // Instead of aiming for realAngleDegrees, we aim for a point slightly *ahead* of that.
        // This pulls the dog forward, ensuring it doesn't just sit at its apex.
        double lookaheadTargetDegrees = realAngleDegrees + LOOKAHEAD_ANGLE;
        // World time drives the rotation, so every dog advances together. At radius 7.5, aiming 40
        // degrees ahead puts the point about 5.1 blocks in front of the dog's own slot.
        double rads = Math.toRadians(lookaheadTargetDegrees);
        
        double destX = target.method_23317() + Math.cos(rads) * CIRCLE_RADIUS;
        double destZ = target.method_23321() + Math.sin(rads) * CIRCLE_RADIUS;
        
        // 3. Movement Execution
        
        pathRecalcCooldown--;
        // The path is refreshed every 5 ticks, or at once when the navigation check below passes.
        boolean shouldUpdate = pathRecalcCooldown <= 0;
        
        // Panic updates
        if (mob.method_5942().method_6357()) {
            shouldUpdate = true;
        }
        
        if (shouldUpdate) {
            pathRecalcCooldown = PATH_UPDATE_INTERVAL;
            // The target's Y is used, so the formation follows the target up and down.
            mob.method_5942().method_6337(destX, target.method_23318(), destZ, speed);
        }
    }
    
    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
    }
}
