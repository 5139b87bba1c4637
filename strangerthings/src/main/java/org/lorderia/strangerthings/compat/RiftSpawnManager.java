package org.lorderia.strangerthings.compat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.init.ModSounds;
import org.lorderia.strangerthings.world.tunnel.TunnelGrowthManager;

/**
 * Manages Upside Down rift creation sequences.
 * 
 * The timeline provides a clear visual progression:
 * - GATHERING: Particles converge, quiet rumbling (1.75s)
 * - OPENING: Portal fades in (3.5s)
 * - STABILIZING: Portal stabilizes, residual energy (0.75s)
 * - EMERGING: Demogorgon bursts out from ground (0.25s)
 */
public class RiftSpawnManager {
    
    /**
     * Rift spawn phases with distinct visual/auditory cues.
     * Total duration: ~6.25 seconds
     */
    public enum RiftPhase {
        GATHERING,   // 1.75s: Particles swirl inward, ground cracks, ethereal hum
        OPENING,     // 3.5s: Portal grows from center, intense particles
        STABILIZING, // 0.75s: Portal seals, residual energy
        EMERGING,    // 0.25s: Demogorgon bursts out from ground
        /**
         * The tick that enters COMPLETE still returns false. The next tick() returns true, so a
         * finished sequence stays in the list for one extra server tick.
         */
        COMPLETE     // Sequence finished, will be removed
    }
    
    /**
     * Shared by every sequence and not synchronized, so the spawn methods and onServerTick must
     * run on one thread. A spawn method called while onServerTick is iterating would break the
     * iterator, because the add is not made through it.
     */
    private static final List<RiftSpawnSequence> activeSequences = new ArrayList<>();
    
    // ========== TIMING CONFIGURATION ==========
    // All durations in ticks (20 ticks = 1 second)
    
    public static final int GATHERING_TICKS = 35;      // 1.75 seconds
    /**
     * The four phases add up to 35 + 70 + 15 + 5 = 125 ticks (6.25 s). One more tick passes in
     * COMPLETE before removal. Sequences without emergence skip the last 5 ticks.
     */
    public static final int OPENING_TICKS = 70;        // 3.5 seconds  
    public static final int STABILIZATION_TICKS = 15;  // 0.75 seconds
    public static final int EMERGENCE_DELAY_TICKS = 5; // 0.25 seconds
    
    // ========== LAUNCH CONFIGURATION ==========
    private static final double EMERGE_HORIZONTAL_SPEED = 0.9;
    /**
     * Floor rifts use this value as it is. Wall rifts halve it to 0.425. The horizontal speed is
     * scaled by a random 0.9–1.1, which gives 0.81–0.99.
     */
    private static final double EMERGE_VERTICAL_SPEED = 0.85;
    
    /**
     * Register the server tick handler. Call once during mod init.
     */
    public static void register() {
        // Call this only once. Each registration runs onServerTick again, so every sequence would
        // advance that many phases' worth of ticks per server tick.
        ServerTickEvents.END_SERVER_TICK.register(RiftSpawnManager::onServerTick);
        StrangerThingsMod.LOGGER.info("[RiftSpawnManager] Registered rift spawn manager");
    }
    
    /**
     * Queue a rift spawn at the given position with Demogorgon emergence.
     * The rift will open over time with visual effects before spawning the Demogorgon.
     * The sequence aborts if a rift already exists at this location.
     * 
     * @param world The server world
     * @param pos The position where the rift should open (must be on floor)
     * @param target The player to target with the Demogorgon spawn
     * @return true if sequence started, false on the client side
     */
    public static boolean spawnRiftWithEmergence(class_3218 world, class_2338 pos, class_3222 target) {
        // When method_8608() holds, nothing is queued and no floor search runs.
        if (world.method_8608()) return false;
        
        // Find best floor position for rift
        class_2338 finalPos = ImmersivePortalsCompat.findBestFloorRiftPos(world, pos, 3.0, 3.0);
        
        // A true result only means the sequence was queued. The check for an existing rift happens
        // on the first OPENING tick, after the 35 gathering ticks have already played their
        // effects and sounds.
        RiftSpawnSequence sequence = new RiftSpawnSequence(world, finalPos, target);
        activeSequences.add(sequence);
        
        StrangerThingsMod.LOGGER.info("[RiftSpawnManager] Started rift sequence at {} (target: {})", 
            finalPos, target != null ? target.method_5477().getString() : "none");
        return true;
    }
    
