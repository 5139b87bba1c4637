package org.lorderia.strangerthings.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Renders the Upside Down transformation scan effect.
 * A thin, glowing red ring expands to the maximum radius.
 * Red particles scan the ground and dark particles accompany the corruption.
 * 
 * TIMELINE:
 * 1. SCAN phase (scanDuration ticks): Red ring expands
 * 2. CORRUPT delay: Wait a few seconds so player can see
 * 3. TRANSFORM phase (transformDuration ticks): Terrain corrupts
 */
@Environment(EnvType.CLIENT)
public class UpsideDownScanRenderer {
    
    // Scan animation phases
    @Environment(EnvType.CLIENT)
    public enum Phase {
        INACTIVE,
        SCANNING,        // Red ring expands
        WAITING,         // Delay before corruption
        CORRUPTING,      // Terrain corruption
        COMPLETE         // Animation complete
    }
    
    // Current state
    private static Phase currentPhase = Phase.INACTIVE;
    private static Phase lastPhase = Phase.INACTIVE;
    private static long startTick = 0;
    private static double centerX, centerY, centerZ;
    private static int maxRadius = 25;
    private static int scanDurationTicks = 120;      // Scan speed
    private static int transformDurationTicks = 40;  // 2 seconds = 40 ticks
    
    // Delay between the end of the scan and the corruption
    private static int corruptionDelayTicks = 200;   // 10 secondes = 200 ticks pour voir la 3D avant la 4D
    
    // Ring color (red)
    private static final float RING_R = 1.0f;
    private static final float RING_G = 0.2f;
    private static final float RING_B = 0.2f;
    
    // Particle colors
    private static final int SCAN_PARTICLE_COLOR = 0xFF3333;     // Red
    private static final int CORRUPT_PARTICLE_COLOR = 0x6622AA;  // Dark purple
    private static final Vector3f SCAN_PARTICLE_COLOR_VEC = rgb(SCAN_PARTICLE_COLOR);
    private static final Vector3f CORRUPT_PARTICLE_COLOR_VEC = rgb(CORRUPT_PARTICLE_COLOR);
    private static final Vector3f DARK_PARTICLE_COLOR_VEC = rgb(0x222222);
    
    // Particle tracking
    private static final Random random = new Random();
    private static final List<class_2338> scannedBlocks = new ArrayList<>();
    private static float lastScanRadius = 0;
    
    /**
     * Start the scan animation.
     */
    public static void start(double x, double y, double z, int radius, int scanDuration, int transformDuration) {
        // Resets all per-run state so a restart mid-animation begins a fresh timeline. startTick
        // comes from getWorldTime(), which is 0 when client.field_1687 is null.
        centerX = x;
        centerY = y;
        centerZ = z;
        maxRadius = radius;
        scanDurationTicks = scanDuration;
        transformDurationTicks = transformDuration;
        currentPhase = Phase.SCANNING;
        startTick = getWorldTime();
        scannedBlocks.clear();
        lastScanRadius = 0;
        // Sets lastRebuiltRadius back to -1 so triggerChunkRebuilds fires again from radius 0 on
        // the new run.
        resetChunkRebuild();
        
        StrangerThingsMod.LOGGER.info("UpsideDownScanRenderer: Started scan at ({}, {}, {})", x, y, z);
    }
    
    /**
     * Stop and reset the animation.
     */
    public static void stop() {
        // Also reached from updatePhase once the timeline ends, so the COMPLETE phase is
        // overwritten with INACTIVE within the same call.
        currentPhase = Phase.INACTIVE;
        scannedBlocks.clear();
        lastScanRadius = 0;
        resetChunkRebuild();
        StrangerThingsMod.LOGGER.info("UpsideDownScanRenderer: Stopped");
    }

    /**
     * Check if animation is active.
     */
    public static boolean isActive() {
        return currentPhase != Phase.INACTIVE;
    }
    
    /**
     * Get current phase.
     */
    public static Phase getCurrentPhase() {
        return currentPhase;
    }

    // Static override that forces the corruption state regardless of phase
    private static boolean forceCorruption = false;

    /**
     * Check if the corruption/transformation overlay should be active.
     * TRUE during CORRUPTING phase only (after the delay), or when forced.
     */
    public static boolean isCorruptionOverlayActive() {
        // The override wins over the phase, so the overlay stays on even while INACTIVE.
        if (forceCorruption) return true;
        boolean isActive = currentPhase == Phase.CORRUPTING;
        return isActive; 
    }
    
