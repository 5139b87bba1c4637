package org.lorderia.strangerthings.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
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
 * Combined renderer for Mind Flayer visualization.
 * 
 * Includes:
 * - Debug line rendering via WorldRenderEvents.BEFORE_DEBUG_RENDER
 * - Particle formation using shapes from MindFlayerShapeData
 * - Demo mode: lines → fade → particles
 */
@Environment(EnvType.CLIENT)
public class MindFlayerVideoRenderer {

    @Environment(EnvType.CLIENT)
    public enum Mode {
        NONE,
        VECTOR,
        SINE,
        BEZIER,
        FORMATION,
        /**
         * Every other mode stops itself after 340 ticks.
         */
        DEMO // lines → fade → particles, never stops on its own
    }
    
    /**
     * Current phase of visualization (for fades and transitions).
     */
    @Environment(EnvType.CLIENT)
    public enum Phase {
        LINES_ONLY,           // 0-120 ticks
        LINES_WITH_PARTICLES, // 120-220 ticks (during transition)
        PARTICLES_ONLY        // 220+ ticks
    }

    private static Mode currentMode = Mode.NONE;
    private static Phase currentPhase = Phase.LINES_ONLY;
    private static long startTick = 0;
    private static double startX, startY, startZ;
    private static double endX, endY, endZ;
    private static float amplitude = 3.0f;
    private static float frequency = 0.5f;
    private static float length = 20f;

    // Timing constants
    private static final int LINES_ONLY_DURATION = 120;
    private static final int TRANSITION_DURATION = 100;
    private static final int PARTICLES_ONLY_DURATION = 120;

    private static final List<Vector3f> curvePoints = new ArrayList<>();
    private static final Random random = new Random();

    // Mind Flayer line colors
    private static final float LINE_R = 0.9f;
    private static final float LINE_G = 0.1f;
    private static final float LINE_B = 0.1f;
    private static final float LINE_A = 1.0f;

    // Near-black particle color for formation
    private static final int PARTICLE_COLOR = 0x111111;
    private static final Vector3f PARTICLE_COLOR_VEC = rgb(PARTICLE_COLOR);

    // Mind Flayer position configuration relative to the player
    // (positive Z = in front of player)
    private static final float MF_Y_OFFSET = 0f;         // Feet at ground level
    /**
     * This is applied along world +Z only, never along the player's facing direction.
     */
    private static final float MF_Z_OFFSET = 25.0f;       // Toward viewer
    private static final float MF_SCALE = 1.0f;           // Full size
    private static final float MF_SHOULDER_Y = 35.0f;     // Y where legs start from (player shoulder level)

    // Cached Mind Flayer curve points for line rendering
    private static final List<Vector3f> mindFlayerCurvePoints = new ArrayList<>();
    private static boolean curvePointsGenerated = false;

    // ===================================================================
    // Public API
    // ===================================================================

    public static void startVector(double x1, double y1, double z1, double x2, double y2, double z2) {
        currentMode = Mode.VECTOR;
        currentPhase = Phase.LINES_ONLY;
        startTick = getWorldTime();
        startX = x1; startY = y1; startZ = z1;
        endX = x2; endY = y2; endZ = z2;
        generateVectorPoints();
        StrangerThingsMod.LOGGER.info("Mind Flayer Video: Starting VECTOR visualization");
    }

    public static void startSine(double centerX, double centerY, double centerZ,
                                  float waveLength, float amp, float freq) {
        currentMode = Mode.SINE;
        currentPhase = Phase.LINES_ONLY;
        startTick = getWorldTime();
        startX = centerX; startY = centerY; startZ = centerZ;
        length = waveLength; amplitude = amp; frequency = freq;
        generateSinePoints();
        StrangerThingsMod.LOGGER.info("Mind Flayer Video: Starting SINE visualization");
    }