    /**
     * Spawn a rift at an exact position (no floor adjustment).
     * 
     * @param world The server world
     * @param pos The EXACT position for the rift portal base
     * @param target The player to target with Demogorgon spawn (may be null)
     * @param withEmergence If true, spawn Demogorgon after rift completes
     * @return true if sequence started
     */
    public static boolean spawnExactRift(class_3218 world, class_2338 pos, class_3222 target, boolean withEmergence) {
        // Same guard as above. pos is used exactly as given.
        if (world.method_8608()) return false;
        
        // With withEmergence false, STABILIZING goes straight to COMPLETE and no Demogorgon is
        // created.
        RiftSpawnSequence sequence = new RiftSpawnSequence(world, pos, target, withEmergence);
        activeSequences.add(sequence);
        
        StrangerThingsMod.LOGGER.info("[RiftSpawnManager] Started exact rift sequence at {} (target: {}, emergence: {})", 
            pos, target != null ? target.method_5477().getString() : "none", withEmergence);
        return true;
    }
    
    /**
     * Queue a rift spawn at an exact position with Demogorgon emergence.
     */
    public static boolean spawnExactRiftWithEmergence(class_3218 world, class_2338 pos, class_3222 target) {
        // Equivalent to spawnExactRift with withEmergence true.
        return spawnExactRift(world, pos, target, true);
    }
    
    /**
     * Queue a wall rift spawn at the given position with the specified facing direction.
     * The sequence aborts if a rift already exists at this location.
     * 
     * @param world The server world
     * @param wallPos The block position on the wall (air space in front of wall block)
     * @param facing The direction the rift plane should face (perpendicular to wall)
     * @param target The player to target with the Demogorgon spawn
     * @return true if sequence started, false on the client side
     */
    public static boolean spawnWallRiftWithEmergence(class_3218 world, class_2338 wallPos, 
                                                      class_2350 facing,
                                                      class_3222 target) {
        if (world.method_8608()) return false;
        
        // Wall sequences always run the emergence phase. The facing value sets both the portal
        // plane and the fallback launch direction.
        WallRiftSpawnSequence sequence = new WallRiftSpawnSequence(world, wallPos, facing, target);
        activeSequences.add(sequence);
        
        StrangerThingsMod.LOGGER.info("[RiftSpawnManager] Started wall rift sequence at {} facing {} (target: {})", 
            wallPos, facing, target != null ? target.method_5477().getString() : "none");
        return true;
    }
    
    /**
     * Server tick handler - updates all active sequences.
     */
    private static void onServerTick(MinecraftServer server) {
        // Skips creating an iterator on the common idle tick.
        if (activeSequences.isEmpty()) return;
        
        Iterator<RiftSpawnSequence> iterator = activeSequences.iterator();
        while (iterator.hasNext()) {
            RiftSpawnSequence sequence = iterator.next();
            
            // Check if world is still valid
            if (sequence.world == null || !sequence.world.method_22340(sequence.riftPos)) {
                // A failed check drops the sequence permanently rather than pausing it. Whatever
                // phase it reached, no later effects or spawn happen for it.
                iterator.remove();
                continue;
            }
            
            // Removal goes through the iterator so the list can shrink during the loop.
            boolean complete = sequence.tick();
            if (complete) {
                iterator.remove();
            }
        }
    }
    
    /**
     * Internal class tracking a rift spawn sequence.
     */
    private static class RiftSpawnSequence {
        final class_3218 world;
        final class_2338 riftPos;
        final class_3222 target;
        final boolean withEmergence;
        
        /**
         * Mutable per-tick state. Only tick() and the phase methods change it, always on the
         * server tick.
         */
        RiftPhase currentPhase = RiftPhase.GATHERING;
        int ticksInPhase = 0;
        boolean portalCreated = false;
        boolean abortSequence = false; // Set true if rift already exists or portal creation failed
        
        RiftSpawnSequence(class_3218 world, class_2338 riftPos, class_3222 target) {
            this(world, riftPos, target, true);
        }
        
        RiftSpawnSequence(class_3218 world, class_2338 riftPos, class_3222 target, boolean withEmergence) {
            this.world = world;
            this.riftPos = riftPos;
            this.target = target;
            this.withEmergence = withEmergence;
        }
        