    /**
     * Check if textures should be swapped to Upside Down textures.
     * TRUE during the CORRUPTING phase, or when forced.
     */
    public static boolean shouldSwapTextures() {
        if (forceCorruption) return true;
        return isCorruptionOverlayActive();
    }
    
    /**
     * Check if in the waiting phase (before corruption starts).
     */
    public static boolean isWaiting() {
        return currentPhase == Phase.WAITING;
    }
    
    // Width of the scan band behind the ring, in blocks
    private static final double BAND_WIDTH = 3.0;
    
    /**
     * Check if a block position is within the current scan band.
     */
    public static boolean isBlockWithinScan(double blockX, double blockY, double blockZ) {
        if (currentPhase != Phase.SCANNING) {
            return false;
        }
        
        // Only horizontal distance is tested and blockY plays no part. Example: maxRadius 25, scan
        // 120 ticks, elapsed 60 gives radius 12.5, so the band is distances 9.5 to 12.5.
        long elapsed = getWorldTime() - startTick;
        // Clamping at 1 keeps the radius from passing maxRadius.
        float progress = Math.min(1.0f, (float) elapsed / scanDurationTicks);
        float currentRadius = progress * maxRadius;
        
        double dx = blockX - centerX;
        double dz = blockZ - centerZ;
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        
        // Apply material ONLY at the current ring band (3 block width)
        return horizontalDist <= currentRadius && horizontalDist >= (currentRadius - BAND_WIDTH);
    }
    
    /**
     * Get the scan intensity for a block position (0-1).
     * Returns 1.0 when scan line is directly ON the block, fading as it passes.
     * Uses the same band calculation as isBlockWithinScan().
     */
    public static float getScanIntensity(double blockX, double blockY, double blockZ) {
        if (currentPhase != Phase.SCANNING) {
            return 0.0f;
        }
        
        long elapsed = getWorldTime() - startTick;
        float progress = Math.min(1.0f, (float) elapsed / scanDurationTicks);
        float currentRadius = progress * maxRadius;
        
        double dx = blockX - centerX;
        double dz = blockZ - centerZ;
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        
        // Only apply at the leading edge (scan line)
        if (horizontalDist > currentRadius) {
            return 0.0f;
        }
        
        // Fade based on distance from scan line
        // Full intensity at the line, fades over BAND_WIDTH blocks
        double distFromEdge = currentRadius - horizontalDist;
        if (distFromEdge > BAND_WIDTH) {
            return 0.0f;
        }
        
        return (float)(1.0 - (distFromEdge / BAND_WIDTH));
    }
    
    /**
     * Check if currently scanning (particles are spawning).
     */
    public static boolean isScanning() {
        return currentPhase == Phase.SCANNING;
    }
    
    /**
     * Get current scan radius with tick interpolation for smooth animation.
     */
    public static float getCurrentScanRadius(float partialTicks) {
        // Outside SCANNING the full radius is reported, so callers see the final size during
        // WAITING and CORRUPTING.
        if (currentPhase != Phase.SCANNING) {
            return maxRadius;
        }
        
        class_310 client = class_310.method_1551();
        // With no field_1687 the radius collapses to 0 rather than using a stale time.
        if (client.field_1687 == null) return 0;
        
        long elapsed = getWorldTime() - startTick;
        // Added partialTicks for smooth interpolation
        float smoothElapsed = elapsed + partialTicks;
        float progress = Math.min(1.0f, smoothElapsed / scanDurationTicks);
        
        return progress * maxRadius;
    }
    
