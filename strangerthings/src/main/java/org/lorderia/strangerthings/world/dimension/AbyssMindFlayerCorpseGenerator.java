/*
 * Builds a huge, hollow, many-limbed structure out of dark stone around the world origin, runs it
 * only once per stored version, and then records it in AbyssMindFlayerState. ensureCorpseExists
 * checks that state, loads the chunks around the origin, and picks or reuses an anchor height. It
 * wipes any earlier build and then calls buildCorpse, which stacks torso ellipsoids, chains limb
 * tubes, hollows the torso, and adds a floor, entrances, chests and a marker block. Every solid
 * shape ends in placeEllipsoid and choosePaletteBlock, whose texture comes from the sample hash,
 * so the same anchor always gives the same blocks. The order matters: hollowing must follow all
 * solid shapes, and chests must follow hollowing.
 */
package org.lorderia.strangerthings.world.dimension;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2595;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.init.ModItems;
import org.lorderia.strangerthings.world.AbyssMindFlayerState;

public final class AbyssMindFlayerCorpseGenerator {
    /**
     * When the version stored in AbyssMindFlayerState is lower than this number, the corpse is
     * cleared and rebuilt, so raise it whenever the shape changes.
     */
    private static final int CORPSE_VERSION = 6;
    private static final int ORIGIN_X = 0;
    private static final int ORIGIN_Z = 0;
    /**
     * A radius of 7 means chunk coordinates -7 to 7 on each axis, which is 225 chunks, or block x
     * and z from -112 to 127.
     */
    private static final int LOAD_RADIUS_CHUNKS = 7;
    /**
     * Every block write in this class uses these flags, so they apply alike to building, clearing,
     * hollowing and chest placement.
     */
    private static final int PLACE_FLAGS = 48;

    /**
     * These constants form the block palette used by choosePaletteBlock, and isCorpseMaterial
     * checks the same nine block fields when it clears an old build.
     */
    private static final class_2680 BLACKSTONE = class_2246.field_23869.method_9564();
    private static final class_2680 POLISHED_BLACKSTONE = class_2246.field_23873.method_9564();
    private static final class_2680 BASALT = class_2246.field_22091.method_9564();
    private static final class_2680 POLISHED_BASALT = class_2246.field_23151.method_9564();
    private static final class_2680 DEEPSLATE = class_2246.field_28888.method_9564();
    private static final class_2680 COBBLED_DEEPSLATE = class_2246.field_29031.method_9564();
    private static final class_2680 CRACKED_DEEPSLATE_TILES = class_2246.field_29223.method_9564();
    private static final class_2680 OBSIDIAN = class_2246.field_10540.method_9564();
    private static final class_2680 CRYING_OBSIDIAN = class_2246.field_22423.method_9564();

    private AbyssMindFlayerCorpseGenerator() {}

    public static void register() {}

    /**
     * Returns at once when a corpse exists at the current version or newer. Otherwise it rebuilds,
     * reusing the stored anchor height when one exists, so a version upgrade lands in the same
     * place as the old build.
     */
    private static void ensureCorpseExists(class_3218 world) {
        AbyssMindFlayerState state = AbyssMindFlayerState.get(world);
        if (state.isCorpseGenerated() && state.getCorpseVersion() >= CORPSE_VERSION) {
            return;
        }

        long startTime = System.currentTimeMillis();
        // Chunks are loaded before the heightmap is sampled and before any blocks are written, so
        // both the height readings and the writes act on loaded terrain.
        loadOriginChunks(world);

        // Integer.MIN_VALUE marks that no anchor has been stored yet. Only in that case is the
        // height sampled from terrain.
        int anchorY = state.getAnchorY() != Integer.MIN_VALUE
            ? state.getAnchorY()
            : sampleAnchorY(world);
        // The old footprint is cleared only when an earlier build is recorded, so that a first
        // build never erases existing blocks of the palette types.
        if (state.isCorpseGenerated()) {
            clearCorpseFootprint(world, anchorY);
        }
        buildCorpse(world, new class_2338(ORIGIN_X, anchorY, ORIGIN_Z));
        // The anchor and version are written after the build finishes, so a build that throws part
        // way through leaves the state unmarked and is attempted again.
        state.markCorpseGenerated(anchorY, ORIGIN_X, ORIGIN_Z, CORPSE_VERSION);

        long elapsed = System.currentTimeMillis() - startTime;
        StrangerThingsMod.LOGGER.info("[Abyss] Generated dead Mind Flayer corpse at ({}, {}, {}) in {}ms", ORIGIN_X, anchorY, ORIGIN_Z, elapsed);
    }