    public static void startBezier(double centerX, double centerY, double centerZ) {
        currentMode = Mode.BEZIER;
        currentPhase = Phase.LINES_ONLY;
        startTick = getWorldTime();
        startX = centerX; startY = centerY; startZ = centerZ;
        generateBezierPoints();
        StrangerThingsMod.LOGGER.info("Mind Flayer Video: Starting BEZIER visualization");
    }

    public static void startFormation(double centerX, double centerY, double centerZ) {
        currentMode = Mode.FORMATION;
        currentPhase = Phase.LINES_ONLY;
        startTick = getWorldTime();
        // curvePoints is left as it was here, because the FORMATION and DEMO paths never read it.
        startX = centerX; startY = centerY; startZ = centerZ;
        // Formation uses MindFlayerShapeData for particles
        // Legs animate from shoulder level using curves
        StrangerThingsMod.LOGGER.info("Mind Flayer Video: Starting FORMATION visualization");
    }
    
    /**
     * Start the full demo mode: lines → partial fade → particles.
     */
    public static void startDemo(double centerX, double centerY, double centerZ) {
        currentMode = Mode.DEMO;
        currentPhase = Phase.LINES_ONLY;
        startTick = getWorldTime();
        startX = centerX; startY = centerY; startZ = centerZ;
        // Demo uses MindFlayerShapeData for particles
        // Legs animate from shoulder level using curves
        StrangerThingsMod.LOGGER.info("Mind Flayer Video: Starting DEMO visualization");
    }

    /**
     * Unlike reset(), this also logs. Neither one clears the cached Mind Flayer curve points.
     */
    public static void stop() {
        currentMode = Mode.NONE;
        currentPhase = Phase.LINES_ONLY;
        curvePoints.clear();
        StrangerThingsMod.LOGGER.info("Mind Flayer Video: Stopped");
    }

    public static boolean isActive() {
        return currentMode != Mode.NONE;
    }

    public static Mode getCurrentMode() {
        return currentMode;
    }