        /**
         * Update the sequence for one tick.
         * @return true if sequence is complete and should be removed
         */
        boolean tick() {
            // Check if sequence was aborted (e.g., rift already exists)
            if (abortSequence) {
                return true; // Remove sequence
            }
            
            // The counter is incremented before the phase work runs. So the first tick of every
            // phase sees ticksInPhase == 1, and the "== 1" effects fire once per phase.
            ticksInPhase++;
            
            switch (currentPhase) {
                case GATHERING -> {
                    tickGathering();
                    // Advances on the 35th gathering tick. That tick's effects have already run,
                    // so all 35 ticks draw particles.
                    if (ticksInPhase >= GATHERING_TICKS) {
                        advancePhase(RiftPhase.OPENING);
                    }
                }
                case OPENING -> {
                    tickOpening();
                    // tickOpening sets abortSequence when portal creation fails. Returning here
                    // removes the sequence on the same tick, so it never reaches STABILIZING.
                    if (abortSequence) return true; // Rift existed, abort
                    if (ticksInPhase >= OPENING_TICKS) {
                        advancePhase(RiftPhase.STABILIZING);
                    }
                }
                case STABILIZING -> {
                    tickStabilizing();
                    if (ticksInPhase >= STABILIZATION_TICKS) {
                        // This is the only place withEmergence is read.
                        advancePhase(withEmergence ? RiftPhase.EMERGING : RiftPhase.COMPLETE);
                    }
                }
                case EMERGING -> {
                    tickEmerging();
                    if (ticksInPhase >= EMERGENCE_DELAY_TICKS) {
                        // The spawn happens on the 5th emerging tick, after that tick's effects.
                        // The phase still advances to COMPLETE if spawnDemogorgon returned early
                        // on a null entity, so a failed spawn is not retried.
                        spawnDemogorgon();
                        advancePhase(RiftPhase.COMPLETE);
                    }
                }
                case COMPLETE -> {
                    // Reached one tick after advancePhase(COMPLETE), never in the same tick.
                    return true; // Ready for removal
                }
            }
            
            return false; // Still active
        }
        
        private void advancePhase(RiftPhase newPhase) {
            StrangerThingsMod.LOGGER.debug("[RiftSpawnManager] Phase {} -> {} at {}", 
                currentPhase, newPhase, riftPos);
            this.currentPhase = newPhase;
            // Reset to 0 because tick() increments before dispatch, so the new phase begins at 1.
            this.ticksInPhase = 0;
        }
        
        // ========== PHASE IMPLEMENTATIONS ==========
        
        /**
         * GATHERING: Particles spiral inward, ground cracks, ethereal hum.
         * Players have full warning time.
         */
        void tickGathering() {
            // This runs from 1/35 (about 0.03) up to exactly 1.0 on the last gathering tick.
            double progress = ticksInPhase / (double) GATHERING_TICKS;
            double centerX = riftPos.method_10263() + 0.5;
            double centerY = riftPos.method_10264() + 0.1;
            double centerZ = riftPos.method_10260() + 0.5;
            
            // Portal particles converging toward center
            int particleCount = (int)(3 + progress * 8);
            // The count grows with progress. At tick 1 it is (int)3.23 = 3, and at tick 35 it is 3
            // + 8 = 11.
            for (int i = 0; i < particleCount; i++) {
                double angle = world.method_8409().method_43058() * Math.PI * 2;
                // The ring shrinks from about 4.91 at tick 1 to 2.0 at tick 35. Particles never
                // reach the center from this term alone.
                double radius = 2.0 + (1.0 - progress) * 3.0;  // Start wide, converge
                double height = world.method_8409().method_43058() * 0.5;
                
                double px = centerX + Math.cos(angle) * radius;
                double pz = centerZ + Math.sin(angle) * radius;
                
                double vx = (centerX - px) * 0.08;
                double vz = (centerZ - pz) * 0.08;
                
                world.method_14199(
                    class_2398.field_23190,
                    px, centerY + height, pz,
                    1, 0.1, 0.05, 0.1, 0.02
                );
                
                // Occasional extra particles for eeriness
                if (world.method_8409().method_43057() < 0.3f) {
                    world.method_14199(
                        class_2398.field_23114,
                        px, centerY + height, pz,
                        1, 0.05, 0.02, 0.05, 0.01
                    );
                }
            }
            
            // Ground crack particles - portal powering up
            if (world.method_8409().method_43057() < 0.2f + progress * 0.3f) {
                // The chance climbs from about 0.21 at tick 1 to 0.5 at tick 35. The offset
                // spreads cracks ±1 block around the center.
                double crackX = centerX + (world.method_8409().method_43058() - 0.5) * 2;
                double crackZ = centerZ + (world.method_8409().method_43058() - 0.5) * 2;
                world.method_14199(
                    class_2398.field_11251,
                    crackX, centerY, crackZ,
                    2, 0.1, 0.05, 0.1, 0.01
                );
            }
            
            // Sounds at specific ticks
            if (ticksInPhase == 1) {
                world.method_8396(null, riftPos, class_3417.field_14669, 
                    class_3419.field_15251, 0.5f, 0.5f);
            }
            // Tick 17 is roughly halfway through the 35 gathering ticks. Changing GATHERING_TICKS
            // does not move this second sound.
            if (ticksInPhase == 17) {
                world.method_8396(null, riftPos, class_3417.field_38068, 
                    class_3419.field_15251, 1.0f, 0.6f);
            }
        }
        
