package org.lorderia.strangerthings.client.render;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2390;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.joml.Vector3f;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Renders the Mind Flayer with a particle swirl effect.
 * Animation phases:
 * 1. SWIRL - Black particles gather and swirl around player
 * 2. FORMING - Particles fly outward to form the Mind Flayer shape
 * 3. ACTIVE - Mind Flayer stays for 1-2 minutes, then disappears
 *
 * Can also spawn naturally: 1% chance every 10 seconds when in Upside Down
 */
@Environment(EnvType.CLIENT)
public class MindFlayerAtmosphereRenderer {

    @Environment(EnvType.CLIENT)
    public enum Phase {
        IDLE,
        SWIRL,      // Particles gather and swirl around player
        FORMING,    // Particles fly outward to form shape
        ACTIVE      // Mind Flayer shape visible for 1-2 minutes
    }

    private static Phase currentPhase = Phase.IDLE;
    private static long phaseStartTick = 0;
    private static boolean manuallyDismissed = false;
    private static boolean wasInUpsideDown = false;

    // Animation durations (in ticks, 20 ticks = 1 second)
    private static final int SWIRL_DURATION = 120;    // 6 seconds
    private static final int FORMING_DURATION = 160;  // 8 seconds
    private static final int MIN_ACTIVE_DURATION = 1200; // 1 minute minimum (60 sec * 20 ticks)
    private static final int MAX_ACTIVE_DURATION = 2400; // 2 minutes maximum

    // Random duration for current appearance
    private static int currentActiveDuration = 0;

    // Natural spawn configuration
    // Check every 10 seconds (200 ticks), chance to spawn
    private static final float SPAWN_CHANCE_PER_CHECK = 0.01f; // 1% per check
    private static final int SPAWN_CHECK_INTERVAL = 200; // Check every 10 seconds (200 ticks)
    private static final int SPAWN_COOLDOWN_AFTER_DISMISS = 600; // 30 seconds cooldown after dismissing
    private static long lastSpawnCheckTick = 0;
    private static long lastDismissTick = 0;

    // Configuration
    private static final double RENDER_DISTANCE = 25.0;
    private static final double Y_OFFSET = 0.0;
    private static final float SCALE = 1.0f;

    // Particle settings
    private static final int BASE_FORMING_PARTICLES_PER_TICK = 300;
    private static final int BASE_ACTIVE_PARTICLES_PER_TICK = 800;

    // Get scaled particle counts based on config
    private static int getFormingParticlesPerTick() {
        // Keeps at least one particle even at multiplier 0. Truncation means a multiplier of 0.5
        // gives 150.
        return Math.max(1, (int)(BASE_FORMING_PARTICLES_PER_TICK * StrangerThingsConfig.getParticleMultiplier()));
    }

    private static int getActiveParticlesPerTick() {
        return Math.max(1, (int)(BASE_ACTIVE_PARTICLES_PER_TICK * StrangerThingsConfig.getParticleMultiplier()));
    }

    private static final Random random = new Random();

    // Particle color - pure black
    private static final Vector3f BLACK = new Vector3f(0.0f, 0.0f, 0.0f);

    /**
     * Start the Mind Flayer summon animation.
     * Particles will swirl around player, then fly outward to form the shape.
     */
    public static void startSummonAnimation() {
        // Always restarts from SWIRL, even if an animation is already running.
        // currentActiveDuration is left alone because it is drawn again when FORMING ends.
        currentPhase = Phase.SWIRL;
        phaseStartTick = getWorldTime();
        manuallyDismissed = false;
        StrangerThingsMod.LOGGER.info("Mind Flayer summon animation starting - SWIRL phase");
    }

    /**
     * Stop the Mind Flayer atmosphere effect manually
     */
    public static void dismiss() {
        currentPhase = Phase.IDLE;
        phaseStartTick = 0;
        currentActiveDuration = 0;
        // Unlike dismissInternal, this blocks natural spawning until the player next enters the
        // Upside Down, where tick clears the flag.
        manuallyDismissed = true;
        lastDismissTick = getWorldTime(); // Start cooldown timer
        StrangerThingsMod.LOGGER.info("Mind Flayer dismissed (manual)");
    }

