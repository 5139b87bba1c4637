/*
 * Draws a timed effect around an anchor position that removes itself when its time runs out. start
 * builds a fixed set of strands into a shared static list: a vertical spine, four elliptical rings
 * and eleven wobbling limb paths. The render callback traces the strands progressively as colored
 * lines, and tick spawns dust particles at the growing tips and along the parts already drawn. All
 * timing is world time minus the tick recorded by start. Each strand owns a window of overall draw
 * progress, so the strands grow in a staggered order. stop, or tick once the total duration is
 * over, clears the list and halts both drawing and particles.
 */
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
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lorderia.strangerthings.StrangerThingsMod;

@Environment(EnvType.CLIENT)
public class CorpseDemoRenderer {

    /**
     * Line timeline in ticks: strands grow for 200, stay fully visible for 160, then fade over 80,
     * so lines are gone once elapsed exceeds 440.
     */
    static final int LINES_DRAW_TICKS = 200;
    static final int LINES_HOLD_TICKS = 160;
    static final int LINES_FADE_TICKS = 80;
    static final int TOTAL_LINE_TICKS = LINES_DRAW_TICKS + LINES_HOLD_TICKS + LINES_FADE_TICKS;
    /**
     * The whole effect lasts 500 ticks, and tick stops it after that. Between 440 and 500 no new
     * lines or particles are produced.
     */
    static final int TOTAL_TICKS = 500;

    /**
     * One color shared by every line vertex; only alpha is computed per segment.
     */
    private static final float LINE_R = 0.30f;
    private static final float LINE_G = 0.85f;
    private static final float LINE_B = 1.00f;

    /**
     * Dust colors: a light cyan at the growing tips and a violet for the scattered glow.
     */
    private static final Vector3f DRAW_TIP_COLOR = new Vector3f(0.4f, 0.9f, 1.0f);
    private static final Vector3f GLOW_COLOR = new Vector3f(0.6f, 0.3f, 1.0f);

    /**
     * active gates both rendering and ticking. startTick is the world time when start ran. The
     * anchor is the position passed to start.
     */
    private static boolean active = false;
    private static long startTick = 0;
    private static double anchorX, anchorY, anchorZ;

    /**
     * Filled only by precomputeStrands and cleared by start and stop; read on every frame and tick
     * while active.
     */
    private static final List<StrandPath> strands = new ArrayList<>();
    private static final Random random = new Random();

    /**
     * Points are in world coordinates. The strand grows from nothing to complete while global draw
     * progress moves from startProgress to endProgress. Every strand built here has endProgress
     * greater than startProgress, which keeps the divisions by its range finite.
     */
    @Environment(EnvType.CLIENT)
    private record StrandPath(List<Vector3f> points, float startProgress, float endProgress) {}

    /**
     * Clearing before rebuilding keeps a repeated start from stacking a second copy of the shape,
     * and active is set only after the strands exist.
     */
    public static void start(double x, double y, double z) {
        anchorX = x;
        anchorY = y;
        anchorZ = z;
        startTick = getWorldTime();
        strands.clear();
        precomputeStrands();
        active = true;
        StrangerThingsMod.LOGGER.info("[CorpseDemo] Client renderer started at ({}, {}, {})", x, y, z);
    }