        /**
         * OPENING: Portal fades in from center, intense particle effects.
         */
        void tickOpening() {
            // Create portal entity on first frame of this phase
            if (!portalCreated) {
                // Creation is attempted only while portalCreated is false, in practice on the
                // first OPENING tick. A success sets the flag, so the portal and the
                // TunnelGrowthManager notice below happen once per sequence.
                portalCreated = ImmersivePortalsCompat.createAnimatedFloorPortal(
                    world, riftPos, 3.0, 3.0, null
                );
                
                if (!portalCreated) {
                    // Rift already exists at this location - abort sequence
                    StrangerThingsMod.LOGGER.warn(
                        "[RiftSpawnManager] Rift already exists or portal creation failed at {} - aborting sequence",
                        riftPos
                    );
                    // tick() checks this flag right after tickOpening and removes the sequence. No
                    // opening particles run on this tick.
                    abortSequence = true;
                    return;
                }
                
                // Notify tunnel growth system
                TunnelGrowthManager.getServerState(world.method_8503()).onRiftPlaced(world, riftPos);
            }
            
            double progress = ticksInPhase / (double) OPENING_TICKS;
            
            // Intense particle bursts at multiple points
            if (ticksInPhase % 5 == 0 && progress > 0.3) {
                // Bursts need ticksInPhase > 21 (21/70 is exactly 0.3) and a multiple of 5. That
                // gives ticks 25, 30, …, 70, which is ten bursts. The last one lands on the final
                // opening tick.
                spawnOpeningBurstParticles(progress);
            }
        }
        
        /**
         * STABILIZING: Portal solidifies, energy dissipates.
         */
        void tickStabilizing() {
            double centerX = riftPos.method_10263() + 0.5;
            double centerY = riftPos.method_10264() + 0.2;
            double centerZ = riftPos.method_10260() + 0.5;
            
            // Single dramatic flash at start
            if (ticksInPhase == 1) {
                // Fires only on the first stabilizing tick. The 40-particle spread below is flat
                // (0.3 vertical), to match the floor portal.
                world.method_14199(
                    class_2398.field_17909,
                    centerX, centerY + 0.5, centerZ,
                    1, 0, 0, 0, 0
                );
                world.method_14199(
                    class_2398.field_23190,
                    centerX, centerY, centerZ,
                    40, 1.5, 0.3, 1.5, 0.15
                );
                world.method_8396(null, riftPos, class_3417.field_38830, 
                    class_3419.field_15251, 0.8f, 0.4f);
            }
            
            // Fading residual particles
            if (ticksInPhase % 3 == 0) {
                // Runs on ticks 3, 6, 9, 12 and 15, which is five puffs across the 15 stabilizing
                // ticks.
                double angle = world.method_8409().method_43058() * Math.PI * 2;
                double radius = 1.2 + world.method_8409().method_43058() * 0.5;
                double px = centerX + Math.cos(angle) * radius;
                double pz = centerZ + Math.sin(angle) * radius;
                
                world.method_14199(
                    class_2398.field_22246,
                    px, centerY, pz,
                    2, 0.1, 0.1, 0.1, 0.02
                );
            }
        }
        
        /**
         * EMERGING: Demogorgon bursts out from ground (handled by spawnDemogorgon).
         */
        void tickEmerging() {
            double centerX = riftPos.method_10263() + 0.5;
            double centerY = riftPos.method_10264() + 0.3;
            double centerZ = riftPos.method_10260() + 0.5;
            
            // Just at spawn moment - tension building
            if (ticksInPhase == 1) {
                world.method_8396(null, riftPos, class_3417.field_38075, 
                    class_3419.field_15251, 1.5f, 0.5f);
                
                // Ground eruption particles
                for (int i = 0; i < 20; i++) {
                    double angle = world.method_8409().method_43058() * Math.PI * 2;
                    // A random radius of 0–2 scatters the eruption over a disc, not a ring.
                    double radius = world.method_8409().method_43058() * 2;
                    world.method_14199(
                        class_2398.field_17430,
                        centerX + Math.cos(angle) * radius,
                        centerY,
                        centerZ + Math.sin(angle) * radius,
                        1, 0.1, 0.2, 0.1, 0.05
                    );
                }
            }
        }
        