    /**
     * This falls back to 0 when no world is loaded. That value becomes startTick when a mode is
     * started in that state.
     */
    private static long getWorldTime() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            return client.field_1687.method_8510();
        }
        return 0;
    }

    // ===================================================================
    // Tick - Update visualization
    // ===================================================================

    public static void tick() {
        if (currentMode == Mode.NONE) return;

        class_310 client = class_310.method_1551();
        // Without a world and a player, nothing advances, and the phase keeps its last value for
        // onRender.
        if (client.field_1687 == null || client.field_1724 == null) return;

        // If no world existed when the mode started, startTick is 0, and elapsed is the full world
        // time. That can jump straight to PARTICLES_ONLY.
        long elapsed = getWorldTime() - startTick;

        // Update phase based on elapsed time
        updatePhase(elapsed);

        // Spawn forming particles during appropriate phases (for all particle-using modes)
        if (currentPhase == Phase.LINES_WITH_PARTICLES || currentPhase == Phase.PARTICLES_ONLY) {
            if (currentMode != Mode.FORMATION && currentMode != Mode.DEMO) {
                spawnFormingParticles(client, elapsed);
            } else {
                // FORMATION and DEMO modes use MindFlayerShapeData particles
                spawnMindFlayerFormingParticles(client, elapsed);
            }
        }

        // Total duration of all phases
        int totalDuration = LINES_ONLY_DURATION + TRANSITION_DURATION + PARTICLES_ONLY_DURATION;
        
        // DEMO mode runs forever!
        if (elapsed > totalDuration && currentMode != Mode.DEMO) {
            stop();
        }
    }
    
    private static void updatePhase(long elapsed) {
        if (elapsed < LINES_ONLY_DURATION) {
            currentPhase = Phase.LINES_ONLY;
        } else if (elapsed < LINES_ONLY_DURATION + TRANSITION_DURATION) {
            currentPhase = Phase.LINES_WITH_PARTICLES;
        } else {
            currentPhase = Phase.PARTICLES_ONLY;
        }
    }

    // ===================================================================
    // Debug Line Rendering (WorldRenderEvents)
    // ===================================================================

    public static void registerRenderEvent() {
        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(MindFlayerVideoRenderer::onRender);
        StrangerThingsMod.LOGGER.info("Registered MindFlayerVideoRenderer BEFORE_DEBUG_RENDER event");
    }

    /**
     * onRender reads the phase set by the last tick() rather than recomputing it, and the alpha
     * below is derived from a fresh elapsed value.
     */
    private static void onRender(WorldRenderContext context) {
        if (!isActive()) return;
        
        // Only render lines in appropriate phases
        if (currentPhase == Phase.PARTICLES_ONLY) {
            return; // No lines in final phase, particles will form
        }
        
        renderLines(context);
    }

    private static void renderLines(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        if (matrices == null || consumers == null) return;

        class_243 cameraPos = context.camera().method_19326();

        // Calculate alpha for fading
        long elapsed = getWorldTime() - startTick;
        float lineAlpha = 1.0f;
        
        if (currentPhase == Phase.LINES_WITH_PARTICLES) {
            // Fade out lines during transition
            float transitionProgress = (elapsed - LINES_ONLY_DURATION) / (float) TRANSITION_DURATION;
            lineAlpha = 1.0f - transitionProgress;
        }

        // Get vertex consumer for lines
        class_4588 lineConsumer = consumers.getBuffer(class_1921.method_23594());

        matrices.method_22903();
        // Offsetting by the negative camera position lets all vertices below be given directly in
        // world coordinates.
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        // Render based on mode
        if (currentMode == Mode.FORMATION || currentMode == Mode.DEMO) {
            // Render actual Mind Flayer body outline
            renderMindFlayerLines(matrices, lineConsumer, client, elapsed, lineAlpha);
        } else {
            // Render simple lines for other modes (vector, sine, bezier)
            renderSimpleLines(matrices, lineConsumer, elapsed, lineAlpha);
        }

        matrices.method_22909();
    }

    private static void renderMindFlayerLines(class_4587 matrices, 
                                               class_4588 consumer, class_310 client,
                                               long elapsed, float alpha) {
        // Use the same position as particles
        double playerX = client.field_1724.method_23317();
        double playerY = client.field_1724.method_23318();
        double playerZ = client.field_1724.method_23321();
        double targetX = playerX;
        double targetY = playerY + MF_Y_OFFSET;
        // The model is placed 25 blocks along world +Z from the player. The player's facing is not
        // used, so it is not necessarily in view. These offsets must match
        // spawnMindFlayerFormingParticles so that the lines and particles line up.
        double targetZ = playerZ + MF_Z_OFFSET;
        
        Matrix4f posMatrix = matrices.method_23760().method_23761();
        
        // Animation progress over 120 ticks
        long clampedElapsed = Math.min(elapsed, 120);
        // The body outline draws over the first 120 ticks and then stays complete. The clamp keeps
        // progress at 1.0 during the fade and in DEMO, which never stops.
        float drawProgress = Math.min(1.0f, clampedElapsed / 120.0f);
        
        // Generate curve points if not done
        if (!curvePointsGenerated) {
            generateMindFlayerCurvePoints();
        }
        
        // Head line - starts first
        float headProgress = easeInOutCubic(Math.min(1.0f, drawProgress / 0.3f));
        if (headProgress > 0) {
            Vector3f headStart = new Vector3f(0, 35, 0);   // At neck
            Vector3f headMid = new Vector3f(0, 60, 5);     // Going up
            Vector3f headEnd = new Vector3f(0, 80, 10);    // At tip of head
            renderSingleBezierCurve(posMatrix, consumer, alpha, targetX, targetY, targetZ, 
                MF_SCALE, headStart, headMid, headEnd, headProgress);
        }
        
        // 5 tentacle lines
        double[] legAngles = {
            Math.toRadians(210),
            Math.toRadians(330),
            Math.toRadians(150),
            Math.toRadians(30),
            Math.toRadians(270)
        };
        
        for (int leg = 0; leg < legAngles.length; leg++) {
            // Legs start in a staggered sequence
            float legStartTime = leg * 0.15f;  // 0, 0.15, 0.30, 0.45, 0.60
            float legDuration = 0.4f;  // Each leg takes 40% of total time
            
            float rawLegProgress = Math.max(0, (drawProgress - legStartTime) / legDuration);
            float legProgress = easeInOutCubic(Math.min(1.0f, rawLegProgress));
            
            if (legProgress > 0) {
                double angle = legAngles[leg];
                float cosA = (float) Math.cos(angle);
                float sinA = (float) Math.sin(angle);
                
                // Three points defining the curve, spreading outward from shoulder
                Vector3f start = new Vector3f(cosA * 3, 35, sinA * 3);       // At shoulder
                Vector3f mid = new Vector3f(cosA * 28, 80, sinA * 28);       // Going up and out
                Vector3f end = new Vector3f(cosA * 70, -25, sinA * 70);      // Down to feet
                
                renderSingleBezierCurve(posMatrix, consumer, alpha, targetX, targetY, targetZ, 
                    MF_SCALE, start, mid, end, legProgress);
            }
        }
    }
    
    /**
     * Render a single quadratic Bezier curve as line segments.
     */
    private static void renderSingleBezierCurve(Matrix4f posMatrix, class_4588 consumer, 
            float alpha, double offsetX, double offsetY, double offsetZ, float scale,
            Vector3f start, Vector3f control, Vector3f end, float progress) {
        
        int segments = 50;
        // The count is truncated, so progress 0.5 shows 25 of the 50 segments. Only progress 1.0
        // draws the whole curve, ending exactly at the end point.
        int visibleSegments = (int)(segments * progress);
        
        for (int i = 0; i < visibleSegments; i++) {
            float t1 = (float) i / segments;
            float t2 = (float)(i + 1) / segments;
            
            // Calculate quadratic Bezier position
            float x1 = quadraticBezier(start.x, control.x, end.x, t1) * scale;
            float y1 = quadraticBezier(start.y, control.y, end.y, t1) * scale;
            float z1 = quadraticBezier(start.z, control.z, end.z, t1) * scale;
            
            float x2 = quadraticBezier(start.x, control.x, end.x, t2) * scale;
            float y2 = quadraticBezier(start.y, control.y, end.y, t2) * scale;
            float z2 = quadraticBezier(start.z, control.z, end.z, t2) * scale;
            
            float wx1 = (float)(offsetX + x1);
            float wy1 = (float)(offsetY + y1);
            float wz1 = (float)(offsetZ + z1);
            float wx2 = (float)(offsetX + x2);
            float wy2 = (float)(offsetY + y2);
            float wz2 = (float)(offsetZ + z2);
            
            // Each vertex needs the segment direction as its normal, and both vertices of a
            // segment share it. Normalizing is skipped for near-zero segments to avoid dividing by
            // zero, which leaves the raw tiny vector.
            float nx = wx2 - wx1;
            float ny = wy2 - wy1;
            float nz = wz2 - wz1;
            float len = (float) Math.sqrt(nx*nx + ny*ny + nz*nz);
            if (len > 0.001f) { nx /= len; ny /= len; nz /= len; }
            
            // Every segment is written as its own pair of vertices, so consecutive segments repeat
            // the shared point rather than forming a strip.
            consumer.method_22918(posMatrix, wx1, wy1, wz1)
                .method_22915(LINE_R, LINE_G, LINE_B, alpha)
                .method_22914(nx, ny, nz);
            consumer.method_22918(posMatrix, wx2, wy2, wz2)
                .method_22915(LINE_R, LINE_G, LINE_B, alpha)
                .method_22914(nx, ny, nz);
        }
    }

    private static void renderSimpleLines(class_4587 matrices, 
                                          class_4588 consumer, long elapsed, float alpha) {
        if (curvePoints.size() < 2) return;
        
        // Draw progress - complete in first 70% of lines-only phase
        float drawProgress = Math.min(1.0f, elapsed / 84.0f);  // 70% of 120 ticks
        int lines = (int)(curvePoints.size() * drawProgress);

        Matrix4f posMatrix = matrices.method_23760().method_23761();

        // At full progress this draws size − 1 segments between neighbouring list entries. Points
        // are joined in list order across sub-lists, so the arrowhead wings are linked to the end
        // of the shaft and to each other.
        for (int i = 0; i < lines - 1; i++) {
            Vector3f p1 = curvePoints.get(i);
            Vector3f p2 = curvePoints.get(i + 1);

            float nx = p2.x - p1.x;
            float ny = p2.y - p1.y;
            float nz = p2.z - p1.z;
            float len = (float) Math.sqrt(nx*nx + ny*ny + nz*nz);
            if (len > 0.001f) { nx /= len; ny /= len; nz /= len; }

            consumer.method_22918(posMatrix, p1.x, p1.y, p1.z)
                    .method_22915(LINE_R, LINE_G, LINE_B, alpha)
                    .method_22914(nx, ny, nz);
            consumer.method_22918(posMatrix, p2.x, p2.y, p2.z)
                    .method_22915(LINE_R, LINE_G, LINE_B, alpha)
                    .method_22914(nx, ny, nz);
        }
    }
    
    /**
     * Generate Mind Flayer curve points for line rendering:
     * one head curve and five tentacle curves.
     */
    private static void generateMindFlayerCurvePoints() {
        mindFlayerCurvePoints.clear();
        // There are 6 curves of 51 points each, since both ends are included, for 306 points in
        // total.
        int segments = 50;  // More segments = smoother lines
        
        // Head line - from neck up to head tip
        addBezierToList(mindFlayerCurvePoints, segments,
            new Vector3f(0, 35, 0),      // start at neck
            new Vector3f(0, 60, 5),      // control - going up and slightly forward
            new Vector3f(0, 80, 10));    // end at head tip
        
        // 5 tentacle legs - spread outward
        double[] legAngles = {
            Math.toRadians(210),   // Left back
            Math.toRadians(330),   // Right back
            Math.toRadians(150),   // Left front
            Math.toRadians(30),    // Right front
            Math.toRadians(270)    // Center back
        };
        
        for (double angle : legAngles) {
            float cosA = (float) Math.cos(angle);
            float sinA = (float) Math.sin(angle);
            
            // Each leg is a quadratic curve
            // Start at shoulder level, spread outward, go down to feet
            addBezierToList(mindFlayerCurvePoints, segments,
                new Vector3f(cosA * 3, 35, sinA * 3),      // at shoulder
                new Vector3f(cosA * 28, 80, sinA * 28),    // spread wide and up (middle)
                new Vector3f(cosA * 70, -25, sinA * 70));  // down to feet level
        }
        
        curvePointsGenerated = true;
    }
    
    private static void addBezierToList(List<Vector3f> list, int segments, 
            Vector3f start, Vector3f control, Vector3f end) {
        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            float x = quadraticBezier(start.x, control.x, end.x, t);
            float y = quadraticBezier(start.y, control.y, end.y, t);
            float z = quadraticBezier(start.z, control.z, end.z, t);
            list.add(new Vector3f(x, y, z));
        }
    }
    
    /**
     * Spawn particles that are FORMING THE MIND FLAYER SHAPE,
     * sampled from the legs-only model points.
     */
    private static void spawnMindFlayerFormingParticles(class_310 client, long elapsed) {
        // Get LEGS ONLY points - no body, no shoulders
        List<Vector3f> allPoints = MindFlayerShapeData.getLegsOnlyPoints();
        // This returns early with no particles until the shape data supplies points, which avoids
        // calling nextInt(0).
        if (allPoints.isEmpty()) {
            return; // No shape loaded yet
        }
        
        // Calculate particle count based on phase and progress
        float progress = (elapsed - LINES_ONLY_DURATION) / (float) TRANSITION_DURATION;
        progress = Math.max(0, Math.min(1, progress));
        
        int particleCount;
        if (currentPhase == Phase.PARTICLES_ONLY) {
            particleCount = 400;  // Full count in final phase
        } else {
            particleCount = (int)(200 * progress);  // Ramps up from 0 to 200
        }
        
        // Position relative to the player
        double playerX = client.field_1724.method_23317();
        double playerY = client.field_1724.method_23318();
        double playerZ = client.field_1724.method_23321();
        
        double targetX = playerX;
        double targetY = playerY + MF_Y_OFFSET;
        double targetZ = playerZ + MF_Z_OFFSET;
        
        int spawnCount = particleCount;
        
        for (int i = 0; i < spawnCount; i++) {
            // Points are sampled with replacement, so one tick can place several particles on the
            // same point.
            int idx = random.nextInt(allPoints.size());
            Vector3f point = allPoints.get(idx);
            
            // Apply scale and offset to position particle at Mind Flayer location
            double px = targetX + point.x * MF_SCALE;
            double py = targetY + point.y * MF_SCALE;
            double pz = targetZ + point.z * MF_SCALE;
            
            // Sizes are drawn uniformly from 1.5 to 3.5.
            float size = 1.5f + random.nextFloat() * 2f;  // Bigger particles (1.5-3.5)
            
            class_2390 dust = new class_2390(PARTICLE_COLOR_VEC, size);
            client.field_1713.method_3056(dust, px, py, pz, 0, 0, 0);
        }
    }

    private static void spawnFormingParticles(class_310 client, long elapsed) {
        if (curvePoints.isEmpty()) return;
        
        // Calculate particle count based on phase and progress
        float progress = (elapsed - LINES_ONLY_DURATION) / (float) TRANSITION_DURATION;
        progress = Math.max(0, Math.min(1, progress));
        
        int particleCount;
        if (currentPhase == Phase.PARTICLES_ONLY) {
            particleCount = 80;  // Full count in final phase
        } else {
            // This ramps from 0 to 40 per tick across the transition, then holds at 80 per tick
            // until stop().
            particleCount = (int)(40 * progress);  // Ramps up during transition
        }
        
        for (int i = 0; i < particleCount; i++) {
            int idx = random.nextInt(curvePoints.size());
            Vector3f point = curvePoints.get(idx);
            
            // Slight random offset
            double px = point.x + (random.nextDouble() - 0.5) * 0.5;
            double py = point.y + (random.nextDouble() - 0.5) * 0.5;
            double pz = point.z + (random.nextDouble() - 0.5) * 0.5;
            
            float size = 1.5f + random.nextFloat() * 1.5f;
            
            class_2390 dust = new class_2390(PARTICLE_COLOR_VEC, size);
            client.field_1713.method_3056(dust, px, py, pz, 0, 0, 0);
        }
    }

    // ===================================================================
    // Point Generation
    // ===================================================================

    private static Vector3f rgb(int color) {
        // Each channel is taken from one byte and scaled to 0–1. For 0x111111, every channel is
        // 17/255 ≈ 0.067.
        float r = ((color >> 16) & 0xFF) / 255f;
        float g = ((color >> 8) & 0xFF) / 255f;
        float b = (color & 0xFF) / 255f;
        return new Vector3f(r, g, b);
    }

    private static void generateVectorPoints() {
        curvePoints.clear();
        int segments = 100;

        // Line points
        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            float x = (float) (startX + (endX - startX) * t);
            float y = (float) (startY + (endY - startY) * t);
            float z = (float) (startZ + (endZ - startZ) * t);
            curvePoints.add(new Vector3f(x, y, z));
        }

        // Arrowhead at the end (simple V shape)
        addArrowheadPoints();
    }

    private static void addArrowheadPoints() {
        // Direction of the vector
        double dx = endX - startX;
        double dy = endY - startY;
        double dz = endZ - startZ;
        double len = Math.sqrt(dx*dx + dy*dy + dz*dz);
        // A vector shorter than 0.01 gets no arrowhead. Its shaft is still 101 points at
        // essentially one spot.
        if (len < 0.01) return;

        dx /= len;
        dy /= len;
        dz /= len;

        // Arrowhead size
        double headLen = 1.0;
        double headWidth = 0.5;

        // Base of arrowhead
        double baseX = endX - dx * headLen;
        double baseY = endY - dy * headLen;
        double baseZ = endZ - dz * headLen;

        // Perpendicular vector for arrowhead wings
        double perpX = -dz;
        double perpZ = dx;
        double perpLen = Math.sqrt(perpX*perpX + perpZ*perpZ);
        if (perpLen > 0.01) {
            perpX /= perpLen;
            perpZ /= perpLen;
        }

        // Add arrowhead line points
        int segments = 20;
        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            // Left wing
            float x = (float) (endX + (baseX + perpX * headWidth - endX) * t);
            // The wings get no vertical offset because the side vector has no Y component.
            float y = (float) (endY + (baseY - endY) * t);
            float z = (float) (endZ + (baseZ + perpZ * headWidth - endZ) * t);
            curvePoints.add(new Vector3f(x, y, z));
        }

        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            // Right wing
            float x = (float) (endX + (baseX - perpX * headWidth - endX) * t);
            float y = (float) (endY + (baseY - endY) * t);
            float z = (float) (endZ + (baseZ - perpZ * headWidth - endZ) * t);
            curvePoints.add(new Vector3f(x, y, z));
        }
    }

    private static void generateSinePoints() {
        curvePoints.clear();
        int segments = 200;

        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            float x = (float) (startX + t * length);
            // The phase spans frequency·4π across the wave. The default frequency of 0.5 gives
            // exactly one full period along +X, with Z held constant.
            float y = (float) (startY + amplitude * Math.sin(frequency * t * Math.PI * 4));
            float z = (float) startZ;
            curvePoints.add(new Vector3f(x, y, z));
        }
    }

    private static void generateBezierPoints() {
        curvePoints.clear();
        int segments = 100;

        Vector3f start = new Vector3f((float) startX, (float) startY, (float) startZ);
        // The curve shape is fixed relative to the start point. It ends 15 blocks along +X, 5 down
        // and 5 along +Z, bulging upward through the control point.
        Vector3f control = new Vector3f(
            (float) startX + 5, (float) startY + 10, (float) startZ + 2);
        Vector3f end = new Vector3f(
            (float) startX + 15, (float) startY - 5, (float) startZ + 5);

        for (int i = 0; i <= segments; i++) {
            float t = (float) i / segments;
            float x = quadraticBezier(start.x, control.x, end.x, t);
            float y = quadraticBezier(start.y, control.y, end.y, t);
            float z = quadraticBezier(start.z, control.z, end.z, t);
            curvePoints.add(new Vector3f(x, y, z));
        }
    }

    /**
     * The result equals p0 at t = 0 and p2 at t = 1; the control point is pulled toward but not
     * reached. For the head curve at t = 0.5, y is 0.25·35 + 0.5·60 + 0.25·80 = 58.75.
     */
    private static float quadraticBezier(float p0, float p1, float p2, float t) {
        float u = 1 - t;
        return u * u * p0 + 2 * u * t * p1 + t * t * p2;
    }

    private static float easeOutCubic(float t) {
        return 1f - (float) Math.pow(1.0 - t, 3);
    }

    /**
     * This maps 0 to 0, 0.5 to 0.5 and 1 to 1, with slow ends and a fast middle. Callers clamp the
     * input to 0–1 first.
     */
    private static float easeInOutCubic(float t) {
        return t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2.0 * t + 2.0, 3) / 2f;
    }

    public static void reset() {
        currentMode = Mode.NONE;
        currentPhase = Phase.LINES_ONLY;
        curvePoints.clear();
    }
}