    private static long getWorldTime() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            return client.field_1687.method_8510();
        }
        return 0;
    }

    /**
     * Tick the animation - call from client tick event.
     */
    public static void tick() {
        // Phases are derived from elapsed time, not from counting calls, so skipped ticks never
        // stretch the timeline.
        if (currentPhase == Phase.INACTIVE) return;
        
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) return;
        
        long elapsed = getWorldTime() - startTick;
        
        // Update phase based on timeline
        updatePhase(elapsed);
        
        // Spawn particles based on phase
        if (currentPhase == Phase.SCANNING) {
            spawnScanParticles(client, elapsed);
        } else if (currentPhase == Phase.CORRUPTING) {
            spawnCorruptionParticles(client, elapsed);
        }
        // WAITING phase: no particles (calm before storm)
    }
    
    /**
     * Update current phase based on elapsed time.
     * Triggers a chunk rebuild whenever the phase changes.
     */
    private static void updatePhase(long elapsed) {
        Phase previousPhase = currentPhase;
        
        // Default timeline: SCANNING for ticks 0-119, WAITING for 120-319, CORRUPTING for 320-359,
        // and COMPLETE from 360.
        if (elapsed < scanDurationTicks) {
            currentPhase = Phase.SCANNING;
        } else if (elapsed < scanDurationTicks + corruptionDelayTicks) {
            currentPhase = Phase.WAITING;
        } else if (elapsed < scanDurationTicks + corruptionDelayTicks + transformDurationTicks) {
            currentPhase = Phase.CORRUPTING;
        } else {
            // The stop() call leaves currentPhase INACTIVE, and that is the value compared below.
            currentPhase = Phase.COMPLETE;
            stop();
        }
        
        // On any phase change, force a chunk rebuild so the new state is rendered
        if (previousPhase != currentPhase) {
            long waitingEndsAt = scanDurationTicks + corruptionDelayTicks;
            StrangerThingsMod.LOGGER.info(
                "UpsideDownScanRenderer: Phase changed {} -> {} (elapsed={}, scanEnd={}, waitingEnd={}, corruptEnd={})",
                previousPhase,
                currentPhase,
                elapsed,
                scanDurationTicks,
                waitingEndsAt,
                waitingEndsAt + transformDurationTicks
            );
            // Runs on every transition, including the final one to INACTIVE, so textures switch
            // back when the animation ends.
            forceChunkRebuild();
        }
    }

    /**
     * Forces a rebuild of chunks in the affected area.
     */
    private static void forceChunkRebuild() {
        class_310 client = class_310.method_1551();
        if (client.field_1769 != null && client.field_1687 != null) {
            // Rebuild the full world height around the scan area
            int blockRadius = maxRadius + 16; // Cover beyond the edge
            int minX = (int) centerX - blockRadius;
            int minY = client.field_1687.method_31607();
            int minZ = (int) centerZ - blockRadius;
            int maxX = (int) centerX + blockRadius;
            int maxY = client.field_1687.method_31600() - 1;
            int maxZ = (int) centerZ + blockRadius;
            
            client.field_1769.method_18146(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }
    
    /**
     * Spawn scanning particles - red particles following the scan radius.
     */
    private static void spawnScanParticles(class_310 client, long elapsed) {
        float progress = Math.min(1.0f, (float) elapsed / scanDurationTicks);
        float currentRadius = progress * maxRadius;
        
        // 30 ring particles are spawned per tick at random angles on the current radius.
        int particleCount = 30;
        
        // Spawn ring of particles at current scan boundary
        for (int i = 0; i < particleCount; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            double px = centerX + Math.cos(angle) * currentRadius;
            double pz = centerZ + Math.sin(angle) * currentRadius;
            // Particles are spread 2 blocks above and below centerY.
            double py = centerY + (random.nextDouble() - 0.5) * 4;
            
            float size = 0.8f + random.nextFloat() * 0.4f; // 0.8 - 1.2
            class_2390 dust = new class_2390(SCAN_PARTICLE_COLOR_VEC, size);
            client.field_1713.method_3056(dust, px, py, pz,
                0, 0.05, 0);
        }
        
        // Spawn particles inside the scanned area
        if (currentRadius > 2) {
            for (int i = 0; i < 10; i++) {
                 double r = random.nextDouble() * currentRadius;
                 double angle = random.nextDouble() * Math.PI * 2;
                 double px = centerX + Math.cos(angle) * r;
                 double pz = centerZ + Math.sin(angle) * r;
                 double py = centerY - 1 + random.nextDouble() * 2;
                 
                 float size = 0.4f + random.nextFloat() * 0.3f; // 0.4 - 0.7
                 class_2390 dust = new class_2390(SCAN_PARTICLE_COLOR_VEC, size);
                 client.field_1713.method_3056(dust, px, py, pz, 0, 0.1, 0);
            }
        }
    }

    public static void setForceCorruption(boolean enabled) {
        // Rebuilds only on an actual change, so repeated calls with the same value do nothing.
        if (forceCorruption != enabled) {
            forceCorruption = enabled;
            forceChunkRebuild(); // Force update when changing state
            StrangerThingsMod.LOGGER.info("UpsideDownScanRenderer: Force corruption set to " + enabled);
        }
    }
    
    /**
     * Spawn corruption particles - chaotic dark particles.
     */
    private static void spawnCorruptionParticles(class_310 client, long elapsed) {
        // Example with defaults: elapsed 340 gives (340 - 120 - 200) / 40 = 0.5, so particleCount
        // is (int)(50 * 0.75) = 37.
        float transformProgress = (float)(elapsed - scanDurationTicks - corruptionDelayTicks) / transformDurationTicks;
        transformProgress = Math.min(1.0f, transformProgress);
        
        // Fewer particles as transformation progresses (50 down to 25)
        int particleCount = (int)(50 * (1 - transformProgress * 0.5f));
        
        // Spawn dark particles throughout the affected area
        for (int i = 0; i < particleCount; i++) {
            double r = random.nextDouble() * maxRadius;
            double angle = random.nextDouble() * Math.PI * 2;
            double px = centerX + Math.cos(angle) * r;
            double pz = centerZ + Math.sin(angle) * r;
            double py = centerY - 1 + random.nextDouble() * 3;
            
            float size = 0.6f + random.nextFloat() * 0.8f; // 0.6 - 1.4
            class_2390 dust = new class_2390(CORRUPT_PARTICLE_COLOR_VEC, size);
            
            client.field_1713.method_3056(dust, px, py, pz,
                (random.nextDouble() - 0.5) * 0.05,
                0.08 + random.nextDouble() * 0.05,
                (random.nextDouble() - 0.5) * 0.05
            );
        }
        
        // Dark wisps sinking
        for (int i = 0; i < 15; i++) {
            // A fixed 15 wisps per tick with a downward velocity of 0.02, independent of progress.
            double r = random.nextDouble() * maxRadius;
            double angle = random.nextDouble() * Math.PI * 2;
            double px = centerX + Math.cos(angle) * r;
            double pz = centerZ + Math.sin(angle) * r;
            double py = centerY + random.nextDouble() * 2;
            
            float size = 1.0f + random.nextFloat() * 1.5f; // 1.0 - 2.5
            class_2390 dust = new class_2390(DARK_PARTICLE_COLOR_VEC, size);
            
            client.field_1713.method_3056(dust, px, py, pz,
                0,
                -0.02,
                0
            );
        }
    }
    
    private static Vector3f rgb(int color) {
        // Example: 0xFF3333 gives (255, 51, 51) / 255, which is (1.0, 0.2, 0.2).
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;
        return new Vector3f(r, g, b);
    }
    /**
     * Register the render event.
     */
    public static void registerRenderEvent() {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(context -> {
            if (!isActive()) return;
            
            // Render during SCANNING and WAITING phases
            if (currentPhase == Phase.SCANNING || isWaiting()) {
                renderScanRing(context);
            }
        });
        
        StrangerThingsMod.LOGGER.info("Registered UpsideDownScanRenderer render event");
    }
    
    /**
     * Render the expanding scan ring.
     */
    private static void renderScanRing(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;
        
        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        
        // Defensive null-checks to avoid NPEs when underlying rendering state isn't ready
        if (matrices == null) {
            return;
        }
        if (consumers == null) {
            return;
        }
        
        class_243 cameraPos = context.camera().method_19326();
        
        long worldTime = client.field_1687.method_8510();
        long elapsedTicks = worldTime - startTick;
        
        // Partial tick is not applied
        float tickDelta = 0;
        
        // Calculate current animation progress
        double elapsedSeconds = (elapsedTicks + tickDelta) / 20.0;
        // 20 ticks per second, so the default 120-tick scan is 6 seconds.
        double scanDurationSeconds = scanDurationTicks / 20.0;
        
        float progress;
        float fadeAlpha = 1.0f;
        
        if (isWaiting()) {
            // During WAITING phase, show full radius but fade out
            progress = 1.0f;
            
            // Calculate fade - ring fades quickly (1.5 seconds)
            double waitingElapsed = elapsedSeconds - scanDurationSeconds;
            if (waitingElapsed < 0) waitingElapsed = 0;
            float fadeDuration = 1.5f; // Fade out in 1.5 seconds
            if (waitingElapsed >= fadeDuration) {
                return; // Completely faded - don't render
            }
            fadeAlpha = 1.0f - (float)(waitingElapsed / fadeDuration);
        } else {
            // During SCANNING phase, animate expansion normally
            progress = (float) Math.min(1.0, elapsedSeconds / scanDurationSeconds);
        }
        
        float currentRadius = progress * maxRadius;
        
        // Animation time for glow effect
        float glowPhase = (float) Math.sin(elapsedSeconds * 6.0);
        // sin(t * 6) has a period of about 1.05 s, so baseAlpha pulses between 0.6 and 1.0 before
        // the fade is applied.
        float baseAlpha = 0.8f + 0.2f * glowPhase;
        baseAlpha *= fadeAlpha;
        
        // Get buffer - use LINES layer
        class_4588 lineConsumer = consumers.getBuffer(class_1921.method_23594());
        
        matrices.method_22903();
        // Shifting by the negative camera position lets the vertices below use world coordinates
        // directly.
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);
        
        Matrix4f posMatrix = matrices.method_23760().method_23761();
        
        // VERTICAL RANGE OF LINES
        int baseY = (int) Math.floor(centerY) - 5;     // Base circle (underground sync)
        // The band is 51 horizontal rings, one per block from 5 below to 45 above centerY.
        int topY = (int) Math.floor(centerY) + 45;    // Top circle (45 blocks up)
        
        // Draw horizontal ring at each Y level within the range
        int radiusInt = (int) Math.ceil(currentRadius);
        for (int y = baseY; y <= topY; y++) {
            // Fade out rings further from center height
            float distFromCenter = Math.abs(y - (float)centerY);
            // The fade floors at 0.2. For example, 15 blocks from centerY gives 0.5, and 30 or
            // more blocks gives 0.2.
            float heightFade = Math.max(0.2f, 1.0f - distFromCenter / 30.0f);
            float ringAlpha = baseAlpha * heightFade * 0.9f;
            
            // Draw the ring at this height
            drawBlockAlignedRing(posMatrix, lineConsumer, (float) centerX, y, (float) centerZ, currentRadius, ringAlpha);
        }
        
        // VERTICAL PILLAR LINES
        // Connect top and bottom rings with vertical lines
        // Scale line count based on radius for consistency
        float circumference = (float) (2 * Math.PI * currentRadius);
        // Roughly one pillar per block of circumference. Radius 25 gives 157 lines, and small
        // radii never drop below 8.
        int verticalLineCount = Math.max(8, (int) circumference); // One line per block edge at least
        for (int i = 0; i < verticalLineCount; i++) {
            double angle = (double) i / verticalLineCount * Math.PI * 2;
            float x = (float) (centerX + Math.cos(angle) * currentRadius);
            float z = (float) (centerZ + Math.sin(angle) * currentRadius);
            
            // Draw vertical line from baseY to topY
            drawVerticalLine(posMatrix, lineConsumer, x, baseY, z, topY - baseY, baseAlpha * 0.8f);
        }
        
        // This pops the push made before drawing, leaving the shared matrix stack balanced.
        matrices.method_22909();
        
        // TRIGGER CHUNK REBUILDS ALONG THE VERTICAL RANGE
        // Force update the block state for the entire vertical range of the animation
        if (!isWaiting()) {
            triggerChunkRebuilds(client, currentRadius);
        }
    }
    
    /**
     * Draw a horizontal ring at a specific Y level.
     */
    private static void drawBlockAlignedRing(Matrix4f posMatrix, class_4588 consumer,
                                              float cx, float cy, float cz, float radius, float alpha) {
        // Segment count scales with radius: radius 25 gives 100, and radii under 8 use 32.
        int segments = Math.max(32, (int)(radius * 4)); // More segments for smoother circles
        
        for (int i = 0; i < segments; i++) {
            double angle1 = (double) i / segments * Math.PI * 2;
            double angle2 = (double) (i + 1) / segments * Math.PI * 2;
            
            float x1 = cx + (float) (Math.cos(angle1) * radius);
            float z1 = cz + (float) (Math.sin(angle1) * radius);
            float x2 = cx + (float) (Math.cos(angle2) * radius);
            float z2 = cz + (float) (Math.sin(angle2) * radius);
            
            // Calculate normal for line
            float nx = x2 - x1;
            float nz = z2 - z1;
            float len = (float) Math.sqrt(nx * nx + nz * nz);
            if (len > 0.001f) {
                nx /= len;
                nz /= len;
            }
            
            consumer.method_22918(posMatrix, x1, cy, z1)
                    .method_22915(RING_R, RING_G, RING_B, alpha)
                    .method_22914(nx, 0.0f, nz);
            consumer.method_22918(posMatrix, x2, cy, z2)
                    .method_22915(RING_R, RING_G, RING_B, alpha)
                    .method_22914(nx, 0.0f, nz);
        }
    }
    
    // Track last radius for chunk updates
    private static int lastRebuiltRadius = -1;
    
    /**
     * Trigger chunk rebuilds for block state changes along the ENTIRE vertical range.
     * The debug renderer lines are NOT affected by block visibility.
     */
    private static void triggerChunkRebuilds(class_310 client, float currentRadius) {
        // Truncation plus the guard below means at most one rebuild per whole block of growth.
        int radiusInt = (int) currentRadius;
        
        // Only trigger when the ring moves one block further
        if (radiusInt <= lastRebuiltRadius) return;
        // Stored before the null check, so a radius skipped for that reason is not retried.
        lastRebuiltRadius = radiusInt;
        
        if (client.field_1769 == null) return;
        
        // Calculate block bounds for the ring area
        int centerBlockX = (int) Math.floor(centerX);
        int centerBlockZ = (int) Math.floor(centerZ);
        int centerBlockY = (int) Math.floor(centerY);
        
        // Calculate block bounds: radius + 1 block margin for horizontal
        int minX = centerBlockX - radiusInt - 1;
        int maxX = centerBlockX + radiusInt + 1;
        int minZ = centerBlockZ - radiusInt - 1;
        int maxZ = centerBlockZ + radiusInt + 1;
        
        // VERTICAL RANGE: Ensure the whole vertical path of the animation is covered
        // Matches the ring rendering logic (centerY - 5 to centerY + 45)
        int minY = centerBlockY - 5;
        int maxY = centerBlockY + 45;
        
        client.field_1769.method_18146(minX, minY, minZ, maxX, maxY, maxZ);
    }
    
    /**
     * Reset block rebuild tracking (call on start)
     */
    private static void resetChunkRebuild() {
        lastRebuiltRadius = -1;
    }
    
    /**
     * Draw a single ring at the given Y level.
     */
    private static void drawRing(Matrix4f posMatrix, class_4588 consumer,
                                  float cx, float cy, float cz, float radius, float alpha) {
        int segments = 64;
        
        for (int i = 0; i < segments; i++) {
            double angle1 = (double) i / segments * Math.PI * 2;
            double angle2 = (double) (i + 1) / segments * Math.PI * 2;
            
            float x1 = cx + (float) (Math.cos(angle1) * radius);
            float z1 = cz + (float) (Math.sin(angle1) * radius);
            float x2 = cx + (float) (Math.cos(angle2) * radius);
            float z2 = cz + (float) (Math.sin(angle2) * radius);
            
            // Calculate normal for line
            float nx = x2 - x1;
            float nz = z2 - z1;
            float len = (float) Math.sqrt(nx * nx + nz * nz);
            if (len > 0.001f) {
                nx /= len;
                nz /= len;
            }
            
            consumer.method_22918(posMatrix, x1, cy, z1)
                    .method_22915(RING_R, RING_G, RING_B, alpha)
                    .method_22914(nx, 0.0f, nz);
            consumer.method_22918(posMatrix, x2, cy, z2)
                    .method_22915(RING_R, RING_G, RING_B, alpha)
                    .method_22914(nx, 0.0f, nz);
        }
    }
    
    /**
     * Draw a vertical line (for pillar structure).
     */
    private static void drawVerticalLine(Matrix4f posMatrix, class_4588 consumer,
                                          float x, float y1, float z, float height, float alpha) {
        // For a vertical segment the passed normal is the line's own direction, straight up.
        consumer.method_22918(posMatrix, x, y1, z)
                .method_22915(RING_R, RING_G, RING_B, alpha)
                .method_22914(0, 1, 0);
        consumer.method_22918(posMatrix, x, y1 + height, z)
                .method_22915(RING_R, RING_G, RING_B, alpha)
                .method_22914(0, 1, 0);
    }
}