        // ========== PARTICLE HELPERS ==========
        
        void spawnOpeningBurstParticles(double progress) {
            double centerX = riftPos.method_10263() + 0.5;
            double centerY = riftPos.method_10264() + 0.15;
            double centerZ = riftPos.method_10260() + 0.5;
            // The ring grows with progress: about 0.54 blocks at tick 25 and 1.5 at tick 70.
            double radius = 1.5 * progress;
            
            // Ring of intense particles outward
            for (int i = 0; i < 4; i++) {
                double angle = world.method_8409().method_43058() * Math.PI * 2;
                double px = centerX + Math.cos(angle) * radius;
                double pz = centerZ + Math.sin(angle) * radius;
                
                world.method_14199(
                    class_2398.field_11208,
                    px, centerY, pz,
                    2, 0.05, 0.02, 0.05, 0.01
                );
            }
        }
        
        // ========== DEMOGORGON SPAWN ==========
        
        void spawnDemogorgon() {
            DemogorgonEntity demogorgon = ModEntities.DEMOGORGON.method_5883(world);
            // A null entity is logged and skipped. The caller still marks the sequence COMPLETE.
            if (demogorgon == null) {
                StrangerThingsMod.LOGGER.error("[RiftSpawnManager] Failed to create Demogorgon at {}", riftPos);
                return;
            }
            
            // Position at the portal center
            class_243 spawnPos = new class_243(
                riftPos.method_10263() + 0.5,
                riftPos.method_10264() + 0.1,
                riftPos.method_10260() + 0.5
            );
            
            // This random yaw is only a placeholder. The yaw computed from launchDir below
            // replaces it before the entity is added.
            demogorgon.method_5808(
                spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 
                world.method_8409().method_43057() * 360f, 0f
            );
            
            // Set target if available
            if (target != null && target.method_5805()) {
                demogorgon.method_5980(target);
            }
            
            // Disable reinforcement calling for rift-spawned entities
            demogorgon.setCanCallReinforcements(false);
            
            // Set to LEAPING animation phase
            demogorgon.setAnimationPhase(DemogorgonEntity.AnimationPhase.LEAPING);
            demogorgon.setLeaping(true);
            
            // Calculate leap direction toward target (or random if no target)
            class_243 launchDir;
            if (target != null && target.method_5805()) {
                // Only the horizontal offset to the target matters. The Y part is dropped so the
                // leap height comes solely from EMERGE_VERTICAL_SPEED.
                launchDir = target.method_19538().method_1020(spawnPos);
                launchDir = new class_243(launchDir.field_1352, 0, launchDir.field_1350);
                // A squared length at or below 0.0001 means the target is within 0.01 blocks
                // horizontally. Normalizing that would give an unusable direction, so a random one
                // is used instead.
                if (launchDir.method_1027() > 0.0001) {
                    launchDir = launchDir.method_1029();
                } else {
                    launchDir = randomLaunchDirection();
                }
            } else {
                launchDir = randomLaunchDirection();
            }
            
            // Gives 0.81–0.99 blocks per tick of horizontal speed, so repeated spawns don't leap
            // identically.
            double horizontalSpeed = EMERGE_HORIZONTAL_SPEED * (0.9 + world.method_8409().method_43058() * 0.2);
            demogorgon.method_18800(
                launchDir.field_1352 * horizontalSpeed,
                EMERGE_VERTICAL_SPEED,
                launchDir.field_1350 * horizontalSpeed
            );
            demogorgon.field_6037 = true;
            
            // The radian result is converted to degrees and shifted by -90, so the body faces
            // along launchDir. Both yaw fields get the same value.
            float yaw = (float) (class_3532.method_15349(launchDir.field_1350, launchDir.field_1352) * (180 / Math.PI)) - 90;
            demogorgon.method_36456(yaw);
            demogorgon.field_6283 = yaw;
            
            // Spawn in world
            world.method_8649(demogorgon);
            
            // 60-tick cooldown right after spawning
            demogorgon.method_51850(60);
            
            // Trigger leap animation
            demogorgon.triggerAnim("leap_controller", "leap");
            
            // Dramatic emergence sounds
            world.method_43128(null, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 
                ModSounds.DEMOGORGON_SCREAM, class_3419.field_15251, 2.5f, 0.85f);
            
            // Emergence particles
            world.method_14199(
                class_2398.field_23190,
                spawnPos.field_1352, spawnPos.field_1351 + 0.5, spawnPos.field_1350,
                50, 0.8, 0.3, 0.8, 0.12
            );
            world.method_14199(
                class_2398.field_11251,
                spawnPos.field_1352, spawnPos.field_1351 + 0.3, spawnPos.field_1350,
                20, 0.5, 0.3, 0.5, 0.08
            );
            world.method_14199(
                class_2398.field_22246,
                spawnPos.field_1352, spawnPos.field_1351 + 0.2, spawnPos.field_1350,
                15, 0.4, 0.2, 0.4, 0.06
            );
            world.method_14199(
                class_2398.field_17909,
                spawnPos.field_1352, spawnPos.field_1351 + 1.0, spawnPos.field_1350,
                1, 0, 0, 0, 0
            );
            
            StrangerThingsMod.LOGGER.info("[RiftSpawnManager] Demogorgon emerged at {}", riftPos);
        }
        