    /**
     * Calls world.method_8497 for every chunk in the square; the returned chunks are not used, and
     * the call is made only for its loading effect.
     */
    private static void loadOriginChunks(class_3218 world) {
        for (int chunkX = -LOAD_RADIUS_CHUNKS; chunkX <= LOAD_RADIUS_CHUNKS; chunkX++) {
            for (int chunkZ = -LOAD_RADIUS_CHUNKS; chunkZ <= LOAD_RADIUS_CHUNKS; chunkZ++) {
                world.method_8497(chunkX, chunkZ);
            }
        }
    }

    /**
     * Samples 16 x positions (-30 to 30) and 13 z positions (-25 to 23) in steps of 4, which is
     * 208 columns, and keeps the highest heightmap value. Starting from method_31607 means the
     * result is never below that bound, even if every sample is lower.
     */
    private static int sampleAnchorY(class_3218 world) {
        int highest = world.method_31607();
        for (int x = -30; x <= 30; x += 4) {
            for (int z = -25; z <= 25; z += 4) {
                highest = Math.max(highest, world.method_8624(class_2902.class_2903.field_13202, ORIGIN_X + x, ORIGIN_Z + z));
            }
        }
        return highest;
    }

    /**
     * Builds the corpse in the order solid torso, eleven limbs, hollow cavity, chests, then
     * marker. Each step overwrites what came before it, so the order must be kept.
     */
    private static void buildCorpse(class_3218 world, class_2338 anchor) {
        // The root is centred on the anchor block and raised 12 blocks. For anchor (0, 64, 0) it
        // is (0.5, 76.0, 0.5).
        class_243 root = new class_243(anchor.method_10263() + 0.5, anchor.method_10264() + 12.0, anchor.method_10260() + 0.5);
        // Headroom is the space above the root, clamped to at least 140. If method_31600 returns
        // 320 and the anchor is at 64, headroom is 320 - 64 - 12 = 244 and verticalScale is
        // 244/256, about 0.953. If the anchor is at 200, headroom is 108, which is raised to 140,
        // giving a verticalScale of about 0.547.
        int availableHeadroom = Math.max(140, world.method_31600() - anchor.method_10264() - 12);
        double verticalScale = Math.min(1.0, availableHeadroom / 256.0);
        double horizontalScale = 1.35;
        double radiusScale = 1.475;

        // These four torso ellipsoids must keep the same centres and radii as the bodies array in
        // hollowOutBody. Only the upper two use verticalScale for their height offset. The radii
        // scale x and z by horizontalScale and y by radiusScale, so the lowest ellipsoid measures
        // 24.3 by 17.7 by 20.25.
        placeEllipsoid(world, root.method_1031(0.0, 8.0, 0.0), 18.0 * horizontalScale, 12.0 * radiusScale, 15.0 * horizontalScale, 0.1, 0.95);
        placeEllipsoid(world, root.method_1031(0.0, 22.0, 1.0), 14.0 * horizontalScale, 13.0 * radiusScale, 12.0 * horizontalScale, 0.08, 0.96);
        placeEllipsoid(world, root.method_1031(0.0, 36.0 * verticalScale, 0.0), 10.0 * horizontalScale, 14.0 * radiusScale, 8.0 * horizontalScale, 0.06, 0.97);
        placeEllipsoid(world, root.method_1031(0.0, 48.0 * verticalScale, 0.0), 7.0 * horizontalScale, 10.0 * radiusScale, 6.0 * horizontalScale, 0.05, 0.97);

        // Each node holds an unscaled x, y, z offset from the root and a radius. Limbs are mostly
        // paired by flipping the sign of x, and each limb has nine nodes except the last two,
        // which have five. The highest node, at y 274 in the limb at 188, is multiplied by
        // verticalScale.
        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(8.0, 10.0, 10.0, 6.5),
            node(18.0, 30.0, 16.0, 6.0),
            node(26.0, 58.0, 22.0, 5.5),
            node(32.0, 95.0, 24.0, 5.0),
            node(30.0, 130.0, 22.0, 4.4),
            node(28.0, 158.0, 16.0, 3.8),
            node(24.0, 198.0, 10.0, 3.0),
            node(18.0, 228.0, 4.0, 2.2),
            node(14.0, 242.0, 0.0, 1.6)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(-8.0, 10.0, 10.0, 6.5),
            node(-18.0, 30.0, 16.0, 6.0),
            node(-26.0, 58.0, 22.0, 5.5),
            node(-32.0, 95.0, 24.0, 5.0),
            node(-31.0, 130.0, 22.0, 4.4),
            node(-28.0, 158.0, 16.0, 3.8),
            node(-24.0, 198.0, 10.0, 3.0),
            node(-18.0, 228.0, 4.0, 2.2),
            node(-15.0, 242.0, 1.0, 1.6)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(12.0, 12.0, 6.0, 6.2),
            node(24.0, 30.0, 8.0, 5.8),
            node(36.0, 55.0, 11.0, 5.2),
            node(46.0, 90.0, 12.0, 4.7),
            node(50.0, 120.0, 10.0, 4.2),
            node(49.0, 148.0, 5.0, 3.6),
            node(42.0, 185.0, 0.0, 2.8),
            node(34.0, 218.0, -3.0, 2.1),
            node(30.0, 232.0, -5.0, 1.5)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(-12.0, 12.0, 6.0, 6.2),
            node(-24.0, 30.0, 8.0, 5.8),
            node(-36.0, 55.0, 11.0, 5.2),
            node(-46.0, 90.0, 12.0, 4.7),
            node(-49.0, 120.0, 10.0, 4.2),
            node(-49.0, 148.0, 5.0, 3.6),
            node(-42.0, 185.0, 0.0, 2.8),
            node(-34.0, 218.0, -3.0, 2.1),
            node(-31.0, 232.0, -4.0, 1.5)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(12.0, 12.0, -4.0, 6.0),
            node(22.0, 30.0, -8.0, 5.6),
            node(32.0, 56.0, -13.0, 5.0),
            node(42.0, 92.0, -16.0, 4.5),
            node(46.0, 120.0, -15.0, 3.9),
            node(44.0, 148.0, -10.0, 3.4),
            node(40.0, 182.0, -5.0, 2.7),
            node(32.0, 212.0, 0.0, 2.0),
            node(28.0, 224.0, 2.0, 1.4)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(-12.0, 12.0, -4.0, 6.0),
            node(-22.0, 30.0, -8.0, 5.6),
            node(-32.0, 56.0, -13.0, 5.0),
            node(-42.0, 92.0, -16.0, 4.5),
            node(-45.0, 120.0, -15.0, 3.9),
            node(-44.0, 148.0, -10.0, 3.4),
            node(-40.0, 182.0, -5.0, 2.7),
            node(-32.0, 212.0, 0.0, 2.0),
            node(-29.0, 224.0, 3.0, 1.4)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(6.0, 10.0, -9.0, 5.8),
            node(12.0, 28.0, -14.0, 5.4),
            node(18.0, 52.0, -19.0, 4.8),
            node(22.0, 90.0, -22.0, 4.3),
            node(21.0, 118.0, -20.0, 3.8),
            node(18.0, 146.0, -16.0, 3.2),
            node(14.0, 178.0, -10.0, 2.5),
            node(10.0, 204.0, -4.0, 1.9),
            node(7.0, 216.0, -1.0, 1.3)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(-6.0, 10.0, -9.0, 5.8),
            node(-12.0, 28.0, -14.0, 5.4),
            node(-18.0, 52.0, -19.0, 4.8),
            node(-22.0, 90.0, -22.0, 4.3),
            node(-22.0, 118.0, -20.0, 3.8),
            node(-18.0, 146.0, -16.0, 3.2),
            node(-14.0, 178.0, -10.0, 2.5),
            node(-10.0, 204.0, -4.0, 1.9),
            node(-8.0, 216.0, -2.0, 1.3)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(4.0, 14.0, 8.0, 5.5),
            node(9.0, 36.0, 12.0, 5.0),
            node(14.0, 65.0, 15.0, 4.5),
            node(20.0, 110.0, 16.0, 4.0),
            node(24.0, 145.0, 14.0, 3.5),
            node(27.0, 180.0, 10.0, 3.0),
            node(28.0, 225.0, 5.0, 2.4),
            node(28.0, 258.0, -1.0, 1.8),
            node(27.0, 274.0, -4.0, 1.3)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(-5.0, 14.0, 12.0, 4.0),
            node(-7.0, 32.0, 14.0, 3.6),
            node(-10.0, 55.0, 17.0, 3.0),
            node(-12.0, 80.0, 19.0, 2.3),
            node(-13.0, 92.0, 20.0, 1.7)
        );