    /**
     * Dropping the strands means a later start rebuilds them. tick also calls this when the
     * duration runs out.
     */
    public static void stop() {
        active = false;
        strands.clear();
        StrangerThingsMod.LOGGER.info("[CorpseDemo] Client renderer stopped");
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * The callback returns at once unless active, so it can be registered once and left in place.
     */
    public static void registerRenderEvent() {

        WorldRenderEvents.BEFORE_DEBUG_RENDER.register(context -> {
            if (!active) return;
            renderLines(context);
        });

        StrangerThingsMod.LOGGER.info("Registered CorpseDemoRenderer render event");
    }

    /**
     * Example: elapsed 150 spawns tip particles and, since 150 is a multiple of 3, glow particles
     * too. Elapsed 300 gives glow only, and only on multiples of 3. Elapsed 501 stops the effect.
     */
    public static void tick() {
        if (!active) return;

        long elapsed = getWorldTime() - startTick;

        if (elapsed > TOTAL_TICKS) {
            stop();
            return;
        }

        if (elapsed < LINES_DRAW_TICKS) {
            spawnDrawingTipParticles(elapsed);
        }

        // Glow particles run for the whole line lifetime (elapsed below 440), on every third world
        // tick.
        if (elapsed < TOTAL_LINE_TICKS && elapsed % 3 == 0) {
            spawnGlowParticles(elapsed);
        }
    }

    /**
     * Emits each visible strand segment as a two-vertex line into the context's line buffer. Alpha
     * comes from the fade, and each strand is trimmed to its own growth progress.
     */
    private static void renderLines(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        if (matrices == null || consumers == null) return;

        long elapsed = getWorldTime() - startTick;
        if (elapsed > TOTAL_LINE_TICKS) return;

        float alpha = 1.0f;

        // Fade phase. Example: elapsed 400 gives fadeProgress (400 - 360) / 80 = 0.5, easeInCubic
        // 0.125 and alpha 0.875, so the fade starts slowly and speeds up toward 440.
        if (elapsed > LINES_DRAW_TICKS + LINES_HOLD_TICKS) {
            float fadeProgress = (float)(elapsed - LINES_DRAW_TICKS - LINES_HOLD_TICKS)
                    / LINES_FADE_TICKS;
            alpha = 1.0f - easeInCubic(fadeProgress);
        }

        // Skips all buffer work once the fade leaves lines practically invisible.
        if (alpha <= 0.01f) return;

        class_243 cameraPos = context.camera().method_19326();

        class_4588 lineConsumer = consumers.getBuffer(class_1921.method_23594());

        // Strand points are world coordinates, so the stack is pushed and shifted by minus the
        // camera position to make them camera-relative. The matching pop at the end restores the
        // stack.
        matrices.method_22903();
        matrices.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        Matrix4f posMatrix = matrices.method_23760().method_23761();

        // Global progress runs from 0 to 1 across the 200 draw ticks and then holds at 1; elapsed
        // 100 gives 0.5.
        float drawProgress = Math.min(1.0f, (float) elapsed / LINES_DRAW_TICKS);

        for (StrandPath strand : strands) {

            // Maps global progress into this strand's window and clamps it to [0, 1]. Example at
            // drawProgress 0.5 for the first limb (window 0.12 to 0.64): (0.5 - 0.12) / 0.52 ≈
            // 0.731, eased to about 0.980.
            float strandRange = strand.endProgress - strand.startProgress;
            float strandLocalProgress = (drawProgress - strand.startProgress) / strandRange;
            strandLocalProgress = Math.max(0.0f, Math.min(1.0f, strandLocalProgress));

            if (strandLocalProgress <= 0.0f) continue;

            float easedProgress = easeOutCubic(strandLocalProgress);

            List<Vector3f> pts = strand.points;
            // Only visibleCount - 1 segments join the leading points. The bound on pts.size() - 1
            // keeps i + 1 inside the list.
            int visibleCount = (int)(pts.size() * easedProgress);

            for (int i = 0; i < visibleCount - 1 && i < pts.size() - 1; i++) {
                Vector3f p1 = pts.get(i);
                Vector3f p2 = pts.get(i + 1);

                float segAlpha = alpha;
                // The last two segments drawn (i equal to visibleCount - 3 or visibleCount - 2)
                // get 1.5 times the alpha, capped at 1. This only shows while alpha is below 1,
                // that is during the fade; alpha 0.5 becomes 0.75.
                if (i > visibleCount - 4) segAlpha *= 1.5f;
                segAlpha = Math.min(1.0f, segAlpha);

                // The normal is the unit direction of the segment. A segment shorter than 0.001
                // keeps its raw difference rather than dividing by a near-zero length.
                float nx = p2.x - p1.x;
                float ny = p2.y - p1.y;
                float nz = p2.z - p1.z;
                float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
                if (len > 0.001f) {
                    nx /= len;
                    ny /= len;
                    nz /= len;
                }

                // Both endpoints carry the same color, alpha and normal, so each pair of vertices
                // forms one separate line.
                lineConsumer.method_22918(posMatrix, p1.x, p1.y, p1.z)
                        .method_22915(LINE_R, LINE_G, LINE_B, segAlpha)
                        .method_22914(nx, ny, nz);
                lineConsumer.method_22918(posMatrix, p2.x, p2.y, p2.z)
                        .method_22915(LINE_R, LINE_G, LINE_B, segAlpha)
                        .method_22914(nx, ny, nz);
            }
        }

        matrices.method_22909();
    }

    /**
     * Spawns dust near the current tip of each strand that is mid-growth; tick calls this only
     * during the 200 draw ticks.
     */
    private static void spawnDrawingTipParticles(long elapsed) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        float drawProgress = Math.min(1.0f, (float) elapsed / LINES_DRAW_TICKS);

        class_2390 dust = new class_2390(DRAW_TIP_COLOR, 2.0f);

        for (StrandPath strand : strands) {
            float strandRange = strand.endProgress - strand.startProgress;
            float strandLocal = (drawProgress - strand.startProgress) / strandRange;
            strandLocal = Math.max(0.0f, Math.min(1.0f, strandLocal));

            // Strands not yet started or already complete have no moving tip.
            if (strandLocal <= 0.0f || strandLocal >= 1.0f) continue;

            float eased = easeOutCubic(strandLocal);
            // The tip is the point just past the drawn part; the min keeps the index below the
            // list size.
            int tipIndex = Math.min((int)(strand.points.size() * eased), strand.points.size() - 1);
            Vector3f tip = strand.points.get(tipIndex);

            // About a 35% chance per growing strand each tick. Dust appears within 0.4 of the tip
            // on each axis and drifts upward at 0.02.
            if (random.nextFloat() < 0.35f) {
                client.field_1713.method_3056(dust,
                        tip.x + (random.nextDouble() - 0.5) * 0.8,
                        tip.y + (random.nextDouble() - 0.5) * 0.8,
                        tip.z + (random.nextDouble() - 0.5) * 0.8,
                        0, 0.02, 0);
            }
        }
    }