        /**
         * Random horizontal unit vector.
         */
        private class_243 randomLaunchDirection() {
            // Unit length, because cos² + sin² = 1, with no vertical part. Callers scale it
            // directly by horizontalSpeed.
            double angle = world.method_8409().method_43058() * Math.PI * 2;
            return new class_243(Math.cos(angle), 0, Math.sin(angle));
        }
    }
    
    /**
     * Wall rift spawn sequence - reuses the tick logic of RiftSpawnSequence
     * but with wall-specific portal creation, particles and Demogorgon launch direction.
     */
    private static class WallRiftSpawnSequence extends RiftSpawnSequence {
        final class_2350 facing;
        
        WallRiftSpawnSequence(class_3218 world, class_2338 wallPos, 
                              class_2350 facing, 
                              class_3222 target) {
            // The three-argument public entry point has no withEmergence flag, so wall rifts
            // always end with a spawn.
            super(world, wallPos, target, true); // Always with emergence for wall rifts
            this.facing = facing;
        }
        
        @Override
        void tickGathering() {
            double progress = ticksInPhase / (double) GATHERING_TICKS;
            double centerX = riftPos.method_10263() + 0.5;
            // Offsets in this class come from rightDir's two horizontal components plus a vertical
            // sin term. So the gathering circle lies in the rift's vertical plane instead of on
            // the floor.
            double centerY = riftPos.method_10264() + 1.5; // Wall rifts are at eye level
            double centerZ = riftPos.method_10260() + 0.5;
            
            // Portal particles converging toward center (same pattern as floor)
            int particleCount = (int)(3 + progress * 8);
            for (int i = 0; i < particleCount; i++) {
                double angle = world.method_8409().method_43058() * Math.PI * 2;
                double radius = 2.0 + (1.0 - progress) * 3.0;
                
                // Particles converge on the wall surface
                class_2350 rightDir = facing.method_10170();
                double hOffset = Math.cos(angle) * radius;
                double vOffset = Math.sin(angle) * radius;
                
                // rightDir contributes only its method_10148() and method_10165() components. The
                // cos term spreads particles sideways along the wall, and the sin term spreads
                // them up and down.
                double px = centerX + rightDir.method_10148() * hOffset;
                double py = centerY + vOffset;
                double pz = centerZ + rightDir.method_10165() * hOffset;
                
                world.method_14199(
                    class_2398.field_23190,
                    px, py, pz,
                    1, 0.1, 0.1, 0.1, 0.02
                );
                
                if (world.method_8409().method_43057() < 0.3f) {
                    world.method_14199(
                        class_2398.field_23114,
                        px, py, pz,
                        1, 0.05, 0.05, 0.05, 0.01
                    );
                }
            }
            
            // Portal energy building
            if (world.method_8409().method_43057() < 0.2f + progress * 0.3f) {
                class_2350 wallDir = facing.method_10153();
                // The 0.3 offset along wallDir shifts the crack particles off the rift center
                // before the random ±1 spread is applied.
                double crackX = centerX + wallDir.method_10148() * 0.3 + (world.method_8409().method_43058() - 0.5) * 2;
                double crackY = centerY + (world.method_8409().method_43058() - 0.5) * 2;
                double crackZ = centerZ + wallDir.method_10165() * 0.3 + (world.method_8409().method_43058() - 0.5) * 2;
                world.method_14199(
                    class_2398.field_11251,
                    crackX, crackY, crackZ,
                    2, 0.1, 0.1, 0.1, 0.01
                );
            }
            
            if (ticksInPhase == 1) {
                world.method_8396(null, riftPos, class_3417.field_14669, 
                    class_3419.field_15251, 0.5f, 0.5f);
            }
            if (ticksInPhase == 17) {
                world.method_8396(null, riftPos, class_3417.field_38068, 
                    class_3419.field_15251, 1.0f, 0.6f);
            }
        }
        