        placeLimb(world, root, horizontalScale, verticalScale, radiusScale,
            node(5.0, 14.0, 12.0, 4.0),
            node(7.0, 32.0, 14.0, 3.6),
            node(10.0, 55.0, 17.0, 3.0),
            node(12.0, 80.0, 19.0, 2.3),
            node(13.0, 92.0, 20.0, 1.7)
        );

        // Hollowing runs after every limb, because limb roots start inside the torso and would
        // otherwise refill the cavity.
        hollowOutBody(world, root, horizontalScale, verticalScale, radiusScale);
        placeLootChests(world, root, horizontalScale, verticalScale);

        // Places one CRYING_OBSIDIAN block 10 below the anchor, straight under the centre.
        class_2338 marker = new class_2338(anchor.method_10263(), anchor.method_10264() - 10, anchor.method_10260());
        world.method_8652(marker, CRYING_OBSIDIAN, PLACE_FLAGS);
    }

    private static LimbNode node(double x, double y, double z, double radius) {
        return new LimbNode(x, y, z, radius);
    }

    /**
     * Draws a tube between each pair of consecutive nodes, then adds a bulge at every interior
     * node, so the joints look thicker. A limb with fewer than two nodes places nothing. For a
     * node radius of 6.0, the bulge radius is 6.0 × 1.475 × 1.3 ≈ 11.5, giving an ellipsoid about
     * 13.8 wide and 9.8 tall.
     */
    private static void placeLimb(class_3218 world, class_243 root, double horizontalScale, double verticalScale,
                                  double radiusScale, LimbNode... nodes) {
        for (int i = 0; i < nodes.length - 1; i++) {
            LimbNode startNode = nodes[i];
            LimbNode endNode = nodes[i + 1];

            class_243 start = toWorld(root, startNode, horizontalScale, verticalScale);
            class_243 end = toWorld(root, endNode, horizontalScale, verticalScale);
            double startRadius = startNode.radius() * radiusScale;
            double endRadius = endNode.radius() * radiusScale;

            placeTube(world, start, end, startRadius, endRadius, 0.10, 0.96);
        }

        for (int i = 1; i < nodes.length - 1; i++) {
            LimbNode n = nodes[i];
            class_243 pos = toWorld(root, n, horizontalScale, verticalScale);
            double bulgeR = n.radius() * radiusScale * 1.3;
            placeEllipsoid(world, pos, bulgeR * 1.2, bulgeR * 0.85, bulgeR * 1.2, 0.14, 0.94);
        }
    }

    /**
     * Turns node offsets into world coordinates. Only the position is scaled here, and callers
     * scale the radius on their own using radiusScale.
     */
    private static class_243 toWorld(class_243 root, LimbNode node, double horizontalScale, double verticalScale) {
        return new class_243(
            root.field_1352 + node.x() * horizontalScale,
            root.field_1351 + node.y() * verticalScale,
            root.field_1350 + node.z() * horizontalScale
        );
    }

    /**
     * Approximates a tapered tube with overlapping ellipsoids along the segment. For a distance of
     * 20 it uses ceil(27) = 27 steps, which is 28 ellipsoids, and a wobble of min(1.1, 3.5) = 1.1.
     * A distance of 100 would give 5.5, which is capped at 3.5.
     */
    private static void placeTube(class_3218 world, class_243 start, class_243 end, double startRadius, double endRadius,
                                  double roughness, double cryingBias) {
        double distance = start.method_1022(end);
        int steps = Math.max(3, class_3532.method_15384(distance * 1.35));
        double wobbleAmp = Math.min(distance * 0.055, 3.5);
        // The seed comes from the start point only, so each segment gets its own but repeatable
        // wobble pattern.
        double seed = sample(start.field_1352 * 0.31, start.field_1351 * 0.29, start.field_1350 * 0.33);

        for (int step = 0; step <= steps; step++) {
            double progress = (double) step / steps;
            class_243 point = start.method_35590(end, progress);
            // The sine envelope is 0 at both ends, so the wobble never moves a segment's endpoints
            // off its nodes, and consecutive segments stay joined.
            double envelope = Math.sin(progress * Math.PI);
            double wx = (sample(point.field_1352 * 0.47 + seed * 97.0, point.field_1351 * 0.31, point.field_1350 * 0.47) - 0.5) * 2.0;
            double wz = (sample(point.field_1352 * 0.47, point.field_1351 * 0.31 + seed * 113.0, point.field_1350 * 0.47) - 0.5) * 2.0;
            point = point.method_1031(wx * wobbleAmp * envelope, 0.0, wz * wobbleAmp * envelope);

            double radius = class_3532.method_16436(progress, startRadius, endRadius);
            // The pulse scales the radius by a factor between 0.91 and 1.09, which keeps the
            // surface from being perfectly smooth.
            double pulse = 1.0 + (sample(point.field_1352 * 0.38, point.field_1351 * 0.22, point.field_1350 * 0.38) - 0.5) * 0.18;
            radius *= pulse;

            placeEllipsoid(world, point, radius, radius * 1.1, radius, roughness, cryingBias);
        }
    }

    /**
     * Fills each cell whose centre lies inside the ellipsoid, with the boundary moved by noise in
     * the range ±roughness/2. For roughness 0.1 the cutoff of the normalized distance varies
     * between 0.95 and 1.05. The box is padded by one block so that the outward bumps are not cut
     * off.
     */
    private static void placeEllipsoid(class_3218 world, class_243 center, double radiusX, double radiusY, double radiusZ,
                                       double roughness, double cryingBias) {
        int minX = class_3532.method_15357(center.field_1352 - radiusX - 1.0);
        int maxX = class_3532.method_15384(center.field_1352 + radiusX + 1.0);
        int minY = class_3532.method_15357(center.field_1351 - radiusY - 1.0);
        int maxY = class_3532.method_15384(center.field_1351 + radiusY + 1.0);
        int minZ = class_3532.method_15357(center.field_1350 - radiusZ - 1.0);
        int maxZ = class_3532.method_15384(center.field_1350 + radiusZ + 1.0);

        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = minX; x <= maxX; x++) {
            double dx = (x + 0.5 - center.field_1352) / radiusX;
            double dx2 = dx * dx;
            for (int y = minY; y <= maxY; y++) {
                double dy = (y + 0.5 - center.field_1351) / radiusY;
                double dy2 = dy * dy;
                for (int z = minZ; z <= maxZ; z++) {
                    double dz = (z + 0.5 - center.field_1350) / radiusZ;
                    double normalized = dx2 + dy2 + dz * dz;
                    double edgeNoise = (sample(x * 0.9, y * 1.1, z * 0.9) - 0.5) * roughness;
                    if (normalized > 1.0 + edgeNoise) {
                        continue;
                    }

                    mutable.method_10103(x, y, z);
                    // Positions for which method_31606 returns true are skipped and never written.
                    if (world.method_31606(mutable)) {
                        continue;
                    }

                    // Blocks are overwritten whatever was there before, so when shapes overlap,
                    // the one placed later decides the block.
                    class_2680 state = choosePaletteBlock(x, y, z, normalized, cryingBias);
                    world.method_8652(mutable, state, PLACE_FLAGS);
                }
            }
        }
    }

    /**
     * shell is 1 minus the normalized distance, so it is 0 on the surface and near 1 at the
     * centre, and it can be slightly negative where noise pushes the boundary out. Surface checks
     * come first, then pure noise bands, and everything else falls to BLACKSTONE. For example,
     * shell 0.02 with noise 0.5 fails the CRYING_OBSIDIAN test, since 0.5 is not above a
     * cryingBias of 0.94 to 0.97, and so gives OBSIDIAN.
     */
    private static class_2680 choosePaletteBlock(int x, int y, int z, double normalized, double cryingBias) {
        double noise = sample(x * 0.55, y * 0.32, z * 0.55);
        double shell = 1.0 - normalized;
        // cryingBias ranges from 0.94 to 0.97 across the callers, so CRYING_OBSIDIAN appears only
        // in a thin outer skin and only in the top few percent of noise values.
        if (shell < 0.035 && noise > cryingBias) {
            return CRYING_OBSIDIAN;
        }
        if (shell < 0.12 && noise > 0.4) {
            return OBSIDIAN;
        }
        if (shell < 0.15 && noise < 0.08) {
            return POLISHED_BLACKSTONE;
        }
        if (noise > 0.92) {
            return CRACKED_DEEPSLATE_TILES;
        }
        if (noise > 0.82) {
            return BASALT;
        }
        if (noise > 0.64) {
            return POLISHED_BLACKSTONE;
        }
        if (noise < 0.05) {
            return POLISHED_BASALT;
        }
        if (noise < 0.12) {
            return COBBLED_DEEPSLATE;
        }
        if (noise < 0.30) {
            return OBSIDIAN;
        }
        if (shell > 0.30) {
            return BLACKSTONE;
        }
        return BLACKSTONE;
    }

    /**
     * Sets every block of a palette type or of the chest block to field_10124's default state,
     * inside x -100 to 100, z -45 to 50, and from 16 below to 285 above the anchor, clipped to the
     * world's height bounds. It matches by block type, so blocks of those types in the box are
     * cleared whether or not the corpse placed them.
     */
    private static void clearCorpseFootprint(class_3218 world, int anchorY) {
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int minX = -100;
        int maxX = 100;
        int minY = Math.max(world.method_31607(), anchorY - 16);
        int maxY = Math.min(world.method_31600() - 1, anchorY + 285);
        int minZ = -45;
        int maxZ = 50;

        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    mutable.method_10103(x, y, z);
                    class_2680 state = world.method_8320(mutable);
                    if (isCorpseMaterial(state)) {
                        world.method_8652(mutable, class_2246.field_10124.method_9564(), PLACE_FLAGS);
                    }
                }
            }
        }
    }

    /**
     * Checks the same nine block fields as the palette constants, plus field_10034, the block
     * placeChest writes.
     */
    private static boolean isCorpseMaterial(class_2680 state) {
        return state.method_27852(class_2246.field_23869)
            || state.method_27852(class_2246.field_23873)
            || state.method_27852(class_2246.field_22091)
            || state.method_27852(class_2246.field_23151)
            || state.method_27852(class_2246.field_28888)
            || state.method_27852(class_2246.field_29031)
            || state.method_27852(class_2246.field_29223)
            || state.method_27852(class_2246.field_10540)
            || state.method_27852(class_2246.field_22423)
            || state.method_27852(class_2246.field_10034);
    }

    /**
     * Carves the inside of each torso ellipsoid to a wall about 4 blocks thick. It then lays a
     * two-layer floor and cuts three openings, one each toward +X, -X and +Z. The bodies array
     * repeats the torso parameters from buildCorpse and must stay the same as them.
     */
    private static void hollowOutBody(class_3218 world, class_243 root, double hs, double vs, double rs) {
        double shell = 4.0;
        double[][] bodies = {
            {root.field_1352, root.field_1351 + 8.0, root.field_1350, 18.0 * hs, 12.0 * rs, 15.0 * hs},
            {root.field_1352, root.field_1351 + 22.0, root.field_1350 + 1.0, 14.0 * hs, 13.0 * rs, 12.0 * hs},
            {root.field_1352, root.field_1351 + 36.0 * vs, root.field_1350, 10.0 * hs, 14.0 * rs, 8.0 * hs},
            {root.field_1352, root.field_1351 + 48.0 * vs, root.field_1350, 7.0 * hs, 10.0 * rs, 6.0 * hs},
        };

        int bMinX = Integer.MAX_VALUE, bMaxX = Integer.MIN_VALUE;
        int bMinY = Integer.MAX_VALUE, bMaxY = Integer.MIN_VALUE;
        int bMinZ = Integer.MAX_VALUE, bMaxZ = Integer.MIN_VALUE;
        // The scan box covers the outer radii of all bodies, which contains every inner ellipsoid.
        for (double[] b : bodies) {
            bMinX = Math.min(bMinX, class_3532.method_15357(b[0] - b[3]));
            bMaxX = Math.max(bMaxX, class_3532.method_15384(b[0] + b[3]));
            bMinY = Math.min(bMinY, class_3532.method_15357(b[1] - b[4]));
            bMaxY = Math.max(bMaxY, class_3532.method_15384(b[1] + b[4]));
            bMinZ = Math.min(bMinZ, class_3532.method_15357(b[2] - b[5]));
            bMaxZ = Math.max(bMaxZ, class_3532.method_15384(b[2] + b[5]));
        }

        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = bMinX; x <= bMaxX; x++) {
            for (int y = bMinY; y <= bMaxY; y++) {
                for (int z = bMinZ; z <= bMaxZ; z++) {
                    for (double[] b : bodies) {
                        double innerRx = b[3] - shell;
                        double innerRy = b[4] - shell;
                        double innerRz = b[5] - shell;
                        // A body whose inner radius would be zero or less on any axis is too thin
                        // to hollow, and it is skipped.
                        if (innerRx <= 0.0 || innerRy <= 0.0 || innerRz <= 0.0) continue;
                        double dx = (x + 0.5 - b[0]) / innerRx;
                        double dy = (y + 0.5 - b[1]) / innerRy;
                        double dz = (z + 0.5 - b[2]) / innerRz;
                        if (dx * dx + dy * dy + dz * dz <= 1.0) {
                            mutable.method_10103(x, y, z);
                            if (!world.method_31606(mutable)) {
                                world.method_8652(mutable, class_2246.field_10124.method_9564(), PLACE_FLAGS);
                            }
                            // Once one body contains the cell, the other bodies need not be
                            // checked.
                            break;
                        }
                    }
                }
            }
        }

        // Floor
        double lowestCenterY = root.field_1351 + 8.0;
        // With radiusScale 1.475 and the root at anchor + 12, the inner bottom is at anchor + 20 -
        // 13.7 = anchor + 6.3. That floors to anchor + 6, and adding 1 gives floorY = anchor + 7.
        double lowestInnerRy = 12.0 * rs - shell;
        int floorY = class_3532.method_15357(lowestCenterY - lowestInnerRy) + 1;
        double floorRx = 18.0 * hs - shell;
        double floorRz = 15.0 * hs - shell;
        // The floor is a disk with the lowest body's inner x and z radii, 20.3 by 16.25, with
        // polished blackstone on top and BLACKSTONE beneath. No method_31606 check is made here.
        for (int x = class_3532.method_15357(root.field_1352 - floorRx); x <= class_3532.method_15384(root.field_1352 + floorRx); x++) {
            for (int z = class_3532.method_15357(root.field_1350 - floorRz); z <= class_3532.method_15384(root.field_1350 + floorRz); z++) {
                double dx = (x + 0.5 - root.field_1352) / floorRx;
                double dz = (z + 0.5 - root.field_1350) / floorRz;
                if (dx * dx + dz * dz <= 1.0) {
                    mutable.method_10103(x, floorY, z);
                    world.method_8652(mutable, POLISHED_BLACKSTONE, PLACE_FLAGS);
                    mutable.method_10103(x, floorY - 1, z);
                    world.method_8652(mutable, BLACKSTONE, PLACE_FLAGS);
                }
            }
        }

        // Entrances on three sides, starting just above the floor
        int entranceBottom = floorY + 1;
        // Each entrance is 7 rows tall, from entranceBottom to entranceBottom + 6 inclusive.
        int entranceTop = entranceBottom + 6;

        // +X side
        carveEntrance(world,
            class_3532.method_15357(root.field_1352 + 14.0 * hs), class_3532.method_15357(root.field_1352 + 20.0 * hs),
            entranceBottom, entranceTop,
            class_3532.method_15357(root.field_1350) - 2, class_3532.method_15357(root.field_1350) + 2);

        // -X side
        carveEntrance(world,
            class_3532.method_15357(root.field_1352 - 20.0 * hs), class_3532.method_15357(root.field_1352 - 14.0 * hs),
            entranceBottom, entranceTop,
            class_3532.method_15357(root.field_1350) - 2, class_3532.method_15357(root.field_1350) + 2);

        // +Z side
        carveEntrance(world,
            class_3532.method_15357(root.field_1352) - 2, class_3532.method_15357(root.field_1352) + 2,
            entranceBottom, entranceTop,
            class_3532.method_15357(root.field_1350 + 11.0 * hs), class_3532.method_15357(root.field_1350 + 17.0 * hs));
    }

    /**
     * Sets every cell in the inclusive box to field_10124's default state, except the top row's
     * outer ring, meaning top-row cells that lie on any x or z edge of the box. Those cells are
     * left standing, which gives the opening a stepped lintel.
     */
    private static void carveEntrance(class_3218 world, int x1, int x2, int y1, int y2, int z1, int z2) {
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int x = x1; x <= x2; x++) {
            for (int z = z1; z <= z2; z++) {
                for (int y = y1; y <= y2; y++) {
                    int spanX = x2 - x1;
                    int spanZ = z2 - z1;
                    int maxSpan = Math.max(spanX, spanZ);
                    int fromEdge = Math.min(Math.min(x - x1, x2 - x), Math.min(z - z1, z2 - z));
                    // Keep the outer blocks of the top row
                    int fromTop = y2 - y;
                    if (fromTop == 0 && fromEdge == 0) {
                        continue;
                    }
                    mutable.method_10103(x, y, z);
                    if (!world.method_31606(mutable)) {
                        world.method_8652(mutable, class_2246.field_10124.method_9564(), PLACE_FLAGS);
                    }
                }
            }
        }
    }

    /**
     * Recomputes floorY with the literal values 1.475 and 4.0, which must match radiusScale and
     * the shell in hollowOutBody. Otherwise the chests float above the floor or sink into it.
     * chestY is the first row above the floor.
     */
    private static void placeLootChests(class_3218 world, class_243 root, double hs, double vs) {
        double lowestCenterY = root.field_1351 + 8.0;
        double lowestInnerRy = 12.0 * 1.475 - 4.0;
        int floorY = class_3532.method_15357(lowestCenterY - lowestInnerRy) + 1;
        int chestY = floorY + 1;

        // Center chest
        placeChest(world, new class_2338(
                class_3532.method_15357(root.field_1352),
                chestY,
                class_3532.method_15357(root.field_1350 + 2.0)
            ),
            new class_1799(ModItems.FLAMETHROWER),
            new class_1799(ModItems.THREE_MUSKETEERS, 3),
            new class_1799(class_1802.field_8463, 2)
        );

        // +X chest
        placeChest(world, new class_2338(
                class_3532.method_15357(root.field_1352 + 8.0),
                chestY,
                class_3532.method_15357(root.field_1350)
            ),
            new class_1799(ModItems.DEMOGORGON_SPAWN_EGG, 2),
            new class_1799(ModItems.DEMODOG_SPAWN_EGG, 3),
            new class_1799(ModItems.DEMO_BAT_SPAWN_EGG, 3)
        );

        // -X chest
        placeChest(world, new class_2338(
                class_3532.method_15357(root.field_1352 - 8.0),
                chestY,
                class_3532.method_15357(root.field_1350)
            ),
            new class_1799(ModItems.WALKMAN),
            new class_1799(ModItems.MUSIC_DISC_KATE_BUSH)
        );

        // -Z chest
        placeChest(world, new class_2338(
                class_3532.method_15357(root.field_1352),
                chestY,
                class_3532.method_15357(root.field_1350 - 6.0)
            ),
            new class_1799(class_1802.field_8477, 4),
            new class_1799(class_1802.field_8634, 6),
            new class_1799(class_1802.field_8367),
            new class_1799(class_1802.field_22021, 2)
        );
    }

    /**
     * Writes the chest block, then fills slots in order from 0, stopping at whichever is smaller,
     * the number of items or method_5439. If the block entity at pos is not a class_2595, no items
     * are stored.
     */
    private static void placeChest(class_3218 world, class_2338 pos, class_1799... items) {
        world.method_8652(pos, class_2246.field_10034.method_9564(), PLACE_FLAGS);
        if (world.method_8321(pos) instanceof class_2595 chest) {
            for (int i = 0; i < items.length && i < chest.method_5439(); i++) {
                chest.method_5447(i, items[i]);
            }
        }
    }

    // Deterministic hash of the coordinates, mapped to [0, 1]
    private static double sample(double x, double y, double z) {
        // Mixes the scaled bits of each coordinate in turn with xor and multiply, then folds the
        // high half into the low half. It keeps 10 bits, bits 11 to 20, and divides by 1023, so
        // the result is one of 1024 evenly spaced values, and equal inputs always give equal
        // outputs.
        long bits = 1469598103934665603L;
        bits ^= Double.doubleToLongBits(x * 0.7548776662466927);
        bits *= 0x100000001B3L;
        bits ^= Double.doubleToLongBits(y * 0.5698402909980532);
        bits *= 0x100000001B3L;
        bits ^= Double.doubleToLongBits(z * 0.4385795553105316);
        bits *= 0x100000001B3L;
        bits ^= bits >>> 32;
        return ((bits >>> 11) & 1023L) / 1023.0;
    }

    private record LimbNode(double x, double y, double z, double radius) {
    }
}