    /**
     * Internal dismiss - doesn't set manuallyDismissed
     */
    private static void dismissInternal() {
        // Used when the player leaves the Upside Down or ACTIVE times out. It leaves
        // manuallyDismissed unchanged, so natural spawning can resume once the 30 second cooldown
        // from lastDismissTick has passed.
        currentPhase = Phase.IDLE;
        phaseStartTick = 0;
        currentActiveDuration = 0;
        lastDismissTick = getWorldTime(); // Start cooldown timer
    }

    public static boolean isActive() {
        return currentPhase != Phase.IDLE;
    }

    public static Phase getCurrentPhase() {
        return currentPhase;
    }

    private static long getWorldTime() {
        class_310 client = class_310.method_1551();
        // Returns 0 when no world is loaded.
        if (client.field_1687 != null) {
            return client.field_1687.method_8510();
        }
        return 0;
    }

    /**
     * Called every client tick to animate particles
     */
    public static void tick() {
        class_310 client = class_310.method_1551();
        // Every particle helper below reads the player's position, so a missing world or player
        // skips the whole tick.
        if (client.field_1687 == null || client.field_1724 == null) return;

        // Check if player is in Upside Down
        boolean inUpsideDown = client.field_1687.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        long currentTick = client.field_1687.method_8510();

        // If player just left Upside Down, dismiss the Mind Flayer
        if (!inUpsideDown && wasInUpsideDown && currentPhase != Phase.IDLE) {
            dismissInternal();
            StrangerThingsMod.LOGGER.info("Mind Flayer dismissed - player left Upside Down");
        }

        // If player just entered Upside Down, reset dismissed flag and allow spawning
        if (inUpsideDown && !wasInUpsideDown) {
            manuallyDismissed = false;
            // The first spawn roll after entering comes at least 200 ticks later, not on the entry
            // tick.
            lastSpawnCheckTick = currentTick; // Reset spawn check timer
            StrangerThingsMod.LOGGER.info("Entered Upside Down - dismissed flag reset");
        }

        // Must be updated after both edge checks and before the early return, or the next tick
        // would see the same transition again.
        wasInUpsideDown = inUpsideDown;

        // Outside the Upside Down no phase advances and no particles spawn.
        if (!inUpsideDown) return;

        // Natural spawning check (every 10 seconds)
        if (currentPhase == Phase.IDLE && !manuallyDismissed) {
            // Check if cooldown has passed since last dismiss (30 seconds)
            boolean cooldownPassed = (currentTick - lastDismissTick) >= SPAWN_COOLDOWN_AFTER_DISMISS;

            // Only check for spawn if cooldown passed and interval passed
            if (cooldownPassed && (currentTick - lastSpawnCheckTick) >= SPAWN_CHECK_INTERVAL) {
                // The check timer moves only when a roll actually happens. At 1% per 200-tick
                // check, the expected wait is about 100 checks, or 20000 ticks (around 16–17
                // minutes).
                lastSpawnCheckTick = currentTick;

                // 1% chance to spawn
                if (random.nextFloat() < SPAWN_CHANCE_PER_CHECK) {
                    // The phase is now SWIRL with phaseStartTick equal to currentTick, so the
                    // switch below draws the first swirl frame on this same tick.
                    startSummonAnimation();
                    StrangerThingsMod.LOGGER.info("Mind Flayer spawning (random chance triggered)");
                }
            }
        }

        // This value is meaningless in IDLE, and the default branch ignores it.
        long phaseElapsed = currentTick - phaseStartTick;

        switch (currentPhase) {
            case SWIRL -> {
                if (phaseElapsed >= SWIRL_DURATION) {
                    // Transition to FORMING
                    currentPhase = Phase.FORMING;
                    // Each phase counts from its own start. The tick that makes a transition
                    // spawns no particles.
                    phaseStartTick = currentTick;
                    StrangerThingsMod.LOGGER.info("Mind Flayer - FORMING phase");
                } else {
                    spawnSwirlParticles(client, client.field_1687, phaseElapsed);
                }
            }
            case FORMING -> {
                if (phaseElapsed >= FORMING_DURATION) {
                    // Transition to ACTIVE with random duration
                    currentPhase = Phase.ACTIVE;
                    phaseStartTick = currentTick;
                    // Random duration between MIN and MAX
                    currentActiveDuration = MIN_ACTIVE_DURATION + random.nextInt(MAX_ACTIVE_DURATION - MIN_ACTIVE_DURATION + 1);
                    // 1200 + nextInt(1201) gives 1200..2400 ticks inclusive (60–120 s). The logged
                    // seconds are truncated by integer division, so 1739 ticks is shown as 86.
                    StrangerThingsMod.LOGGER.info("Mind Flayer - ACTIVE phase (duration: " + (currentActiveDuration / 20) + " seconds)");
                } else {
                    spawnFormingParticles(client, client.field_1687, phaseElapsed);
                }
            }
            case ACTIVE -> {
                if (phaseElapsed >= currentActiveDuration) {
                    // Vanish after random duration
                    dismissInternal();
                    StrangerThingsMod.LOGGER.info("Mind Flayer disappeared (timed out after " + (currentActiveDuration / 20) + " seconds)");
                } else {
                    spawnActiveParticles(client, client.field_1687);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Spawn particles that swirl around the player with smooth, varied movements.
     * Uses multiple swirl patterns, one per quarter of the phase.
     */
    private static void spawnSwirlParticles(class_310 client, class_638 world, long phaseElapsed) {
        double playerX = client.field_1724.method_23317();
        // All swirl patterns are centred one block above the player's feet.
        double playerY = client.field_1724.method_23318() + 1.0; // Center at waist height
        double playerZ = client.field_1724.method_23321();

        // This branch only runs while elapsed < 120, so progress stays in [0, 1). Each quarter is
        // 30 ticks, and stageProgress rescales a quarter to 0..1.
        float progress = (float) phaseElapsed / SWIRL_DURATION;
        // Angles advance 0.25 rad per tick before each pattern's own speed factor is applied.
        float time = world.method_8510() * 0.25f;

        // Mix different swirl patterns based on phase progress
        if (progress < 0.25f) {
            // Early phase: particles gather from all angles
            spawnGatheringParticles(client, playerX, playerY, playerZ, progress / 0.25f, time);
        } else if (progress < 0.5f) {
            // Mid phase: large horizontal rings
            float stageProgress = (progress - 0.25f) / 0.25f;
            spawnRingParticles(client, playerX, playerY, playerZ, stageProgress, time);
        } else if (progress < 0.75f) {
            // Later phase: spiral upward
            float stageProgress = (progress - 0.5f) / 0.25f;
            spawnSpiralParticles(client, playerX, playerY, playerZ, stageProgress, time);
        } else {
            // Final phase: converge and unwind
            float stageProgress = (progress - 0.75f) / 0.25f;
            spawnUnwindParticles(client, playerX, playerY, playerZ, stageProgress, time);
        }
    }

    /**
     * Particles gathering from all angles with dynamic trajectories
     */
    private static void spawnGatheringParticles(class_310 client, double playerX, double playerY, double playerZ,
                                                 float stageProgress, float time) {
        // Many particles start spawning, all converging
        float easedProgress = easeInQuad(stageProgress);
        // The count grows as 15·t². For example, at stageProgress 0.5 this gives (int)3.75 = 3
        // particles.
        int maxParticles = (int) (15 * easedProgress);

        for (int i = 0; i < maxParticles; i++) {
            // Varied starting angles for chaotic gathering
            float particleAngle = (i / 15.0f) * 3.1415927f * 2 + time * 0.3f;

            // Vary starting height and distance for visual interest
            float originHeight = 3.0f + (i % 5) * 3.0f;
            // Start distances cycle 30/40/50 by i % 3, and heights cycle 3..15 by i % 5.
            float startDistance = 30.0f + (i % 3) * 10.0f;
            float targetRadius = 5.0f;
            // The target height equals the start height, so flight is purely horizontal and dy is
            // always 0.
            float targetHeight = originHeight;

            // Stagger particle spawn times
            float particleBirth = (i / 15.0f) * 0.6f;
            // Particle i is born at i/15·0.6, which is at most 0.56, so the divisor never reaches
            // zero. Particle 10 is born at 0.4; at stageProgress 0.7 its flight is 0.3/0.6 = 0.5.
            float particleFlight = (stageProgress - particleBirth) / (1.0f - particleBirth);

            // Nothing is tracked between ticks. Each tick spawns fresh dust at the position its
            // flight fraction gives.
            if (particleFlight < 0 || particleFlight > 1) continue;

            // Ease the flight
            float easedFlight = easeOutQuad(particleFlight);

            // Calculate positions
            double startX = playerX + Math.cos(particleAngle) * startDistance;
            double startZ = playerZ + Math.sin(particleAngle) * startDistance;
            double startY = playerY + originHeight;

            double endX = playerX + Math.cos(particleAngle) * targetRadius;
            double endZ = playerZ + Math.sin(particleAngle) * targetRadius;
            double endY = playerY + targetHeight;

            double px = lerp(startX, endX, easedFlight);
            double py = lerp(startY, endY, easedFlight);
            double pz = lerp(startZ, endZ, easedFlight);

            // Velocity toward center
            double dx = endX - startX;
            double dy = endY - startY;
            double dz = endZ - startZ;
            // Start and end are at least 25 blocks apart (30 − 5), so dist is never zero.
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            float speed = 0.2f;
            double vx = (dx / dist) * speed;
            double vy = (dy / dist) * speed;
            double vz = (dz / dist) * speed;

            float size = 2.0f + random.nextFloat() * 1.0f;
            spawnBlackDust(client, px, py, pz, vx, vy, vz, size);
        }
    }

    /**
     * Large horizontal rings at different heights swirling around player
     */
    private static void spawnRingParticles(class_310 client, double playerX, double playerY, double playerZ,
                                            float stageProgress, float time) {
        // Rings at different heights, alternating rotation direction
        int numRings = 2 + (int) stageProgress;
        // stageProgress is below 1 in this branch, so the cast gives 0 and there are always 2
        // rings.
        int particlesPerRing = 6;

        // Rings speed up as the phase progresses
        float rotationSpeed = 1.5f + stageProgress * 0.5f;

        for (int ring = 0; ring < numRings; ring++) {
            // Each ring at different height
            float ringHeight = 3.0f + ring * 4.0f;

            // Outer radius stays constant
            float ringRadius = 5.0f;

            // Phase offset for each ring
            float ringPhaseOffset = ring * 3.1415927f / 3;
            boolean clockwise = ring % 2 == 0;
            // Rings alternate direction and are offset by π/3 from each other.
            float ringRotation = time * rotationSpeed * (clockwise ? 1 : -1) + ringPhaseOffset;

            for (int i = 0; i < particlesPerRing; i++) {
                float particleAngle = ringRotation + (i / (float)particlesPerRing) * 3.1415927f * 2;

                double px = playerX + Math.cos(particleAngle) * ringRadius;
                double py = playerY + ringHeight;
                double pz = playerZ + Math.sin(particleAngle) * ringRadius;

                // Velocity along the circle
                float velocityMult = 0.15f * rotationSpeed;
                // (−sin, cos) is the tangent of (cos, sin). The sign flip makes the velocity
                // follow the ring's direction of rotation.
                double vx = -Math.sin(particleAngle) * velocityMult * (clockwise ? 1 : -1);
                double vz = Math.cos(particleAngle) * velocityMult * (clockwise ? 1 : -1);
                double vy = 0;

                float size = 2.5f + random.nextFloat() * 1.0f;
                spawnBlackDust(client, px, py, pz, vx, vy, vz, size);
            }
        }
    }

    /**
     * Spiral motion moving upward
     */
    private static void spawnSpiralParticles(class_310 client, double playerX, double playerY, double playerZ,
                                              float stageProgress, float time) {
        // Faster swirling as the stage progresses
        float rotationSpeed = 2.0f + stageProgress * 2.0f;
        float effectiveTime = time * rotationSpeed;

        // 4 spiral arms
        int numRings = 4;
        int particlesPerRing = 8;

        for (int ring = 0; ring < numRings; ring++) {
            // Spiraling upward
            float ringHeight = 2.0f + ring * 3.5f;
            // The radius shrinks from 5 to 4.5 over the stage.
            float ringRadius = 5.0f - stageProgress * 0.5f;

            float ringPhaseOffset = ring * 3.1415927f / 4;
            boolean clockwise = ring % 2 == 0;
            float ringRotation = effectiveTime * (clockwise ? 1 : -1) + ringPhaseOffset;

            for (int i = 0; i < particlesPerRing; i++) {
                float baseAngle = (i / (float) particlesPerRing) * 3.1415927f * 2;
                float particleAngle = ringRotation + baseAngle;

                double px = playerX + Math.cos(particleAngle) * ringRadius;
                double py = playerY + ringHeight;
                double pz = playerZ + Math.sin(particleAngle) * ringRadius;

                // Add spiral motion to height
                py += Math.sin(effectiveTime * 2 + particleAngle) * (0.5f + stageProgress);

                float velocityMult = 0.2f * rotationSpeed;
                double vx = -Math.sin(particleAngle) * velocityMult * (clockwise ? 1 : -1);
                double vz = Math.cos(particleAngle) * velocityMult * (clockwise ? 1 : -1);
                double vy = 0;

                float size = 2.5f + random.nextFloat() * 1.0f;
                spawnBlackDust(client, px, py, pz, vx, vy, vz, size);
            }
        }
    }

    /**
     * Particles converge and "unwind" from swirling to the release point where the shape will form.
     */
    private static void spawnUnwindParticles(class_310 client, double playerX, double playerY, double playerZ,
                                              float stageProgress, float time) {
        // Target: 25 blocks along +Z from the player, 15 blocks up
        double targetX = playerX;
        double targetZ = playerZ + 25.0;
        double targetY = playerY + 15.0;

        float effectiveTime = time * 3.0f; // Faster swirl

        // Fewer rings converge as we approach
        int remainingOrbits = (int) (20 * (1.0f - stageProgress));
        // At stageProgress 0 this gives 20 orbiters, which is 4 rings of 5, dropping to 0 by the
        // end of the stage.
        int particlesPerRing = 5;

        // Orbiting particles that are becoming fewer
        for (int i = 0; i < remainingOrbits; i++) {
            float ringIndex = i / (float) particlesPerRing;
            // Every 5 consecutive indices share one ring, giving heights 3, 7, 11 and 15.
            float ringHeight = 3.0f + (int)ringIndex * 4.0f;

            float angle = effectiveTime + ((i % particlesPerRing) / (float)particlesPerRing) * 3.1415927f * 2;
            float radius = 5.0f;

            double px = playerX + Math.cos(angle) * radius;
            double py = playerY + ringHeight;
            double pz = playerZ + Math.sin(angle) * radius;

            float velocityMult = 0.15f;
            double vx = -Math.sin(angle) * velocityMult;
            double vz = Math.cos(angle) * velocityMult;
            double vy = 0;

            float size = 2.5f + random.nextFloat() * 1.0f;
            spawnBlackDust(client, px, py, pz, vx, vy, vz, size);
        }

        // Particles streaming toward the release point
        int streamingParticles = (int)(25 * stageProgress);

        for (int i = 0; i < streamingParticles; i++) {
            float startAngle = (i / 25.0f) * 3.1415927f * 2;
            float startHeight = 3.0f + ((i % 4) * 3.5f);
            float startRadius = 5.0f;

            double startX = playerX + Math.cos(startAngle) * startRadius;
            double startY = playerY + startHeight;
            double startZ = playerZ + Math.sin(startAngle) * startRadius;

            // Stagger flight
            float particleBirth = (i / 25.0f) * 0.7f;
            // The latest birth is 24/25·0.7 = 0.672, so the divisor stays at least 0.328.
            float particleFlight = (stageProgress - particleBirth) / (1.0f - particleBirth);

            if (particleFlight < 0 || particleFlight > 1) continue;

            float easedFlight = easeInOutCubic(particleFlight);

            // Spiral as they approach
            float spiralAngle = startAngle + particleFlight * 3.1415927f * 3;
            // The spiral radius goes from 4 to 0 as a particle arrives, so every stream ends
            // exactly on the release point.
            float spiralRadius = (1.0f - easedFlight) * 4.0f;

            // Move toward target
            double px = lerp(startX, targetX, easedFlight) + Math.cos(spiralAngle) * spiralRadius;
            double py = lerp(startY, targetY, easedFlight);
            double pz = lerp(startZ, targetZ, easedFlight) + Math.sin(spiralAngle) * spiralRadius;

            // Arc upward
            float arcHeight = 3.0f * (float) Math.sin(particleFlight * Math.PI);
            // The arc is 0 at both ends and peaks at 3 blocks at mid-flight.
            py += arcHeight;

            // Velocity toward target for momentum
            double dx = targetX - startX;
            double dy = targetY - startY;
            double dz = targetZ - startZ;
            // The target is 25 blocks along +Z and starts are within 5 blocks of the player, so dz
            // ≥ 20 and dist is never zero.
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Start slower and accelerate
            float speed = 0.15f + easedFlight * 0.1f;  // 0.15 -> 0.25
            double vx = (dx / dist) * speed;
            double vy = (dy / dist) * speed;
            double vz = (dz / dist) * speed;

            float size = 2.5f + random.nextFloat() * 1.0f;
            spawnBlackDust(client, px, py, pz, vx, vy, vz, size);
        }
    }

    // Easing functions for smoother animation
    private static float easeInQuad(float t) {
        return t * t;
    }

    private static float easeOutQuad(float t) {
        return 1 - (1 - t) * (1 - t);
    }

    /**
     * Spawn particles flying outward from player to form Mind Flayer shape
     */
    private static void spawnFormingParticles(class_310 client, class_638 world, long phaseElapsed) {
        double playerX = client.field_1724.method_23317();
        double playerY = client.field_1724.method_23318();
        double playerZ = client.field_1724.method_23321();

        // Target: RENDER_DISTANCE blocks along +Z from the player
        double targetX = playerX;
        // The shape sits along world +Z, regardless of where the player is looking.
        double targetZ = playerZ + RENDER_DISTANCE;
        double targetY = playerY + Y_OFFSET;

        float progress = (float) phaseElapsed / FORMING_DURATION;
        List<Vector3f> allPoints = MindFlayerShapeData.getAllPoints();

        // Guards nextInt(0) below, which would throw on an empty list.
        if (allPoints.isEmpty()) return;

        // Angle that turns the shape toward the player
        double toPlayerX = playerX - targetX;
        double toPlayerZ = playerZ - targetZ;
        // The target is directly along +Z, so toPlayerX is 0 and toPlayerZ is −25, and atan2
        // always gives π. The rotation therefore maps (x, z) to (−x, −z).
        double facingAngle = Math.atan2(toPlayerX, toPlayerZ);

        // Spawn particles that fly from player to target positions
        int particlesToSpawn = getFormingParticlesPerTick();
        for (int i = 0; i < particlesToSpawn; i++) {
            // Points are sampled with replacement, so one tick may repeat some points and miss
            // others.
            Vector3f point = allPoints.get(random.nextInt(allPoints.size()));

            // Apply scale
            float pxRaw = point.x * SCALE;
            float pyRaw = point.y * SCALE;
            float pzRaw = point.z * SCALE;

            // Rotate to face player
            float rotatedX = (float) (pxRaw * Math.cos(facingAngle) - pzRaw * Math.sin(facingAngle));
            float rotatedZ = (float) (pxRaw * Math.sin(facingAngle) + pzRaw * Math.cos(facingAngle));

            double finalX = targetX + rotatedX;
            double finalY = targetY + pyRaw;
            double finalZ = targetZ + rotatedZ;

            // Each particle starts from a random position near player and flies to its target
            float launchAngle = (float) (random.nextDouble() * Math.PI * 2);
            float launchRadius = 3.0f + random.nextFloat() * 3.0f;
            float launchHeight = random.nextFloat() * 8.0f;

            double startX = playerX + Math.cos(launchAngle) * launchRadius;
            double startY = playerY + launchHeight + 2.0;
            double startZ = playerZ + Math.sin(launchAngle) * launchRadius;

            // Particles launch at different times for scatter effect
            float particleLaunchTime = random.nextFloat();
            // Launch times are re-rolled every tick, so only a share of the draws spawn. At
            // progress 0.1, only launch times below 1/6 pass, which is about a sixth of the draws.
            float particleTravelProgress = progress - (particleLaunchTime * 0.6f);

            // particlesToSpawn is therefore an upper bound on the dust spawned per tick.
            if (particleTravelProgress < 0 || particleTravelProgress > 1) continue;

            // Smooth easing
            float eased = easeInOutCubic(particleTravelProgress);

            // Interpolate position
            double px = lerp(startX, finalX, eased);
            double py = lerp(startY, finalY, eased);
            double pz = lerp(startZ, finalZ, eased);

            // Add arc during flight
            float arcHeight = 5.0f * (float) Math.sin(particleTravelProgress * Math.PI);
            // The arc peaks 5 blocks above the straight path at mid-flight.
            py += arcHeight;

            // Add some turbulence to particle movement
            float turbulence = (1.0f - eased) * 1.5f;
            // The jitter is ±0.75 blocks horizontally at launch (half that vertically) and shrinks
            // to 0 on arrival.
            px += (random.nextDouble() - 0.5) * turbulence;
            py += (random.nextDouble() - 0.5) * turbulence * 0.5;
            pz += (random.nextDouble() - 0.5) * turbulence;

            // Velocity toward target
            double dx = finalX - startX;
            double dy = finalY - startY;
            double dz = finalZ - startZ;
            // Starts are within 6 blocks of the player and the target is 25 blocks along +Z, so dz
            // ≥ 19 and dist is non-zero.
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            // Speed rises from 0.1 to 0.25 along the flight.
            float speed = 0.1f + particleTravelProgress * 0.15f;
            double vx = (dx / dist) * speed;
            double vy = (dy / dist) * speed;
            double vz = (dz / dist) * speed;

            float size = 2.0f + random.nextFloat() * 2.5f;
            spawnBlackDust(client, px, py, pz, vx, vy, vz, size);
        }

        // Also spawn some particles already forming the shape
        if (progress > 0.3f) {
            float formProgress = (progress - 0.3f) / 0.7f;
            // This count is fixed and not scaled by the particle multiplier. It starts at progress
            // 0.3 and grows as 200·f²; for example, at progress 0.65, f is 0.5 and 50 particles
            // spawn.
            int formingParticles = (int)(200 * formProgress * formProgress);

            for (int i = 0; i < formingParticles; i++) {
                Vector3f point = allPoints.get(random.nextInt(allPoints.size()));
                float pxRaw = point.x * SCALE;
                float pyRaw = point.y * SCALE;
                float pzRaw = point.z * SCALE;

                float rotatedX = (float) (pxRaw * Math.cos(facingAngle) - pzRaw * Math.sin(facingAngle));
                float rotatedZ = (float) (pxRaw * Math.sin(facingAngle) + pzRaw * Math.cos(facingAngle));

                double px = targetX + rotatedX;
                double py = targetY + pyRaw;
                double pz = targetZ + rotatedZ;

                // Scatter that shrinks as the shape forms
                px += (random.nextDouble() - 0.5) * (1.0f - formProgress) * 2.0;
                // The scatter is ±1 block at formProgress 0 and tightens to an exact fit as the
                // phase ends.
                py += (random.nextDouble() - 0.5) * (1.0f - formProgress) * 2.0;
                pz += (random.nextDouble() - 0.5) * (1.0f - formProgress) * 2.0;

                float size = 2.0f + random.nextFloat() * 2.5f;
                spawnBlackDust(client, px, py, pz, 0, 0, 0, size);
            }
        }
    }

    /**
     * Spawn particles for active Mind Flayer.
     * Random shape points are drawn each tick; head and leg points get a sway offset.
     */
    private static void spawnActiveParticles(class_310 client, class_638 world) {
        double playerX = client.field_1724.method_23317();
        double playerY = client.field_1724.method_23318();
        double playerZ = client.field_1724.method_23321();

        // Center position - RENDER_DISTANCE blocks along +Z from the player
        double flayerX = playerX;
        double flayerZ = playerZ + RENDER_DISTANCE;
        double flayerY = playerY + Y_OFFSET;

        // Angle that turns the shape toward the player
        double toPlayerX = playerX - flayerX;
        double toPlayerZ = playerZ - flayerZ;
        double facingAngle = Math.atan2(toPlayerX, toPlayerZ);

        // Get all tagged points
        List<MindFlayerShapeData.TaggedPoint> allTaggedPoints = MindFlayerShapeData.getAllTaggedPoints();

        if (allTaggedPoints.isEmpty()) return;

        float time = world.method_8510();

        // Multiple sway oscillations with different frequencies for natural organic motion
        // This creates a more varied, unpredictable sway pattern with even pauses
        float headLookTime = time * 0.015f;
        // The head sways at 0.015 rad per tick, a period of about 419 ticks (roughly 21 s).
        // easeInOutSine makes it dwell at the ±2.5 block extremes.
        float headSwayX = easeInOutSine((float) Math.sin(headLookTime)) * 2.5f;
        float headSwayY = easeInOutSine((float) Math.sin(headLookTime * 0.7f + 1.2f)) * 1.2f; // Slower vertical
        float headSwayZ = easeInOutSine((float) Math.sin(headLookTime * 0.5f + 2.4f)) * 1.5f; // Additional Z movement

        // Legs sway with alternating front/back/side motion for procession-like movement
        float legSwayTime = time * 0.025f;

        // Idle animation for body (time scaled down for smooth ambient motion)
        float timeFactor = time * 0.02f;

        // Get scaled particle count
        int pointsToRender = Math.min(allTaggedPoints.size(), getActiveParticlesPerTick());

        // The loop is capped at the point count, but points are still drawn with replacement, so
        // it does not visit each point exactly once.
        for (int i = 0; i < pointsToRender; i++) {
            MindFlayerShapeData.TaggedPoint taggedPoint = allTaggedPoints.get(random.nextInt(allTaggedPoints.size()));
            Vector3f point = taggedPoint.position;

            // Apply scale
            float pxRaw = point.x * SCALE;
            float pyRaw = point.y * SCALE;
            float pzRaw = point.z * SCALE;

            // Calculate animation offsets for head and legs
            float animX = 0;
            float animY = 0;
            float animZ = 0;

            if (taggedPoint.bodyPart == MindFlayerShapeData.BodyPart.HEAD) {
                // Head sway - influence grows with normalizedPosition
                // Non-linear range (0.3-1.0) so every head point moves at least a little
                float headInfluence = 0.3f + taggedPoint.normalizedPosition * 0.7f;
                animX = headSwayX * headInfluence;
                animY = headSwayY * headInfluence;
                animZ = headSwayZ * headInfluence;
            } else if (taggedPoint.bodyPart == MindFlayerShapeData.BodyPart.LEG) {
                // Leg sway - legs move in a wave pattern, scaled by normalizedPosition
                float legInfluence = taggedPoint.normalizedPosition * 0.4f;

                // Use position-based phase so legs sway with offset from each other
                // Legs at different X/Z positions have different phases for wave effect
                float legPhase = pxRaw * 0.3f + pzRaw * 0.3f; // Phase based on horizontal position

                // Multi-directional sway for procession-like motion
                animX = (float) Math.sin(legSwayTime + legPhase) * legInfluence * 0.8f;
                animY = (float) Math.sin(legSwayTime * 0.8f + legPhase + 1.0f) * legInfluence * 0.3f; // Slight vertical bob
                animZ = (float) Math.sin(legSwayTime * 1.2f + legPhase + 2.0f) * legInfluence * 0.8f; // Front/back sway
            }
            // Torso should stay static - animX/Y/Z remain 0

            // Apply animation offset then rotate to face player
            float rotatedX = (float)((pxRaw + animX) * Math.cos(facingAngle) - (pzRaw + animZ) * Math.sin(facingAngle));
            // The sway is added before rotation, so it moves in the shape's own frame rather than
            // the world's.
            float rotatedZ = (float)((pxRaw + animX) * Math.sin(facingAngle) + (pzRaw + animZ) * Math.cos(facingAngle));

            // This ±0.1 ripple is applied to X only, after rotation.
            float turbulence = (float) Math.sin(timeFactor + pyRaw * 0.1f) * 0.1f;

            double pX = flayerX + rotatedX + turbulence;
            double pY = flayerY + pyRaw + animY;
            double pZ = flayerZ + rotatedZ;

            float size = 2.0f + random.nextFloat() * 3.0f;

            spawnBlackDust(client, pX, pY, pZ, 0, 0, 0, size);
        }
    }

    private static void spawnBlackDust(class_310 client, double x, double y, double z,
                                        double vx, double vy, double vz, float size) {
        class_2390 dust = new class_2390(BLACK, size);
        client.field_1713.method_3056(dust, x, y, z, vx, vy, vz);
    }

    private static double lerp(double a, double b, float t) {
        // t is not clamped; callers keep it in 0..1.
        return a + (b - a) * t;
    }

    private static float easeInOutCubic(float t) {
        // Both halves meet at t = 0.5 (value 0.5), and the curve maps 0 to 0 and 1 to 1.
        return t < 0.5f
            ? 4 * t * t * t
            : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
    }

    private static float easeInOutSine(float t) {
        // Maps -1 to 1 range, easing at the extremes (slows down at -1 and 1)
        // This creates pauses at the sway extremes for a more natural motion
        float normalized = (t + 1) / 2; // Convert to 0-1 range
        float eased = (float) (-(Math.cos(Math.PI * normalized) - 1) / 2);
        // Input and output both span −1..1. The endpoints and 0 are fixed points, and values near
        // ±1 are pushed toward them.
        return eased * 2 - 1; // Convert back to -1 to 1 range
    }

    /**
     * Clearing wasInUpsideDown makes the next tick inside the Upside Down count as a fresh entry.
     */
    public static void reset() {
        currentPhase = Phase.IDLE;
        phaseStartTick = 0;
        currentActiveDuration = 0;
        manuallyDismissed = false;
        wasInUpsideDown = false;
        lastSpawnCheckTick = 0;
        lastDismissTick = 0;
    }
}