        @Override
        void tickOpening() {
            if (!portalCreated) {
                // Use wall portal creation instead of floor
                portalCreated = ImmersivePortalsCompat.createAnimatedWallPortal(
                    world, riftPos, 3.0, 3.0, facing, null
                );
                
                if (!portalCreated) {
                    StrangerThingsMod.LOGGER.warn(
                        "[RiftSpawnManager] Wall rift already exists or creation failed at {} - aborting",
                        riftPos
                    );
                    abortSequence = true;
                    return;
                }
                
                TunnelGrowthManager.getServerState(world.method_8503()).onRiftPlaced(world, riftPos);
            }
            
            double progress = ticksInPhase / (double) OPENING_TICKS;
            
            if (ticksInPhase % 5 == 0 && progress > 0.3) {
                spawnWallOpeningBurstParticles(progress);
            }
        }
        
        @Override
        void tickStabilizing() {
            double centerX = riftPos.method_10263() + 0.5;
            double centerY = riftPos.method_10264() + 1.5; // Eye level for wall rift
            double centerZ = riftPos.method_10260() + 0.5;
            
            if (ticksInPhase == 1) {
                world.method_14199(
                    class_2398.field_17909,
                    centerX, centerY, centerZ,
                    1, 0, 0, 0, 0
                );
                world.method_14199(
                    class_2398.field_23190,
                    centerX, centerY, centerZ,
                    40, 1.5, 1.5, 1.5, 0.15 // Spherical burst for 3x3
                );
                world.method_8396(null, riftPos, class_3417.field_38830, 
                    class_3419.field_15251, 0.8f, 0.4f);
            }
            
            if (ticksInPhase % 3 == 0) {
                class_2350 rightDir = facing.method_10170();
                double angle = world.method_8409().method_43058() * Math.PI * 2;
                double radius = 1.2 + world.method_8409().method_43058() * 0.5;
                // The same in-plane circle as gathering: a radius of 1.2–1.7 around the eye-level
                // center.
                double px = centerX + rightDir.method_10148() * Math.cos(angle) * radius;
                double py = centerY + Math.sin(angle) * radius;
                double pz = centerZ + rightDir.method_10165() * Math.cos(angle) * radius;
                
                world.method_14199(
                    class_2398.field_22246,
                    px, py, pz,
                    2, 0.1, 0.1, 0.1, 0.02
                );
            }
        }
        
        @Override
        void tickEmerging() {
            double centerX = riftPos.method_10263() + 0.5;
            // Eruption particles sit at +0.5, between the floor-level spawn point (+0.1) and the
            // eye-level effects (+1.5).
            double centerY = riftPos.method_10264() + 0.5;
            double centerZ = riftPos.method_10260() + 0.5;
            
            if (ticksInPhase == 1) {
                world.method_8396(null, riftPos, class_3417.field_38075, 
                    class_3419.field_15251, 1.5f, 0.5f);
                
                // Spray particles in front of wall
                for (int i = 0; i < 20; i++) {
                    class_2350 rightDir = facing.method_10170();
                    // The ±1.5 spread in both directions fills a 3×3 square, matching the 3.0 ×
                    // 3.0 wall portal.
                    double hOffset = (world.method_8409().method_43058() - 0.5) * 3;
                    double vOffset = (world.method_8409().method_43058() - 0.5) * 3;
                    world.method_14199(
                        class_2398.field_17430,
                        centerX + rightDir.method_10148() * hOffset,
                        centerY + vOffset,
                        centerZ + rightDir.method_10165() * hOffset,
                        1, 0.1, 0.2, 0.1, 0.05
                    );
                }
            }
        }
        