    /**
     * Scatters violet dust over the already drawn part of each started strand.
     */
    private static void spawnGlowParticles(long elapsed) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        class_2390 dust = new class_2390(GLOW_COLOR, 1.5f);
        float drawProgress = Math.min(1.0f, (float) elapsed / LINES_DRAW_TICKS);

        for (StrandPath strand : strands) {
            float strandRange = strand.endProgress - strand.startProgress;
            float strandLocal = (drawProgress - strand.startProgress) / strandRange;
            strandLocal = Math.max(0.0f, Math.min(1.0f, strandLocal));
            if (strandLocal <= 0.0f) continue;

            float eased = easeOutCubic(strandLocal);
            int visibleCount = (int)(strand.points.size() * eased);

            // About an 8% chance per strand per call. visibleCount must be positive because the
            // random index comes from [0, visibleCount). Dust lands within 0.6 of the chosen point
            // with zero velocity.
            if (random.nextFloat() < 0.08f && visibleCount > 0) {
                int idx = random.nextInt(visibleCount);
                Vector3f pt = strand.points.get(idx);
                client.field_1713.method_3056(dust,
                        pt.x + (random.nextDouble() - 0.5) * 1.2,
                        pt.y + (random.nextDouble() - 0.5) * 1.2,
                        pt.z + (random.nextDouble() - 0.5) * 1.2,
                        0, 0, 0);
            }
        }
    }

    /**
     * The root sits 0.5 in from the anchor on x and z and 2 above it. hs scales x and z of the
     * limb nodes and vs scales their y; the rings use hs only for their radii. The order of calls
     * sets the list order, which is also the drawing order within a frame.
     */
    private static void precomputeStrands() {

        double rootX = anchorX + 0.5;
        double rootY = anchorY + 2.0;
        double rootZ = anchorZ + 0.5;

        double hs = 1.35;
        double vs = 1.00;

        addBodySpine(rootX, rootY, rootZ, hs, vs, 0.0f, 0.12f);
        // Four stacked ellipses that shrink with height; the lowest has radii 18 * 1.35 = 24.3 on
        // x and 15 * 1.35 = 20.25 on z. Their windows start between 0.02 and 0.09, so they grow
        // alongside the spine.
        addBodyRing(rootX, rootY + 8.0, rootZ, 18.0 * hs, 15.0 * hs, 0.02f, 0.10f);
        addBodyRing(rootX, rootY + 22.0, rootZ + 1.0, 14.0 * hs, 12.0 * hs, 0.05f, 0.13f);
        addBodyRing(rootX, rootY + 36.0, rootZ, 10.0 * hs, 8.0 * hs, 0.07f, 0.15f);
        addBodyRing(rootX, rootY + 48.0, rootZ, 7.0 * hs, 6.0 * hs, 0.09f, 0.17f);

        // Each limb starts 0.035 after the previous one, so the eleven limbs begin at 0.12, 0.155
        // and so on, up to 0.12 + 10 * 0.035 = 0.47.
        float stagger = 0.035f;
        int li = 0;

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n( 8.0, 10.0, 10.0, 6.5),
                n(18.0, 30.0, 16.0, 6.0),
                n(26.0, 58.0, 22.0, 5.5),
                n(32.0, 95.0, 24.0, 5.0),
                n(30.0,130.0, 22.0, 4.4),
                n(28.0,158.0, 16.0, 3.8),
                n(24.0,198.0, 10.0, 3.0),
                n(18.0,228.0,  4.0, 2.2),
                n(14.0,242.0,  0.0, 1.6));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n(-8.0, 10.0, 10.0, 6.5),
                n(-18.0,30.0, 16.0, 6.0),
                n(-26.0,58.0, 22.0, 5.5),
                n(-32.0,95.0, 24.0, 5.0),
                n(-31.0,130.0,22.0, 4.4),
                n(-28.0,158.0,16.0, 3.8),
                n(-24.0,198.0,10.0, 3.0),
                n(-18.0,228.0, 4.0, 2.2),
                n(-15.0,242.0, 1.0, 1.6));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n(12.0, 12.0, 6.0, 6.2),
                n(24.0, 30.0, 8.0, 5.8),
                n(36.0, 55.0,11.0, 5.2),
                n(46.0, 90.0,12.0, 4.7),
                n(50.0,120.0,10.0, 4.2),
                n(49.0,148.0, 5.0, 3.6),
                n(42.0,185.0, 0.0, 2.8),
                n(34.0,218.0,-3.0, 2.1),
                n(30.0,232.0,-5.0, 1.5));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n(-12.0,12.0, 6.0, 6.2),
                n(-24.0,30.0, 8.0, 5.8),
                n(-36.0,55.0,11.0, 5.2),
                n(-46.0,90.0,12.0, 4.7),
                n(-49.0,120.0,10.0,4.2),
                n(-49.0,148.0, 5.0, 3.6),
                n(-42.0,185.0, 0.0, 2.8),
                n(-34.0,218.0,-3.0, 2.1),
                n(-31.0,232.0,-4.0, 1.5));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n(12.0, 12.0,-4.0, 6.0),
                n(22.0, 30.0,-8.0, 5.6),
                n(32.0, 56.0,-13.0,5.0),
                n(42.0, 92.0,-16.0,4.5),
                n(46.0,120.0,-15.0,3.9),
                n(44.0,148.0,-10.0,3.4),
                n(40.0,182.0,-5.0, 2.7),
                n(32.0,212., 0.0, 2.0),
                n(28.0,224.0, 2.0, 1.4));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n(-12.0,12.0,-4.0, 6.0),
                n(-22.0,30.0,-8.0, 5.6),
                n(-32.0,56.0,-13.0,5.0),
                n(-42.0,92.0,-16.0,4.5),
                n(-45.0,120.0,-15.0,3.9),
                n(-44.0,148.0,-10.0,3.4),
                n(-40.0,182.0,-5.0, 2.7),
                n(-32.0,212., 0.0, 2.0),
                n(-29.0,224., 3.0, 1.4));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n( 6.0,10.0,-9.0, 5.8),
                n(12.0,28.0,-14.0,5.4),
                n(18.0,52.0,-19.0,4.8),
                n(22.0,90.0,-22.0,4.3),
                n(21.0,118.0,-20.0,3.8),
                n(18.0,146.0,-16.0,3.2),
                n(14.0,178.0,-10.0,2.5),
                n(10.0,204., -4.0, 1.9),
                n( 7.0,216., -1.0, 1.3));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n(-6.0,10.0,-9.0, 5.8),
                n(-12.0,28.0,-14.0,5.4),
                n(-18.0,52.0,-19.0,4.8),
                n(-22.0,90.0,-22.0,4.3),
                n(-22.0,118.0,-20.0,3.8),
                n(-18.0,146.0,-16.0,3.2),
                n(-14.0,178.0,-10.0,2.5),
                n(-10.0,204., -4.0, 1.9),
                n( -8.0,216., -2.0, 1.3));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n( 4.0,14.0, 8.0, 5.5),
                n( 9.0,36.0, 12.0,5.0),
                n(14.0,65.0, 15.0,4.5),
                n(20.0,110.0,16.0,4.0),
                n(24.0,145.0,14.0,3.5),
                n(27.0,180.0,10.0,3.0),
                n(28.0,225., 5.0, 2.4),
                n(28.0,258.0, -1.0,1.8),
                n(27.0,274.0, -4.0,1.3));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n(-5.0,14.0,12.0,4.0),
                n(-7.0,32.0,14.0,3.6),
                n(-10.0,55.0,17.0,3.0),
                n(-12.0,80.0,19.0,2.3),
                n(-13.0,92.0,20.0,1.7));

        addLimbStrand(rootX, rootY, rootZ, hs, vs, 0.12f + li++ * stagger,
                n( 5.0,14.0,12.0,4.0),
                n( 7.0,32.0,14.0,3.6),
                n(10.0,55.0,17.0,3.0),
                n(12.0,80.0,19.0,2.3),
                n(13.0,92.0,20.0,1.7));

        StrangerThingsMod.LOGGER.info("[CorpseDemo] Pre-computed {} line strands",
                strands.size());
    }

    /**
     * Builds a straight vertical line of 61 evenly spaced points at the root's x and z.
     */
    private static void addBodySpine(double rx, double ry, double rz,
                                     double hs, double vs,
                                     float pStart, float pEnd) {
        List<Vector3f> pts = new ArrayList<>();

        // Spans from ry - 9.7 to ry + 62.75: 17.7 below the lowest ring at ry + 8 and 14.75 above
        // the highest ring at ry + 48.
        double bottomY = ry + 8.0 - 17.700000000000003;
        double topY    = ry + 48.0 + 14.75;

        int steps = 60;
        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            double y = bottomY + (topY - bottomY) * t;
            pts.add(new Vector3f((float) rx, (float) y, (float) rz));
        }

        strands.add(new StrandPath(pts, pStart, pEnd));
    }

    /**
     * Builds an ellipse of 49 points in the horizontal plane at cy. The last point, at angle 2π,
     * repeats the first, so the drawn loop closes.
     */
    private static void addBodyRing(double cx, double cy, double cz,
                                    double radiusX, double radiusZ,
                                    float pStart, float pEnd) {
        List<Vector3f> pts = new ArrayList<>();
        int segments = 48;

        for (int i = 0; i <= segments; i++) {
            double angle = (double) i / segments * Math.PI * 2.0;
            float x = (float)(cx + Math.cos(angle) * radiusX);
            float z = (float)(cz + Math.sin(angle) * radiusZ);
            pts.add(new Vector3f(x, (float) cy, z));
        }

        strands.add(new StrandPath(pts, pStart, pEnd));
    }

    /**
     * Joins consecutive nodes with straight segments, subdivides each into steps and displaces the
     * points sideways with deterministic noise, giving one continuous strand. Node coordinates are
     * offsets from the root.
     */
    private static void addLimbStrand(double rootX, double rootY, double rootZ,
                                      double hs, double vs,
                                      float limbStartProgress,
                                      LimbNode... nodes) {
        List<Vector3f> pts = new ArrayList<>();
        float limbDuration = 0.52f;

        // With fewer than two nodes this loop does nothing, and an empty strand is still added.
        for (int i = 0; i < nodes.length - 1; i++) {
            double sx = rootX + nodes[i].x * hs;
            double sy = rootY + nodes[i].y * vs;
            double sz = rootZ + nodes[i].z * hs;
            double ex = rootX + nodes[i + 1].x * hs;
            double ey = rootY + nodes[i + 1].y * vs;
            double ez = rootZ + nodes[i + 1].z * hs;

            double dist = Math.sqrt(
                    (ex - sx) * (ex - sx) +
                            (ey - sy) * (ey - sy) +
                            (ez - sz) * (ez - sz)
            );

            // About 0.8 points per unit of segment length, and never fewer than 4 steps.
            int steps = Math.max(4, class_3532.method_15384(dist * 0.8));
            // Wobble grows with segment length up to a cap of 3.5. The first segment of the first
            // limb is about 25.5 long (13.5, 20 and 8.1 after scaling), which gives about 1.40.
            double wobbleAmp = Math.min(dist * 0.055, 3.5);
            // The seed comes from the segment's start point, so each segment wobbles differently,
            // yet the same anchor always yields the same shape.
            double seed = sample(sx * 0.31, sy * 0.29, sz * 0.33);

            // Skip the first point of later segments so joints are not duplicated
            int startStep = i == 0 ? 0 : 1;

            for (int step = startStep; step <= steps; step++) {
                double t = (double) step / steps;

                double px = sx + (ex - sx) * t;
                double py = sy + (ey - sy) * t;
                double pz = sz + (ez - sz) * t;

                // sin(tπ) is 0 at both ends, so points at the nodes stay exactly on them and the
                // wobble peaks mid-segment.
                double envelope = Math.sin(t * Math.PI);

                // Two noise lookups, offset by the seed, give independent x and z displacements in
                // [-1, 1]; y is never displaced.
                double wx = (sample(px * 0.47 + seed * 97.0, py * 0.31, pz * 0.47) - 0.5) * 2.0;
                double wz = (sample(px * 0.47, py * 0.31 + seed * 113.0, pz * 0.47) - 0.5) * 2.0;

                px += wx * wobbleAmp * envelope;
                pz += wz * wobbleAmp * envelope;

                pts.add(new Vector3f((float) px, (float) py, (float) pz));
            }
        }

        // The window ends 0.52 after its start, capped at 1, so the last limb ends at 0.99.
        float endProgress = Math.min(1.0f, limbStartProgress + limbDuration);
        strands.add(new StrandPath(pts, limbStartProgress, endProgress));
    }

    /**
     * A node offset from the strand root, created through n to keep the node tables short.
     */
    @Environment(EnvType.CLIENT)
    private record LimbNode(double x, double y, double z, double radius) {}

    private static LimbNode n(double x, double y, double z, double radius) {
        return new LimbNode(x, y, z, radius);
    }

    // Deterministic hash-based noise in [0, 1]
    private static double sample(double x, double y, double z) {
        // Mixes the bit patterns of the three scaled coordinates by alternating xor and multiply.
        // Nearby inputs give unrelated outputs, while identical inputs always repeat the same
        // result.
        long bits = 1469598103934665603L;
        bits ^= Double.doubleToLongBits(x * 0.7548776662466927);
        bits *= 1099511628211L;
        bits ^= Double.doubleToLongBits(y * 0.5698402909980532);
        bits *= 1099511628211L;
        bits ^= Double.doubleToLongBits(z * 0.4385795553105316);
        bits *= 1099511628211L;
        // Folds the high half into the low half so the bits taken next depend on the whole hash.
        bits ^= bits >>> 32;

        // Takes 10 bits (positions 11 to 20) and divides by 1023, giving one of 1024 values from 0
        // to 1 inclusive.
        return ((bits >>> 11) & 1023L) / 1023.0;
    }

    /**
     * Falls back to 0 when there is no world, so a start made without one records startTick 0.
     */
    private static long getWorldTime() {
        class_310 client = class_310.method_1551();
        return client.field_1687 != null ? client.field_1687.method_8510() : 0;
    }

    /**
     * Fast start and slow finish: 0.5 maps to 0.875.
     */
    private static float easeOutCubic(float t) {
        return 1.0f - (float) Math.pow(1.0 - t, 3.0);
    }

    /**
     * Slow start and fast finish: 0.5 maps to 0.125, so the fade dims the lines late.
     */
    private static float easeInCubic(float t) {
        return t * t * t;
    }
}
