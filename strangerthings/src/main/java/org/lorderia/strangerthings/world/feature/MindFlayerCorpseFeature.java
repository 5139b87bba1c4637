/*
 * Builds one large sculpted body out of block states at a single spot per world, and writes it
 * into the world one 16-by-16 column at a time as generation calls arrive. The first call fixes
 * the horizontal origin, taken from AbyssMindFlayerState or derived from the world seed. The first
 * call whose column touches the footprint then samples the ground height and precomputes every
 * block and chest into static state that all threads share. Each call writes only the entries
 * keyed to its own column, so the shape assembles across many calls. The origin must be chosen
 * before blocks are computed, because the builder reads corpseOriginX and corpseOriginZ.
 */
package org.lorderia.strangerthings.world.feature;

import com.mojang.serialization.Codec;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_4966;
import net.minecraft.class_5281;
import net.minecraft.class_5821;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.init.ModItems;
import org.lorderia.strangerthings.world.AbyssMindFlayerState;

public class MindFlayerCorpseFeature extends class_3031<class_3111> {
    /**
     * Inclusive height limits for every write; addBlock and the shape loops drop any y outside
     * 0..383, so parts of the body that would rise above 383 are cut off.
     */
    private static final int MIN_Y = 0;
    private static final int MAX_Y = 383;
    /**
     * Bounds on the horizontal distance from 0,0 of a seed-derived origin; ensurePositionChosen
     * draws a whole number in 900..2000 inclusive.
     */
    private static final int MIN_DISTANCE = 900;
    private static final int MAX_DISTANCE = 2000;
    /**
     * Half-extents of the box tested in method_13151: only columns overlapping x in origin±100 and
     * z in origin±50 are considered, so computed blocks in columns entirely outside that box are
     * never written.
     */
    private static final int FOOT_HALF_X = 100;
    private static final int FOOT_HALF_Z = 50;

    private static final int FALLBACK_ANCHOR_Y = 2;

    private static final class_2680 BLACKSTONE = class_2246.field_23869.method_9564();
    private static final class_2680 POLISHED_BLACKSTONE = class_2246.field_23873.method_9564();
    private static final class_2680 BASALT = class_2246.field_22091.method_9564();
    private static final class_2680 POLISHED_BASALT = class_2246.field_23151.method_9564();
    private static final class_2680 COBBLED_DEEPSLATE = class_2246.field_29031.method_9564();
    private static final class_2680 CRACKED_DEEPSLATE_TILES = class_2246.field_29223.method_9564();
    private static final class_2680 OBSIDIAN = class_2246.field_10540.method_9564();
    private static final class_2680 CRYING_OBSIDIAN = class_2246.field_22423.method_9564();

    /**
     * Shared by every instance and thread: positionChosen together with cachedWorld tells whether
     * corpseOriginX/Z belong to the current server world; the reference is weak and compared by
     * identity, so a different world object triggers a fresh choice.
     */
    private static volatile boolean positionChosen = false;
    private static volatile WeakReference<class_3218> cachedWorld = new WeakReference<>(null);
    private static volatile int corpseOriginX;
    private static volatile int corpseOriginZ;

    /**
     * Precomputed output, null until ensureBlocksComputed runs: blocks grouped by packed column
     * key, plus the chest list; ensurePositionChosen clears both together when the world changes.
     */
    private static volatile Map<Long, List<BlockEntry>> blocksByChunk;
    private static volatile List<ChestData> chestList;

    public MindFlayerCorpseFeature(Codec<class_3111> codec) { super(codec); }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        // Must run first on every call, because the footprint test below and ensureBlocksComputed
        // both read the origin it sets.
        ensurePositionChosen(context.method_33652());

        class_2338 origin = context.method_33655();
        // Shifting by 4 floors toward negative infinity, so x = -37 gives column -3 spanning
        // -48..-33; this matches the x >> 4 keys used by addBlock.
        int chunkX = origin.method_10263() >> 4;
        int chunkZ = origin.method_10260() >> 4;
        int minX = chunkX << 4;
        int maxX = minX + 15;
        int minZ = chunkZ << 4;
        int maxZ = minZ + 15;

        int footMinX = corpseOriginX - FOOT_HALF_X;
        int footMaxX = corpseOriginX + FOOT_HALF_X;
        int footMinZ = corpseOriginZ - FOOT_HALF_Z;
        int footMaxZ = corpseOriginZ + FOOT_HALF_Z;

        // Columns whose square doesn't touch the footprint return false here, before they can
        // trigger the expensive computation.
        if (maxX < footMinX || minX > footMaxX || maxZ < footMinZ || minZ > footMaxZ) return false;

        // The first overlapping column pays for building the whole shape; all later columns reuse
        // the cached map.
        ensureBlocksComputed(context);
        if (blocksByChunk == null) return false;

        long key = class_1923.method_8331(chunkX, chunkZ);
        List<BlockEntry> blocks = blocksByChunk.get(key);
        // A column inside the footprint may hold no entries; it then writes nothing, chests
        // included, since chests are only handled past this point.
        if (blocks == null || blocks.isEmpty()) return false;

        class_5281 world = context.method_33652();
        // Entries are written as stored, including the air entries from the carving passes; that
        // is how terrain inside and around the body is removed.
        for (BlockEntry entry : blocks) world.method_8652(entry.pos, entry.state, 2);