        @Override
        void spawnDemogorgon() {
            DemogorgonEntity demogorgon = ModEntities.DEMOGORGON.method_5883(world);
            if (demogorgon == null) {
                StrangerThingsMod.LOGGER.error("[RiftSpawnManager] Failed to create Demogorgon at {}", riftPos);
                return;
            }
            
            // Spawn half a block in front of the wall
            class_243 spawnPos = new class_243(
                riftPos.method_10263() + 0.5 + facing.method_10148() * 0.5,
                riftPos.method_10264() + 0.1,
                riftPos.method_10260() + 0.5 + facing.method_10165() * 0.5
            );
            
            // The spawn is at floor height (+0.1), not at the +1.5 eye level used for effects. The
            // half-block offset along facing keeps the entity out of the wall block.
            demogorgon.method_5808(
                spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 
                world.method_8409().method_43057() * 360f, 0f
            );
            
            if (target != null && target.method_5805()) {
                demogorgon.method_5980(target);
            }
            
            demogorgon.setCanCallReinforcements(false);
            demogorgon.setAnimationPhase(DemogorgonEntity.AnimationPhase.LEAPING);
            demogorgon.setLeaping(true);
            
            // Launch toward player or in facing direction if no target
            class_243 launchDir;
            if (target != null && target.method_5805()) {
                launchDir = target.method_19538().method_1020(spawnPos);
                launchDir = new class_243(launchDir.field_1352, 0, launchDir.field_1350);
                if (launchDir.method_1027() > 0.0001) {
                    launchDir = launchDir.method_1029();
                } else {
                    // If facing's method_10148() and method_10165() are both 0, this fallback is a
                    // zero vector. The leap is then purely vertical and the yaw comes from a zero
                    // direction.
                    launchDir = new class_243(facing.method_10148(), 0, facing.method_10165());
                }
            } else {
                launchDir = new class_243(facing.method_10148(), 0, facing.method_10165());
            }
            
            double horizontalSpeed = EMERGE_HORIZONTAL_SPEED * (0.9 + world.method_8409().method_43058() * 0.2);
            // Half of 0.85, which gives 0.425, for a flatter leap out of the wall.
            demogorgon.method_18800(
                launchDir.field_1352 * horizontalSpeed,
                EMERGE_VERTICAL_SPEED * 0.5, // Lower vertical for wall spawns
                launchDir.field_1350 * horizontalSpeed
            );
            demogorgon.field_6037 = true;
            
            float yaw = (float) (class_3532.method_15349(launchDir.field_1350, launchDir.field_1352) * (180 / Math.PI)) - 90;
            demogorgon.method_36456(yaw);
            demogorgon.field_6283 = yaw;
            
            world.method_8649(demogorgon);
            demogorgon.method_51850(60);
            demogorgon.triggerAnim("leap_controller", "leap");
            
            world.method_43128(null, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 
                ModSounds.DEMOGORGON_SCREAM, class_3419.field_15251, 2.5f, 0.85f);
            
            world.method_14199(
                class_2398.field_23190,
                spawnPos.field_1352, spawnPos.field_1351 + 0.5, spawnPos.field_1350,
                50, 0.8, 0.5, 0.8, 0.12
            );
            world.method_14199(
                class_2398.field_11251,
                spawnPos.field_1352, spawnPos.field_1351 + 0.3, spawnPos.field_1350,
                20, 0.5, 0.5, 0.5, 0.08
            );
            world.method_14199(
                class_2398.field_22246,
                spawnPos.field_1352, spawnPos.field_1351 + 0.2, spawnPos.field_1350,
                15, 0.4, 0.3, 0.4, 0.06
            );
            world.method_14199(
                class_2398.field_17909,
                spawnPos.field_1352, spawnPos.field_1351 + 1.0, spawnPos.field_1350,
                1, 0, 0, 0, 0
            );
            
            StrangerThingsMod.LOGGER.info("[RiftSpawnManager] Demogorgon emerged from wall rift at {} facing {}", 
                riftPos, facing);
        }
        
        private void spawnWallOpeningBurstParticles(double progress) {
            double centerX = riftPos.method_10263() + 0.5;
            double centerY = riftPos.method_10264() + 1.5;
            double centerZ = riftPos.method_10260() + 0.5;
            double radius = 1.5 * progress;
            
            class_2350 rightDir = facing.method_10170();
            for (int i = 0; i < 4; i++) {
                double angle = world.method_8409().method_43058() * Math.PI * 2;
                // The same plane mapping as the wall gathering, with a radius of 1.5 × progress
                // (about 0.54 to 1.5 blocks).
                double px = centerX + rightDir.method_10148() * Math.cos(angle) * radius;
                double py = centerY + Math.sin(angle) * radius;
                double pz = centerZ + rightDir.method_10165() * Math.cos(angle) * radius;
                
                world.method_14199(
                    class_2398.field_11208,
                    px, py, pz,
                    2, 0.05, 0.05, 0.05, 0.01
                );
            }
        }
    }
}
