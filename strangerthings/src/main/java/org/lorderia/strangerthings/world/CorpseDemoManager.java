/*
 * Builds a large many-limbed figure out of dark stone blocks around an anchor and reveals it over
 * server ticks. startAnimation fills one shared static list with every target block and sorts it.
 * Each entry carries a reveal progress in [0,1] and comes from torso ellipsoids or limb chains,
 * which are tubes of small ellipsoids plus bulges at the joints. The tick handler hooked by
 * register maps elapsed ticks to progress and moves a cursor through that list, placing blocks and
 * recording their positions so clearBlocks can undo them. All state is static, so a second start
 * replaces the first run.
 */
package org.lorderia.strangerthings.world;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import org.joml.Vector3f;
import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Demo animation that builds a large corpse out of dark stone blocks around an
 * anchor position.
 *
 * <p>All block targets are precomputed with a reveal progress value; on each
 * server tick the blocks whose progress has been reached are placed, with dust
 * particles marking the current placement front.</p>
 */
public class CorpseDemoManager {
    private static final int BLOCK_START_TICK = 160; // Tick at which block placement begins
    private static final int BLOCK_END_TICK = 440;   // Tick at which every block is due
    private static final int TOTAL_TICKS = 500;      // Tick at which the animation stops

    /**
     * Overlapping shapes add the same position more than once, each copy with its own state and
     * progress.
     */
    private record TimedBlock(class_2338 pos, class_2680 state, float progress) {}
    /**
     * Offsets are in local units around the root: x and z are later scaled by hs, y by vs, and
     * radius by rs.
     */
    private record LimbNode(double x, double y, double z, double radius) {}

    private static final class_2680 BLACKSTONE = class_2246.field_23869.method_9564();
    private static final class_2680 POLISHED_BLACKSTONE = class_2246.field_23873.method_9564();
    private static final class_2680 BASALT = class_2246.field_22091.method_9564();
    private static final class_2680 POLISHED_BASALT = class_2246.field_23151.method_9564();
    private static final class_2680 COBBLED_DEEPSLATE = class_2246.field_29031.method_9564();
    private static final class_2680 CRACKED_DEEPSLATE_TILES = class_2246.field_29223.method_9564();
    private static final class_2680 OBSIDIAN = class_2246.field_10540.method_9564();
    private static final class_2680 CRYING_OBSIDIAN = class_2246.field_22423.method_9564();
    private static final Vector3f TIP_COLOR = new Vector3f(0.55f, 0.05f, 0.75f);