        // Chests are matched to a column by shifting their own coordinates, so only the column
        // containing a chest places it, and it goes in after the blocks so an air entry at the
        // same spot cannot replace it.
        for (ChestData chest : chestList) {
            if ((chest.pos.method_10263() >> 4) == chunkX && (chest.pos.method_10260() >> 4) == chunkZ) {
                world.method_8652(chest.pos, class_2246.field_10034.method_9564(), 2);
                if (world.method_8321(chest.pos) instanceof class_2595 chestBE) {
                    // Slots are filled from index 0 in item order, stopping at whichever runs out
                    // first: the item array or the container size from method_5439.
                    for (int i = 0; i < chest.items.length && i < chestBE.method_5439(); i++)
                        chestBE.method_5447(i, chest.items[i].method_7972());
                }
            }
        }
        return true;
    }

    // ----------------------------------------------------------------
    // POSITION
    // ----------------------------------------------------------------

    private static void ensurePositionChosen(class_5281 world) {
        // Double-checked: the unsynchronized test skips the lock once a position exists for this
        // world, and the repeat inside the lock stops two threads that both missed from choosing
        // twice.
        class_3218 serverWorld = world.method_8410();
        if (positionChosen && cachedWorld.get() == serverWorld) return;
        synchronized (MindFlayerCorpseFeature.class) {
            if (positionChosen && cachedWorld.get() == serverWorld) return;
            // Clearing the cached blocks and chests forces ensureBlocksComputed to rebuild for the
            // new world instead of reusing a shape centred on the old origin.
            positionChosen = false;
            blocksByChunk = null;
            chestList = null;
            cachedWorld = new WeakReference<>(serverWorld);
            
            AbyssMindFlayerState state = AbyssMindFlayerState.get(serverWorld);

            // A stored position is used unless X is Integer.MIN_VALUE or both coordinates are 0;
            // either case falls through to the seed-derived choice.
            if (state.getCorpseX() != Integer.MIN_VALUE && !(state.getCorpseX() == 0 && state.getCorpseZ() == 0)) {
                corpseOriginX = state.getCorpseX();
                corpseOriginZ = state.getCorpseZ();
                StrangerThingsMod.LOGGER.info("[Abyss] Using stored corpse position ({}, {})", corpseOriginX, corpseOriginZ);
            } else {
                // Deterministic position derived from the world seed
                long seed = serverWorld.method_8412();
                // Seeding from the world seed mixed with a fixed constant makes the same seed give
                // the same angle and distance on every run.
                Random rng = new Random(seed ^ 0x4D696E64466C6179L);

                double angle = rng.nextDouble() * 2 * Math.PI;
                // nextInt(1101) yields 0..1100, so the distance lands in 900..2000 inclusive.
                int distance = MIN_DISTANCE + rng.nextInt(MAX_DISTANCE - MIN_DISTANCE + 1);

                // Polar to grid: angle 0 with distance 900 gives (900, 0); flooring keeps the
                // point within one block of that circle.
                corpseOriginX = class_3532.method_15357(Math.cos(angle) * distance);
                corpseOriginZ = class_3532.method_15357(Math.sin(angle) * distance);

                // Persisting the choice lets later loads take the stored branch above instead of
                // recomputing.
                state.setCorpsePosition(corpseOriginX, corpseOriginZ);

                StrangerThingsMod.LOGGER.info("[Abyss] Chose new corpse position ({}, {}) — distance {} blocks",
                        corpseOriginX, corpseOriginZ, distance);
            }
            // Set last, inside the lock, so a thread on the fast path only skips once both origin
            // fields are written.
            positionChosen = true;
        }
    }

    // ----------------------------------------------------------------
    // ANCHOR HEIGHT
    // ----------------------------------------------------------------

    private static int sampleAnchorY(class_5821<class_3111> context, int originX, int originZ) {
        // Sample five points across the body's central footprint simply to average out natural level fluctuations
        int center = findGroundSurface(context, originX, originZ);
        // The four extra probes sit 10 blocks out along each axis from the origin.
        int north = findGroundSurface(context, originX, originZ - 10);
        int south = findGroundSurface(context, originX, originZ + 10);
        int east = findGroundSurface(context, originX + 10, originZ);
        int west = findGroundSurface(context, originX - 10, originZ);

        int sum = center + north + south + east + west;
        // Floor of the mean: grounds of 64, 65, 63, 66 and 64 sum to 322, giving 64.4 and an
        // anchor of 64.
        return class_3532.method_15357(sum / 5.0);
    }

    private static int findGroundSurface(class_5821<class_3111> context, int x, int z) {
        // Each probe asks method_26261 for a column at x, z and then reads states from it by
        // height.
        class_3218 serverWorld = context.method_33652().method_8410();
        class_4966 sample = context.method_33653().method_26261(
                x,
                z,
                serverWorld,
                serverWorld.method_14178().method_41248()
        );

        // consecutiveAir counts the current run of empty states; passedGap latches once a run
        // reaches 8 and is never reset, so after the first deep enough gap any later solid state
        // ends the scan.
        int consecutiveAir = 0;
        boolean passedGap = false;

        // Scan downward; the first solid block below a gap of at least 8 air blocks is the ground
        for (int y = 255; y >= 0; y--) {
            if (sample.method_32892(y).method_26215()) {
                consecutiveAir++;
                if (consecutiveAir >= 8) {
                    passedGap = true;
                }
            } else {
                // Example: solid from 255 down to 200, empty from 199 to 70, solid at 69 gives 69;
                // a 5-deep gap would not count, because the run restarts at each solid state.
                if (passedGap) {
                    return y;
                }
                consecutiveAir = 0;
            }
        }

        // Reached only when no solid state lies below an 8-deep gap between 255 and 0; the
        // fallback is method_31607 of the world, and heights above 255 are never examined.
        return context.method_33652().method_31607();
    }


    private static void ensureBlocksComputed(class_5821<class_3111> context) {
        // Same double-checked pattern as ensurePositionChosen, and it relies on that method having
        // set the origin first.
        if (blocksByChunk != null) return;
        synchronized (MindFlayerCorpseFeature.class) {
            if (blocksByChunk != null) return;

            class_5281 world = context.method_33652();
            int anchorY = sampleAnchorY(context, corpseOriginX, corpseOriginZ);
            StrangerThingsMod.LOGGER.info("[Abyss] Corpse height calculated using Noise Sampler: anchorY={}", anchorY);
            Map<Long, Map<class_2338, class_2680>> byChunk = new HashMap<>();
            List<ChestData> chests = new ArrayList<>();

            class_243 root = new class_243(corpseOriginX + 0.5, anchorY + 4.0, corpseOriginZ + 0.5);
            // Space from the body base up to 384, with 140 as a floor, which bounds vs from below
            // at 140/256. Example: anchorY 64 gives 316 and vs = min(1, 316/256) = 1.0; anchorY
            // 250 gives 130, raised to 140, so vs ≈ 0.547.
            int availableHeadroom = Math.max(140, 384 - anchorY - 4);
            // vs scales only vertical node offsets and the upper torso centres; hs scales
            // horizontal offsets and the torso's x and z radii; rs scales the torso's y radii and
            // all limb radii.
            double vs = Math.min(1.0, availableHeadroom / 256.0);
            double hs = 1.35;
            double rs = 1.475;

            // Every shape, carve and chest is gathered into these local collections before
            // anything is published to the static fields.
            buildCorpse(byChunk, chests, root, hs, vs, rs, anchorY, corpseOriginX, corpseOriginZ);

            Map<Long, List<BlockEntry>> result = new HashMap<>();
            // Each column's position map becomes a flat list; because map keys are positions, a
            // spot written by several passes appears once, with the state from the last write.
            byChunk.forEach((ck, map) -> {
                List<BlockEntry> list = new ArrayList<>(map.size());
                map.forEach((pos, st) -> list.add(new BlockEntry(pos, st)));
                result.put(ck, list);
            });

            // chestList is assigned before the volatile blocksByChunk, so any thread that sees
            // blocksByChunk non-null in method_13151 also sees the chest list it iterates.
            chestList = chests;
            blocksByChunk = result;

            class_3218 serverWorld = world.method_8410();
            AbyssMindFlayerState state = AbyssMindFlayerState.get(serverWorld);
            // Records the anchor and origin in the saved state once the shape has been computed.
            state.markCorpseGenerated(anchorY, corpseOriginX, corpseOriginZ, 7);
            StrangerThingsMod.LOGGER.info("[Abyss] Mind Flayer corpse computed at ({}, {}, {}) — {} chunks",
                    corpseOriginX, anchorY, corpseOriginZ, result.size());
        }
    }

    // ----------------------------------------------------------------
    // CORPSE BUILDER
    // ----------------------------------------------------------------

    private static void buildCorpse(
            Map<Long, Map<class_2338, class_2680>> blocks,
            List<ChestData> chests,
            class_243 root, double hs, double vs, double rs,
            int anchorY, int originX, int originZ) {

        // Fetal Curl Shape: The Mind Flayer resting
        
        // Core Mass (Curling downwards and inwards)
        addEllipsoid(blocks, root.method_1031(0, 8, 0), 18 * hs, 12 * rs, 15 * hs, 0.10, 0.95); // Hips/Pelvis
        // The first two torso centres use fixed offsets of 8 and 22, while the upper two use 36 *
        // vs and 48 * vs, so only the upper torso moves down when headroom is short.
        addEllipsoid(blocks, root.method_1031(0, 22, 1), 14 * hs, 13 * rs, 12 * hs, 0.08, 0.96); // Lower Back & Belly
        addEllipsoid(blocks, root.method_1031(0, 36 * vs, 0),  10 * hs, 14 * rs, 8 * hs, 0.06, 0.97); // Ribcage
        addEllipsoid(blocks, root.method_1031(0, 48 * vs, 0),  7 * hs,  10 * rs, 6 * hs, 0.05, 0.97); // Shoulders

        // Legs — tucked fetal limbs
        addLimb(blocks, root, hs, vs, rs, n(8, 10, 10, 6.5), n(18, 30, 16, 6.0), n(26, 58, 22, 5.5), n(32, 95, 24, 5.0), n(30, 130, 22, 4.4), n(28, 158, 16, 3.8), n(24, 198, 10, 3.0), n(18, 228, 4,  2.2), n(14, 242, 0,  1.6));
        // Each n(x, y, z, radius) node is an offset from root, scaled by toWorld; the legs come in
        // pairs with x negated, reaching y 216..242 before vs, with radii tapering from about 6
        // down to about 1.5 before rs.
        addLimb(blocks, root, hs, vs, rs, n(-8, 10, 10, 6.5), n(-18, 30, 16, 6.0), n(-26, 58, 22, 5.5), n(-32, 95, 24, 5.0), n(-31, 130, 22, 4.4), n(-28, 158, 16, 3.8), n(-24, 198, 10, 3.0), n(-18, 228, 4,  2.2), n(-15, 242, 1,  1.6));
        addLimb(blocks, root, hs, vs, rs, n(12, 12, 6, 6.2), n(24, 30, 8, 5.8), n(36, 55, 11, 5.2), n(46, 90, 12, 4.7), n(50, 120, 10, 4.2), n(49, 148, 5,  3.6), n(42, 185, 0,  2.8), n(34, 218, -3, 2.1), n(30, 232, -5, 1.5));
        addLimb(blocks, root, hs, vs, rs, n(-12, 12, 6, 6.2), n(-24, 30, 8, 5.8), n(-36, 55, 11, 5.2), n(-46, 90, 12, 4.7), n(-49, 120, 10, 4.2), n(-49, 148, 5,  3.6), n(-42, 185, 0,  2.8), n(-34, 218, -3, 2.1), n(-31, 232, -4, 1.5));
        addLimb(blocks, root, hs, vs, rs, n(12, 12, -4, 6.0), n(22, 30, -8, 5.6), n(32, 56, -13, 5.0), n(42, 92, -16, 4.5), n(46, 120, -15, 3.9), n(44, 148, -10, 3.4), n(40, 182, -5, 2.7), n(32, 212, 0, 2.0), n(28, 224, 2, 1.4));
        addLimb(blocks, root, hs, vs, rs, n(-12, 12, -4, 6.0), n(-22, 30, -8, 5.6), n(-32, 56, -13, 5.0), n(-42, 92, -16, 4.5), n(-45, 120, -15, 3.9), n(-44, 148, -10, 3.4), n(-40, 182, -5, 2.7), n(-32, 212, 0, 2.0), n(-29, 224, 3, 1.4));
        addLimb(blocks, root, hs, vs, rs, n(6, 10, -9, 5.8), n(12, 28, -14, 5.4), n(18, 52, -19, 4.8), n(22, 90, -22, 4.3), n(21, 118, -20, 3.8), n(18, 146, -16, 3.2), n(14, 178, -10,  2.5), n(10, 204,  -4, 1.9), n(7,  216,  -1, 1.3));
        addLimb(blocks, root, hs, vs, rs, n(-6, 10, -9, 5.8), n(-12, 28, -14, 5.4), n(-18, 52, -19, 4.8), n(-22, 90, -22, 4.3), n(-22, 118, -20, 3.8), n(-18, 146, -16, 3.2), n(-14, 178, -10, 2.5), n(-10, 204, -4, 1.9), n(-8, 216, -2, 1.3));
        
        // Arms curving around the knees/chest
        addLimb(blocks, root, hs, vs, rs, n(4, 14, 8, 5.5), n(9, 36, 12, 5.0), n(14, 65, 15, 4.5), n(20, 110, 16, 4.0), n(24, 145, 14, 3.5), n(27, 180, 10, 3.0), n(28, 225, 5, 2.4), n(28, 258, -1, 1.8), n(27, 274, -4, 1.3));
        // These two short limbs have five nodes, so each gives four tube segments and three joint
        // bulges.
        addLimb(blocks, root, hs, vs, rs, n(-5, 14, 12, 4.0), n(-7, 32, 14, 3.6), n(-10, 55, 17, 3.0), n(-12, 80, 19, 2.3), n(-13, 92, 20, 1.7));
        addLimb(blocks, root, hs, vs, rs, n(5, 14, 12, 4.0), n(7, 32, 14, 3.6), n(10, 55, 17, 3.0), n(12, 80, 19, 2.3), n(13, 92, 20, 1.7));

        // Order matters because addBlock overwrites. The fifteen solid shapes (four torso
        // ellipsoids and eleven limbs) come first. Clearing then adds air only where nothing was
        // placed. Hollowing overwrites the body interior with air, and the floor and entrances
        // overwrite it again.
        clearTerrainAroundBody(blocks, root, hs, rs, anchorY);
        hollowOutBody(blocks, root, hs, vs, rs);
        // Chests go into their own list, not the block map; their height is recomputed from the
        // same pelvis numbers that hollowing uses.
        setupChests(chests, root, hs, vs);
        // A lone block 10 below the anchor, under the body's base; addBlock drops it when anchorY
        // is below 10.
        addBlock(blocks, originX, anchorY - 10, originZ, CRYING_OBSIDIAN);
    }

    // ----------------------------------------------------------------
    // SHAPE HELPERS
    // ----------------------------------------------------------------

    private static void addEllipsoid(Map<Long, Map<class_2338, class_2680>> blocks, class_243 center, double rx, double ry, double rz, double roughness, double cryingBias) {
        // The loop box extends one block past each radius; the edge test below accepts norm up to
        // 1 + roughness / 2, slightly beyond the nominal surface.
        int minX = class_3532.method_15357(center.field_1352 - rx - 1);
        int maxX = class_3532.method_15384(center.field_1352 + rx + 1);
        int minY = class_3532.method_15357(center.field_1351 - ry - 1);
        int maxY = class_3532.method_15384(center.field_1351 + ry + 1);
        int minZ = class_3532.method_15357(center.field_1350 - rz - 1);
        int maxZ = class_3532.method_15384(center.field_1350 + rz + 1);

        for (int x = minX; x <= maxX; x++) {
            double dx = (x + 0.5 - center.field_1352) / rx;
            double dx2 = dx * dx;
            for (int y = minY; y <= maxY; y++) {
                // Only y is range-checked here; addBlock enforces the same height range anyway, so
                // this just skips whole z rows early.
                if (y < MIN_Y || y > MAX_Y) continue;
                double dy = (y + 0.5 - center.field_1351) / ry;
                double dy2 = dy * dy;
                for (int z = minZ; z <= maxZ; z++) {
                    double dz = (z + 0.5 - center.field_1350) / rz;
                    double norm = dx2 + dy2 + dz * dz;
                    // sample returns 0..1, so edgeNoise lies within ±roughness/2: with roughness
                    // 0.10, the surface cut-off varies per block between norm 0.95 and 1.05.
                    double edgeNoise = (sample(x * 0.9, y * 1.1, z * 0.9) - 0.5) * roughness;
                    if (norm > 1.0 + edgeNoise) continue;
                    // norm is passed on so the palette can tell blocks near the surface (norm near
                    // 1) from inner ones.
                    addBlock(blocks, x, y, z, choosePaletteBlock(x, y, z, norm, cryingBias));
                }
            }
        }
    }

    /**
     * For n nodes this draws n-1 tapered tube segments, then n-2 bulges at the interior joints;
     * nine nodes give 8 tubes and 7 bulges.
     */
    private static void addLimb(Map<Long, Map<class_2338, class_2680>> blocks, class_243 root, double hs, double vs, double rs, double[]... nodes) {
        for (int i = 0; i < nodes.length - 1; i++) {
            class_243 start = toWorld(root, nodes[i], hs, vs);
            class_243 end = toWorld(root, nodes[i + 1], hs, vs);
            // Node radii are scaled by rs only; node positions use hs and vs through toWorld.
            double sr = nodes[i][3] * rs;
            double er = nodes[i + 1][3] * rs;
            addTube(blocks, start, end, sr, er, 0.10, 0.96);
        }
        for (int i = 1; i < nodes.length - 1; i++) {
            class_243 pos = toWorld(root, nodes[i], hs, vs);
            // Joints are 1.3 times the scaled node radius and flattened: node radius 6.0 with rs
            // 1.475 gives 11.505, so the bulge has radius about 13.8 horizontally and 9.8
            // vertically.
            double bulgeR = nodes[i][3] * rs * 1.3;
            addEllipsoid(blocks, pos, bulgeR * 1.2, bulgeR * 0.85, bulgeR * 1.2, 0.14, 0.94);
        }
    }

    private static void addTube(Map<Long, Map<class_2338, class_2680>> blocks, class_243 start, class_243 end, double startRadius, double endRadius, double roughness, double cryingBias) {
        // The segment is stamped as a chain of ellipsoids: a length of 20 gives ceil(27) = 27
        // steps, so 28 ellipsoids from t = 0 to t = 1; short segments get at least 3 steps.
        double distance = start.method_1022(end);
        int steps = Math.max(3, class_3532.method_15384(distance * 1.35));
        // Sideways wobble grows with length but is capped at 3.5 blocks; a length of 20 gives 1.1.
        double wobbleAmp = Math.min(distance * 0.055, 3.5);
        // Shifts the wobble lookups below by a value tied to this segment's start point.
        double seed = sample(start.field_1352 * 0.31, start.field_1351 * 0.29, start.field_1350 * 0.33);

        for (int step = 0; step <= steps; step++) {
            double t = step / (double) steps;
            class_243 point = start.method_35590(end, t);
            // sin(t·π) is 0 at both ends, so the wobble vanishes at the nodes and consecutive
            // segments stay joined; it peaks at the midpoint.
            double envelope = Math.sin(t * Math.PI);
            // wx and wz are rescaled to -1..1 and move the point only horizontally.
            double wx = (sample(point.field_1352 * 0.47 + seed * 97.0, point.field_1351 * 0.31, point.field_1350 * 0.47) - 0.5) * 2.0;
            double wz = (sample(point.field_1352 * 0.47, point.field_1351 * 0.31 + seed * 113.0, point.field_1350 * 0.47) - 0.5) * 2.0;
            point = point.method_1031(wx * wobbleAmp * envelope, 0.0, wz * wobbleAmp * envelope);
            double radius = class_3532.method_16436(t, startRadius, endRadius);
            // The radius varies by up to ±9% (0.18 times a value within ±0.5) around the linear
            // taper from startRadius to endRadius.
            double pulse = 1.0 + (sample(point.field_1352 * 0.38, point.field_1351 * 0.22, point.field_1350 * 0.38) - 0.5) * 0.18;
            radius *= pulse;
            // Tube cross-sections are 10% taller than they are wide.
            addEllipsoid(blocks, point, radius, radius * 1.1, radius, roughness, cryingBias);
        }
    }

    /**
     * Carves air into the terrain around the corpse so it isn't buried.
     */
    private static void clearTerrainAroundBody(Map<Long, Map<class_2338, class_2680>> blocks, class_243 root, double hs, double rs, int anchorY) {
        class_2680 air = class_2246.field_10124.method_9564();
        // The clear zones are the four torso ellipsoids with every radius enlarged by 12 blocks;
        // limbs get no clear zone of their own.
        double buffer = 12.0; // Extra room around the body in every direction

        // Clear a generous volume for each body shape
        double[][] clearZones = {
            // {centerX, centerY, centerZ, radiusX, radiusY, radiusZ}
            {root.field_1352, root.field_1351 + 8,     root.field_1350,     18*hs + buffer, 12*rs + buffer, 15*hs + buffer},  // pelvis
            {root.field_1352, root.field_1351 + 22,    root.field_1350 + 1, 14*hs + buffer, 13*rs + buffer, 12*hs + buffer},  // lower back
            {root.field_1352, root.field_1351 + 36,    root.field_1350,     10*hs + buffer, 14*rs + buffer, 8*hs + buffer},     // ribcage
            {root.field_1352, root.field_1351 + 48,    root.field_1350,      7*hs + buffer, 10*rs + buffer,  6*hs + buffer},    // upper torso
        };

        for (double[] zone : clearZones) {
            double cx = zone[0], cy = zone[1], cz = zone[2];
            double rx = zone[3], ry = zone[4], rz = zone[5];

            int minX = class_3532.method_15357(cx - rx);
            int maxX = class_3532.method_15384(cx + rx);
            int minY = class_3532.method_15357(cy - ry);
            int maxY = class_3532.method_15384(cy + ry);
            int minZ = class_3532.method_15357(cz - rz);
            int maxZ = class_3532.method_15384(cz + rz);

            for (int x = minX; x <= maxX; x++) {
                double dx = (x + 0.5 - cx) / rx;
                double dx2 = dx * dx;
                for (int y = Math.max(minY, MIN_Y); y <= Math.min(maxY, MAX_Y); y++) {
                    double dy = (y + 0.5 - cy) / ry;
                    double dy2 = dy * dy;
                    for (int z = minZ; z <= maxZ; z++) {
                        double dz = (z + 0.5 - cz) / rz;
                        if (dx2 + dy2 + dz * dz > 1.0) continue;
                        // Only carve above the ground support layer.
                        if (y < anchorY - 1) continue;
                        // Don't carve blocks that the corpse itself placed.
                        long ck = class_1923.method_8331(x >> 4, z >> 4);
                        // This skip depends on call order: buildCorpse runs clearing after all
                        // shapes and limbs, so every placed body block is already in the map.
                        class_2338 pos = new class_2338(x, y, z);
                        Map<class_2338, class_2680> chunkBlocks = blocks.get(ck);
                        if (chunkBlocks != null && chunkBlocks.containsKey(pos)) continue;
                        // Air is stored as a real entry, so method_13151 writes it over whatever
                        // terrain is already in that spot.
                        addBlock(blocks, x, y, z, air);
                    }
                }
            }
        }
    }

    /**
     * Carves an interior cavity into the corpse body, lays a floor and
     * opens entrances through the shell.
     */
    private static void hollowOutBody(Map<Long, Map<class_2338, class_2680>> blocks, class_243 root, double hs, double vs, double rs) {
        // Each torso ellipsoid's radii shrink by 4, leaving a shell about 4 blocks thick; with hs
        // 1.35 and rs 1.475, the pelvis's inner radii become 20.3, 13.7 and 16.25.
        double shell = 4.0;

        // Only hollow the large body shapes, leaving the thin limbs solid
        double[][] bodies = {
            {root.field_1352, root.field_1351 + 8,     root.field_1350,     18*hs, 12*rs, 15*hs},  
            {root.field_1352, root.field_1351 + 22,    root.field_1350 + 1, 14*hs, 13*rs, 12*hs},  
            {root.field_1352, root.field_1351 + 36*vs, root.field_1350,     10*hs, 14*rs, 8*hs},     
            {root.field_1352, root.field_1351 + 48*vs, root.field_1350,      7*hs, 10*rs,  6*hs},    
        };

        // Bounding box covering every body
        int bMinX = Integer.MAX_VALUE, bMaxX = Integer.MIN_VALUE;
        int bMinY = Integer.MAX_VALUE, bMaxY = Integer.MIN_VALUE;
        int bMinZ = Integer.MAX_VALUE, bMaxZ = Integer.MIN_VALUE;
        // The scan box is the union of the four outer boxes, which contains every shrunken cavity.
        for (double[] b : bodies) {
            bMinX = Math.min(bMinX, class_3532.method_15357(b[0] - b[3]));
            bMaxX = Math.max(bMaxX, class_3532.method_15384(b[0] + b[3]));
            bMinY = Math.min(bMinY, class_3532.method_15357(b[1] - b[4]));
            bMaxY = Math.max(bMaxY, class_3532.method_15384(b[1] + b[4]));
            bMinZ = Math.min(bMinZ, class_3532.method_15357(b[2] - b[5]));
            bMaxZ = Math.max(bMaxZ, class_3532.method_15384(b[2] + b[5]));
        }

        class_2680 air = class_2246.field_10124.method_9564();
        for (int x = bMinX; x <= bMaxX; x++) {
            for (int y = Math.max(bMinY, MIN_Y); y <= Math.min(bMaxY, MAX_Y); y++) {
                for (int z = bMinZ; z <= bMaxZ; z++) {
                    for (double[] b : bodies) {
                        double innerRx = b[3] - shell;
                        double innerRy = b[4] - shell;
                        double innerRz = b[5] - shell;
                        // A body whose radius is 4 or less on some axis has no cavity and is
                        // skipped.
                        if (innerRx <= 0 || innerRy <= 0 || innerRz <= 0) continue;
                        double dx = (x + 0.5 - b[0]) / innerRx;
                        double dy = (y + 0.5 - b[1]) / innerRy;
                        double dz = (z + 0.5 - b[2]) / innerRz;
                        // Air overwrites whatever the shapes or clearing put there, including
                        // parts of limbs that pass inside a cavity.
                        if (dx*dx + dy*dy + dz*dz <= 1.0) {
                            addBlock(blocks, x, y, z, air);
                            break; // already carved — skip remaining bodies
                        }
                    }
                }
            }
        }

        // Force a wide flat floor at the very bottom of the hollow interior.
        double lowestCenter = root.field_1351 + 8;
        double lowestInnerRy = 12.0 * rs - shell;
        // The floor sits one above the lowest point of the pelvis cavity: anchorY 64 puts the root
        // at 68 and the pelvis centre at 76, and 76 − 13.7 = 62.3, so floorY is 63, with a second
        // layer at 62.
        int floorY = class_3532.method_15357(lowestCenter - lowestInnerRy) + 1;

        double floorRx = 18.0 * hs - shell;
        double floorRz = 15.0 * hs - shell;
        // The floor is a filled ellipse with the pelvis's inner horizontal radii, written after
        // the carve so it replaces air there.
        for (int x = class_3532.method_15357(root.field_1352 - floorRx); x <= class_3532.method_15384(root.field_1352 + floorRx); x++) {
            for (int z = class_3532.method_15357(root.field_1350 - floorRz); z <= class_3532.method_15384(root.field_1350 + floorRz); z++) {
                double dx = (x + 0.5 - root.field_1352) / floorRx;
                double dz = (z + 0.5 - root.field_1350) / floorRz;
                if (dx * dx + dz * dz <= 1.0) {
                    addBlock(blocks, x, floorY, z, POLISHED_BLACKSTONE);
                    addBlock(blocks, x, floorY - 1, z, BLACKSTONE);
                }
            }
        }

        // Carve 3 escape tunnels through the body shell at floor level
        int entranceBottom = floorY + 1;
        // Openings span floorY + 1 through floorY + 7 inclusive. With hs 1.35, the +X passage runs
        // from 18.9 to 27 blocks past the root (rounded down) and is 5 wide in z. The -X one
        // mirrors it, and the +Z one runs from 14.85 to 22.95 and is 5 wide in x.
        int entranceTop = entranceBottom + 6;
        
        // +X Escape (Side egress)
        carveEntrance(blocks, class_3532.method_15357(root.field_1352 + 14*hs), class_3532.method_15357(root.field_1352 + 20*hs), entranceBottom, entranceTop, class_3532.method_15357(root.field_1350) - 2, class_3532.method_15357(root.field_1350) + 2);
        
        // -X Escape (Side egress)
        carveEntrance(blocks, class_3532.method_15357(root.field_1352 - 20*hs), class_3532.method_15357(root.field_1352 - 14*hs), entranceBottom, entranceTop, class_3532.method_15357(root.field_1350) - 2, class_3532.method_15357(root.field_1350) + 2);
        
        // +Z Escape (Front egress)
        carveEntrance(blocks, class_3532.method_15357(root.field_1352) - 2, class_3532.method_15357(root.field_1352) + 2, entranceBottom, entranceTop, class_3532.method_15357(root.field_1350 + 11*hs), class_3532.method_15357(root.field_1350 + 17*hs));
    }

    /**
     * Bounds are inclusive on every axis; the loops do nothing when x1 > x2, y1 > y2 or z1 > z2.
     */
    private static void carveEntrance(Map<Long, Map<class_2338, class_2680>> blocks, int x1, int x2, int y1, int y2, int z1, int z2) {
        class_2680 air = class_2246.field_10124.method_9564();
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                for (int y = y1; y <= y2; y++) {
                    // fromEdge is 0 on any side face of the box, so the top layer keeps its whole
                    // outer ring, not just its corners; skipped cells get no entry here, so they
                    // keep whatever an earlier pass stored, which may itself be air.
                    int fromEdge = Math.min(Math.min(x - x1, x2 - x), Math.min(z - z1, z2 - z));
                    int fromTop  = y2 - y;
                    if (fromTop == 0 && fromEdge == 0) continue; // Keep the top edge solid
                    addBlock(blocks, x, y, z, air);
                }
            }
        }
    }

    // ----------------------------------------------------------------
    // CHESTS
    // ----------------------------------------------------------------

    private static void setupChests(List<ChestData> chests, class_243 root, double hs, double vs) {
        double lowestCenterY = root.field_1351 + 8;
        double lowestInnerRy = 13.700000000000003; // inner radius of the pelvis body (12 * rs - shell)
        // The constant 13.7 equals 12 * rs - shell only for the rs of 1.475 and the shell of 4
        // used elsewhere; if either changes, the chests no longer line up with the floor
        // hollowOutBody lays.
        int floorY = class_3532.method_15357(lowestCenterY - lowestInnerRy) + 1;
        // All four chests share this height, one above the floor (64 for anchorY 64), at root
        // offsets (0, +2), (+8, 0), (-8, 0) and (0, -6) in x and z.
        int chestY = floorY + 1;

        // Torso chest (main loot)
        chests.add(new ChestData(
            new class_2338(class_3532.method_15357(root.field_1352), chestY, class_3532.method_15357(root.field_1350 + 2)),
            new class_1799(ModItems.FLAMETHROWER),
            new class_1799(ModItems.THREE_MUSKETEERS, 3),
            new class_1799(class_1802.field_8463, 2)
        ));

        // Left Side Thigh Chest
        chests.add(new ChestData(
            new class_2338(class_3532.method_15357(root.field_1352 + 8), chestY, class_3532.method_15357(root.field_1350)),
            new class_1799(ModItems.DEMOGORGON_SPAWN_EGG, 2),
            new class_1799(ModItems.DEMODOG_SPAWN_EGG, 3),
            new class_1799(ModItems.DEMO_BAT_SPAWN_EGG, 3)
        ));
        
        // Right Side Thigh Chest
        chests.add(new ChestData(
            new class_2338(class_3532.method_15357(root.field_1352 - 8), chestY, class_3532.method_15357(root.field_1350)),
            new class_1799(ModItems.WALKMAN),
            new class_1799(ModItems.MUSIC_DISC_KATE_BUSH)
        ));

        // Chest facing the front entrance
        chests.add(new ChestData(
            new class_2338(class_3532.method_15357(root.field_1352), chestY, class_3532.method_15357(root.field_1350 - 6)),
            new class_1799(class_1802.field_8477, 4),
            new class_1799(class_1802.field_8634, 6),
            new class_1799(class_1802.field_8367),
            new class_1799(class_1802.field_22021, 2)
        ));
    }

    // ----------------------------------------------------------------
    // UTILITY
    // ----------------------------------------------------------------

    private static void addBlock(Map<Long, Map<class_2338, class_2680>> blocks, int x, int y, int z, class_2680 state) {
        // Writes outside 0..383 are dropped; the column key uses the same x >> 4, z >> 4 shift as
        // method_13151, and a later write to the same position replaces the earlier state.
        if (y < MIN_Y || y > MAX_Y) return;
        long ck = class_1923.method_8331(x >> 4, z >> 4);
        blocks.computeIfAbsent(ck, k -> new HashMap<>()).put(new class_2338(x, y, z), state);
    }

    /**
     * Packs a limb node as {x, y, z, radius} in unscaled body units.
     */
    private static double[] n(double x, double y, double z, double radius)  {
        return new double[] { x, y, z, radius }; 
    }
    
    /**
     * Horizontal offsets are scaled by hs and vertical ones by vs: a node (10, 100, -4) with hs
     * 1.35 and vs 1.0 lands at root + (13.5, 100, -5.4).
     */
    private static class_243 toWorld(class_243 root, double[] node, double hs, double vs) {
        return new class_243(root.field_1352 + node[0] * hs,
                root.field_1351 + node[1] * vs,
                root.field_1350 + node[2] * hs);
    }

    /**
     * Thresholds are tested top to bottom and the first match wins; shell is 1 − norm, so it is
     * near 0 at the surface, grows inward, and is negative for edge blocks the noise let past norm
     * 1.
     */
    private static class_2680 choosePaletteBlock(int x, int y, int z, double normalized, double cryingBias) {
        double noise = sample(x * 0.55, y * 0.320, z * 0.55);
        double shell = 1.0 - normalized;
        // Only the outermost band, with noise above the bias, gets the first state: with bias
        // 0.95, noise 0.98 at shell 0.02 qualifies, while noise 0.90 there falls to the next test.
        if (shell < 0.035 && noise > cryingBias) return CRYING_OBSIDIAN;
        if (shell < 0.120 && noise > 0.4)         return OBSIDIAN;
        if (shell < 0.15 && noise < 0.08)         return POLISHED_BLACKSTONE;
        // Below the surface bands, noise alone decides: above 0.92, above 0.82, above 0.64, below
        // 0.05, below 0.12 and below 0.30 each pick a state, and everything else gets the default.
        if (noise > 0.92)                         return CRACKED_DEEPSLATE_TILES;
        if (noise > 0.82)                         return BASALT;
        if (noise > 0.64)                         return POLISHED_BLACKSTONE;
        if (noise < 0.05)                         return POLISHED_BASALT;
        if (noise < 0.12)                         return COBBLED_DEEPSLATE;
        if (noise < 0.30)                         return OBSIDIAN;
        if (shell > 0.30)                         return BLACKSTONE;
        return BLACKSTONE;
    }

    // Deterministic hash of the coordinates, mapped to [0, 1]
    private static double sample(double x, double y, double z) {
        // Mixes the three scaled coordinates using the FNV-1a offset basis and prime, folds the
        // high half into the low, then keeps 10 bits, giving one of 1024 evenly spaced values from
        // 0 to 1 inclusive.
        long bits = 1469598103934665603L;
        // Only the exact double values feed the hash, so the same coordinates give the same result
        // on every call and every run.
        bits ^= Double.doubleToLongBits(x * 0.7548776662466927);
        bits *= 0x100000001b3L;
        bits ^= Double.doubleToLongBits(y * 0.5698402909980532);
        bits *= 0x100000001b3L;
        bits ^= Double.doubleToLongBits(z * 0.4385795553105316);
        bits *= 0x100000001b3L;
        bits ^= (bits >>> 32);
        return ((bits >>> 11) & 0x3FFL) / 1023.0;
    }

    /**
     * One pending write, a position and a state, produced when ensureBlocksComputed flattens each
     * column's map.
     */
    private record BlockEntry(class_2338 pos, class_2680 state) {}
    /**
     * A chest position and its stacks in slot order; these instances live in chestList and are
     * read by every call that places them.
     */
    private record ChestData(class_2338 pos, class_1799... items) {}
}