    /**
     * Entries before cursor have already been handled; those from cursor on are still waiting.
     */
    private static final List<TimedBlock> allBlocks = new ArrayList<>();
    /**
     * Holds each position actually set, once each, in placement order. stopAnimation keeps it, so
     * clearBlocks can still undo a stopped run.
     */
    private static final Set<class_2338> placedPositions = new LinkedHashSet<>();
    private static int tick = 0;
    private static boolean running = false;
    private static class_3218 activeWorld = null;
    private static int cursor = 0;

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(CorpseDemoManager::onTick);
    }

    public static void startAnimation(class_3218 world, class_2338 anchor) {
        if (running) stopAnimation();
        activeWorld = world;
        allBlocks.clear();
        // Positions from an earlier run are forgotten here, so a later clearBlocks no longer
        // removes those blocks.
        placedPositions.clear();
        tick = 0;
        cursor = 0;
        precomputeCorpse(anchor);
        // Order by reveal progress so the placement front advances steadily.
        allBlocks.sort(Comparator.comparingDouble(TimedBlock::progress));
        running = true;
        StrangerThingsMod.LOGGER.info("[CorpseDemo] Starting: {} blocks, blocks at tick {}-{}",
            allBlocks.size(), BLOCK_START_TICK, BLOCK_END_TICK);
    }

    public static void stopAnimation() {
        // Placed blocks, placedPositions and activeWorld are kept, so the build stays frozen until
        // clearBlocks is called.
        running = false;
        allBlocks.clear();
        cursor = 0;
        StrangerThingsMod.LOGGER.info("[CorpseDemo] Stopped");
    }

    public static void clearBlocks() {
        running = false;
        if (activeWorld != null) {
            // Uses the world of the most recent start; tracking is cleared below even when no
            // world was ever set.
            for (class_2338 pos : placedPositions) {
                activeWorld.method_8652(pos, class_2246.field_10124.method_9564(), 2);
            }
            StrangerThingsMod.LOGGER.info("[CorpseDemo] Cleared {} blocks", placedPositions.size());
        }
        placedPositions.clear();
        allBlocks.clear();
        cursor = 0;
    }

    private static void onTick(MinecraftServer server) {
        if (!running || activeWorld == null) return;
        tick++;
        // tick is incremented before this check, so tick 160 is the first tick that places
        // anything, at progress 0.
        if (tick < BLOCK_START_TICK) return;

        // Example: at tick 300 progress is (300-160)/280 = 0.5, and at tick 440 it is exactly 1.0.
        float progress = (tick - BLOCK_START_TICK) / (float) (BLOCK_END_TICK - BLOCK_START_TICK);
        progress = Math.min(1.0f, progress);

        int placed = 0;
        // Because the list is sorted, the loop stops at the first entry that is not yet due, and
        // each tick resumes where the last one stopped.
        while (cursor < allBlocks.size()) {
            TimedBlock b = allBlocks.get(cursor);
            if (b.progress > progress) break;

            // Positions outside the world's height range are skipped.
            if (!activeWorld.method_31606(b.pos)) {
                // For a duplicated position, the copy reached last in sorted order overwrites the
                // earlier ones; the set keeps the position once.
                activeWorld.method_8652(b.pos, b.state, 2);
                placedPositions.add(b.pos);
            }
            cursor++;
            // Skipped out-of-range entries still count, so they can trigger particles too.
            placed++;
        }

        // Particles appear at most every second tick, and only on ticks that handled at least one
        // entry.
        if (placed > 0 && tick % 2 == 0) {
            spawnFrontierParticles();
        }

        // Every stored progress is clamped to at most 1, so the list runs out by tick 440. An
        // empty list ends the run at tick 160, and placed blocks stay in the world.
        if (tick >= TOTAL_TICKS || cursor >= allBlocks.size()) {
            running = false;
            StrangerThingsMod.LOGGER.info("[CorpseDemo] Complete — {} blocks placed", placedPositions.size());
        }
    }

    private static void spawnFrontierParticles() {
        Random rand = new Random();
        class_2390 dust = new class_2390(TIP_COLOR, 2.5f);
        // The window covers the last 120 handled entries, or fewer early on.
        int start = Math.max(0, cursor - 120);
        for (int i = start; i < cursor && i < allBlocks.size(); i++) {
            // Each entry has about an 8% chance. A full window gives roughly 9.6 spawn calls, each
            // of 3 particles spread 0.6 per axis at the block centre.
            if (rand.nextFloat() > 0.08f) continue;
            TimedBlock b = allBlocks.get(i);
            activeWorld.method_14199(dust,
                b.pos.method_10263() + 0.5,
                b.pos.method_10264() + 0.5,
                b.pos.method_10260() + 0.5,
                3,
                0.6, 0.6, 0.6,
                0.02);
        }
    }

    private static void precomputeCorpse(class_2338 anchor) {
        // The root sits at the centre of the anchor block's x/z column, two blocks above it.
        class_243 root = new class_243(anchor.method_10263() + 0.5, anchor.method_10264() + 2, anchor.method_10260() + 0.5);
        double vs = 1.0;  // Vertical scale
        double hs = 1.35; // Horizontal scale
        double rs = 1.475; // Overall visual volume scale for the corpse reveal

        // Torso: four stacked ellipsoids, each revealed slightly later than the one below.
        addEllipsoid(root.method_1031(0, 8 * vs, 0), 18 * hs, 12 * rs, 15 * hs, 0.10, 0.95, 0.00f, 0.20f);
        // Arguments are centre, x/y/z radii, edge roughness, crying-obsidian threshold and reveal
        // window. This layer sits 22 up and 1 along z and reveals from 0.04 to 0.22.
        addEllipsoid(root.method_1031(0, 22 * vs, 1), 14 * hs, 13 * rs, 12 * hs, 0.08, 0.96, 0.04f, 0.22f);
        addEllipsoid(root.method_1031(0, 36 * vs, 0), 10 * hs, 14 * rs, 8 * hs, 0.06, 0.97, 0.07f, 0.24f);
        addEllipsoid(root.method_1031(0, 48 * vs, 0), 7 * hs, 10 * rs, 6 * hs, 0.05, 0.97, 0.10f, 0.26f);

        // Limbs: hand-placed node chains joined by tubes, with a bulge at each
        // inner joint. Each limb starts its reveal slightly after the previous one.
        float stagger = 0.035f;
        // li gives the 11 limbs start progresses from 0.12 to 0.47 in steps of 0.035. With a 0.52
        // duration, the last limb finishes at 0.99.
        int li = 0;

        // Example: the first node (8,10,10,6.5) lands at root + (10.8, 10, 13.5) with radius 6.5 ×
        // 1.475 ≈ 9.59.
        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(8, 10, 10, 6.5),
            n(18, 30, 16, 6.0),
            n(26, 58, 22, 5.5),
            n(32, 95, 24, 5.0),
            n(30, 130, 22, 4.4),
            n(28, 158, 16, 3.8),
            n(24, 198, 10, 3.0),
            n(18, 228, 4, 2.2),
            n(14, 242, 0, 1.6));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(-8, 10, 10, 6.5),
            n(-18, 30, 16, 6.0),
            n(-26, 58, 22, 5.5),
            n(-32, 95, 24, 5.0),
            n(-31, 130, 22, 4.4),
            n(-28, 158, 16, 3.8),
            n(-24, 198, 10, 3.0),
            n(-18, 228, 4, 2.2),
            n(-15, 242, 1, 1.6));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(12, 12, 6, 6.2),
            n(24, 30, 8, 5.8),
            n(36, 55, 11, 5.2),
            n(46, 90, 12, 4.7),
            n(50, 120, 10, 4.2),
            n(49, 148, 5, 3.6),
            n(42, 185, 0, 2.8),
            n(34, 218, -3, 2.1),
            n(30, 232, -5, 1.5));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(-12, 12, 6, 6.2),
            n(-24, 30, 8, 5.8),
            n(-36, 55, 11, 5.2),
            n(-46, 90, 12, 4.7),
            n(-49, 120, 10, 4.2),
            n(-49, 148, 5, 3.6),
            n(-42, 185, 0, 2.8),
            n(-34, 218, -3, 2.1),
            n(-31, 232, -4, 1.5));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(12, 12, -4, 6.0),
            n(22, 30, -8, 5.6),
            n(32, 56, -13, 5.0),
            n(42, 92, -16, 4.5),
            n(46, 120, -15, 3.9),
            n(44, 148, -10, 3.4),
            n(40, 182, -5, 2.7),
            n(32, 212, 0, 2.0),
            n(28, 224, 2, 1.4));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(-12, 12, -4, 6.0),
            n(-22, 30, -8, 5.6),
            n(-32, 56, -13, 5.0),
            n(-42, 92, -16, 4.5),
            n(-45, 120, -15, 3.9),
            n(-44, 148, -10, 3.4),
            n(-40, 182, -5, 2.7),
            n(-32, 212, 0, 2.0),
            n(-29, 224, 3, 1.4));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(6, 10, -9, 5.8),
            n(12, 28, -14, 5.4),
            n(18, 52, -19, 4.8),
            n(22, 90, -22, 4.3),
            n(21, 118, -20, 3.8),
            n(18, 146, -16, 3.2),
            n(14, 178, -10, 2.5),
            n(10, 204, -4, 1.9),
            n(7, 216, -1, 1.3));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(-6, 10, -9, 5.8),
            n(-12, 28, -14, 5.4),
            n(-18, 52, -19, 4.8),
            n(-22, 90, -22, 4.3),
            n(-22, 118, -20, 3.8),
            n(-18, 146, -16, 3.2),
            n(-14, 178, -10, 2.5),
            n(-10, 204, -4, 1.9),
            n(-8, 216, -2, 1.3));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(4, 14, 8, 5.5),
            n(9, 36, 12, 5.0),
            n(14, 65, 15, 4.5),
            n(20, 110, 16, 4.0),
            n(24, 145, 14, 3.5),
            n(27, 180, 10, 3.0),
            n(28, 225, 5, 2.4),
            n(28, 258, -1, 1.8),
            n(27, 274, -4, 1.3));

        // Two shorter, thinner chains.
        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(-5, 14, 12, 4.0),
            n(-7, 32, 14, 3.6),
            n(-10, 55, 17, 3.0),
            n(-12, 80, 19, 2.3),
            n(-13, 92, 20, 1.7));

        addLimb(root, hs, vs, rs, 0.12f + (li++) * stagger,
            n(5, 14, 12, 4.0),
            n(7, 32, 14, 3.6),
            n(10, 55, 17, 3.0),
            n(12, 80, 19, 2.3),
            n(13, 92, 20, 1.7));
    }

    /**
     * Short factory so the node tables above stay compact.
     */
    private static LimbNode n(double x, double y, double z, double radius) {
        return new LimbNode(x, y, z, radius);
    }

    /**
     * Only the position is converted; node radii are scaled separately by the caller.
     */
    private static class_243 toWorld(class_243 root, LimbNode node, double hs, double vs) {
        return new class_243(
            root.field_1352 + node.x * hs,
            root.field_1351 + node.y * vs,
            root.field_1350 + node.z * hs
        );
    }

    private static void addLimb(class_243 root, double hs, double vs, double rs,
                                float limbStart, LimbNode... nodes) {
        float limbDuration = 0.52f;
        for (int i = 0; i < nodes.length - 1; i++) {
            // Each segment gets an equal share of the limb's duration. With 9 nodes there are 8
            // shares of 0.065, so the first limb's first segment spans 0.12 to 0.185.
            float segStart = limbStart + ((float) i / (nodes.length - 1)) * limbDuration;
            float segEnd = limbStart + ((float) (i + 1) / (nodes.length - 1)) * limbDuration;
            class_243 start = toWorld(root, nodes[i], hs, vs);
            class_243 end = toWorld(root, nodes[i + 1], hs, vs);
            // Radii use rs only, so tube thickness does not follow the horizontal stretch hs.
            double sr = nodes[i].radius * rs;
            double er = nodes[i + 1].radius * rs;
            addTube(start, end, sr, er, 0.10, 0.96, segStart, segEnd);
        }

        // Muscular bulges make the limb read as flesh rather than a pure tube.
        // These bulges are authored around joints where a corpse-like mass would
        // visually accumulate anyway.
        for (int j = 1; j < nodes.length - 1; j++) {
            // jp is the progress at which the tube reaches this joint, so the bulge grows in over
            // the next 0.02 as the tube arrives. The first and last nodes get no bulge.
            float jp = limbStart + ((float) j / (nodes.length - 1)) * limbDuration;
            class_243 pos = toWorld(root, nodes[j], hs, vs);
            double br = nodes[j].radius * rs * 1.3;
            // Example: node radius 6.0 gives br = 6.0 × 1.475 × 1.3 ≈ 11.5, so the bulge is about
            // 13.8 wide and 9.8 tall.
            addEllipsoid(pos, br * 1.2, br * 0.85, br * 1.2, 0.14, 0.94, jp, jp + 0.02f);
        }
    }

    private static void addTube(class_243 start, class_243 end, double sr, double er,
                                double roughness, double cryingBias,
                                float pStart, float pEnd) {
        double dist = start.method_1022(end);
        // Samples come about 1.35 per block of length, with at least 3 steps. A 20-block segment
        // gets 27 steps, which is 28 sampled points including both ends.
        int steps = Math.max(3, class_3532.method_15384(dist * 1.35));
        // Wobble is 5.5% of the segment length, capped at 3.5. A 20-block segment wobbles by up to
        // 1.1.
        double wobbleAmp = Math.min(dist * 0.055, 3.5);
        // Seeding from the start point gives each tube its own wobble, yet the same geometry
        // always wobbles the same way.
        double seed = sample(start.field_1352 * 0.31, start.field_1351 * 0.29, start.field_1350 * 0.33);

        for (int step = 0; step <= steps; step++) {
            double t = (double) step / steps;
            class_243 point = start.method_35590(end, t);
            // The sine envelope is zero at t=0 and t=1, so tube ends stay exactly on their nodes
            // and neighbouring segments meet.
            double envelope = Math.sin(t * Math.PI);
            // Two independent wobble channels keep the whip/strand sections from
            // looking like a neat arc projected into 3D space.
            double wx = (sample(point.field_1352 * 0.47 + seed * 97.0, point.field_1351 * 0.31, point.field_1350 * 0.47) - 0.5) * 2.0;
            double wz = (sample(point.field_1352 * 0.47, point.field_1351 * 0.31 + seed * 113.0, point.field_1350 * 0.47) - 0.5) * 2.0;
            // The offset is horizontal only; the height along the tube follows the straight line.
            point = point.method_1031(
                wx * wobbleAmp * envelope,
                0,
                wz * wobbleAmp * envelope
            );

            double radius = class_3532.method_16436(t, sr, er);
            // The pulse varies the interpolated radius by up to ±9%.
            double pulse = 1.0 + (sample(point.field_1352 * 0.38, point.field_1351 * 0.22, point.field_1350 * 0.38) - 0.5) * 0.18;
            radius *= pulse;
            // Each sample's progress is interpolated across the segment window and given a tiny
            // 0.005 window. Sorting then makes the tube grow from start to end.
            float stepProgress = class_3532.method_16439((float) t, pStart, pEnd);
            addEllipsoid(point, radius, radius * 1.10, radius,
                roughness, cryingBias, stepProgress, stepProgress + 0.005f);
        }
    }

    private static void addEllipsoid(class_243 center, double rx, double ry, double rz,
                                     double roughness, double cryingBias,
                                     float pStart, float pEnd) {
        // The box is padded by one block so cells whose noisy edge lies past the nominal radius
        // are still scanned.
        int minX = class_3532.method_15357(center.field_1352 - rx - 1);
        int maxX = class_3532.method_15384(center.field_1352 + rx + 1);
        int minY = class_3532.method_15357(center.field_1351 - ry - 1);
        int maxY = class_3532.method_15384(center.field_1351 + ry + 1);
        int minZ = class_3532.method_15357(center.field_1350 - rz - 1);
        int maxZ = class_3532.method_15384(center.field_1350 + rz + 1);

        for (int x = minX; x <= maxX; x++) {
            // Block centres (+0.5) are tested, scaled so that the nominal surface lies at norm 1.
            double dx = (x + 0.5 - center.field_1352) / rx;
            double dx2 = dx * dx;
            for (int y = minY; y <= maxY; y++) {
                double dy = (y + 0.5 - center.field_1351) / ry;
                double dy2 = dy * dy;
                for (int z = minZ; z <= maxZ; z++) {
                    double dz = (z + 0.5 - center.field_1350) / rz;
                    double norm = dx2 + dy2 + dz * dz;
                    // Edge noise shifts the cutoff by ±roughness/2. Roughness 0.10 puts the
                    // surface anywhere between norm 0.95 and 1.05, per block.
                    double edgeNoise = (sample(x * 0.9, y * 1.1, z * 0.9) - 0.5) * roughness;
                    if (norm > 1.0 + edgeNoise) continue;

                    // Blocks are revealed from the inside out: the centre gets pStart and the
                    // surface gets pEnd. norm is clamped because the noisy rim can exceed 1.
                    // Example: norm 0.25 in window 0.00–0.20 gives 0.05.
                    float blockP = class_3532.method_16439((float) Math.min(1.0, norm), pStart, pEnd);
                    class_2680 state = choosePaletteBlock(x, y, z, norm, cryingBias);
                    // The clamp keeps every progress at most 1, which the tick handler relies on
                    // to finish by tick 440.
                    allBlocks.add(new TimedBlock(new class_2338(x, y, z), state, Math.min(1.0f, blockP)));
                }
            }
        }
    }

    /**
     * Mixes solid blackstone with darker, rougher variants so the interior reads
     * like matted tissue instead of a flat mass.
     */
    private static class_2680 choosePaletteBlock(int x, int y, int z, double normalized, double cryingBias) {
        double noise = sample(x * 0.55, y * 0.32, z * 0.55);
        // shell is 1 at the centre and 0 on the nominal surface. It is negative in the noisy rim,
        // which still passes the shell-below checks.
        double shell = 1.0 - normalized;

        // The first matching rule wins, so rim rules come before the interior noise bands. With
        // cryingBias around 0.94–0.97, only a few rim blocks qualify. Example: noise 0.5 gives
        // obsidian at shell 0.1 but blackstone at shell 0.5.
        if (shell < 0.035 && noise > cryingBias) return CRYING_OBSIDIAN;
        if (shell < 0.12 && noise > 0.40) return OBSIDIAN;
        if (shell < 0.15 && noise < 0.08) return POLISHED_BLACKSTONE;
        if (noise > 0.92) return CRACKED_DEEPSLATE_TILES;
        if (noise > 0.82) return BASALT;
        if (noise > 0.64) return POLISHED_BLACKSTONE;
        if (noise < 0.05) return POLISHED_BASALT;
        if (noise < 0.12) return COBBLED_DEEPSLATE;
        if (noise < 0.30) return OBSIDIAN;
        if (shell > 0.30) return BLACKSTONE;
        return BLACKSTONE;
    }

    // Deterministic hash noise in [0, 1] for a position.
    private static double sample(double x, double y, double z) {
        long h = 1469598103934665603L;
        // Raw double bits are mixed with xor and multiply, so neighbouring inputs give unrelated
        // outputs rather than smooth noise.
        h ^= Double.doubleToLongBits(x * 0.7548776662466927);
        h *= 0x100000001b3L;
        h ^= Double.doubleToLongBits(y * 0.5698402909980532);
        h *= 0x100000001b3L;
        h ^= Double.doubleToLongBits(z * 0.4385795553105316);
        h *= 0x100000001b3L;
        // Folding the high half into the low half lets the high-order mixing reach the bits taken
        // below.
        h ^= h >>> 32;
        // Ten bits (bit 11 upward) give 1024 levels. Dividing by 1023 makes both 0 and 1
        // reachable.
        return ((h >>> 11) & 1023L) / 1023.0;
    }
}
