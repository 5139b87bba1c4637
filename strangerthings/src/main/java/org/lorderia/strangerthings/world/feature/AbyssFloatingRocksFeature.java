/*
 * Builds one floating rock per call. The origin is snapped to the middle of its 16-block column
 * cell, then a shape and per-axis radii are picked, and every position where the shape's density
 * is positive and that holds air is filled. One seed drawn per rock drives all the hash noise, so
 * isInsideRock gives the same answer each time it is asked about the same offset. resolveBlock
 * relies on that when it probes neighbouring offsets to choose sand caps, sandstone under them,
 * banded terracotta on the sides and sandstone inside.
 */
package org.lorderia.strangerthings.world.feature;

import com.mojang.serialization.Codec;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3532;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;

/**
 * Shape ids are plain ints shared by pickShape, pickRadius and the switch in isInsideRock; any
 * value without its own case falls to the butte formula.
 */
public class AbyssFloatingRocksFeature extends class_3031<class_3111> {
    private static final int SHAPE_BUTTE = 0;
    private static final int SHAPE_MESA = 1;
    private static final int SHAPE_SLAB = 2;
    private static final int SHAPE_SPIRE = 3;
    private static final int SHAPE_TITAN = 4;

    /**
     * Default block states shared by every placement; resolveBlock only ever returns one of these.
     */
    private static final class_2680 RED_SAND = class_2246.field_10534.method_9564();
    private static final class_2680 RED_SANDSTONE = class_2246.field_10344.method_9564();
    private static final class_2680 SMOOTH_RED_SANDSTONE = class_2246.field_10483.method_9564();
    private static final class_2680 TERRACOTTA = class_2246.field_10415.method_9564();
    private static final class_2680 RED_TERRACOTTA = class_2246.field_10328.method_9564();
    private static final class_2680 ORANGE_TERRACOTTA = class_2246.field_10184.method_9564();
    private static final class_2680 YELLOW_TERRACOTTA = class_2246.field_10143.method_9564();
    private static final class_2680 BROWN_TERRACOTTA = class_2246.field_10123.method_9564();
    private static final class_2680 LIGHT_GRAY_TERRACOTTA = class_2246.field_10590.method_9564();

    public AbyssFloatingRocksFeature(Codec<class_3111> codec) {
        super(codec);
    }

    /**
     * Returns true only if at least one block was set. The random source is drawn in a fixed order
     * (shape, height offset, three radii, seed), so reordering these calls changes what a given
     * random sequence produces.
     */
    public boolean method_13151(class_5821<class_3111> context) {
        class_5281 world = context.method_33652();
        class_5819 random = context.method_33654();
        class_2338 origin = context.method_33655();

        // floorDiv keeps negative coordinates in the right cell: x = -5 gives -1*16+8 = -8, and x
        // = 37 gives 2*16+8 = 40.
        int centerX = Math.floorDiv(origin.method_10263(), 16) * 16 + 8;
        int centerZ = Math.floorDiv(origin.method_10260(), 16) * 16 + 8;
        // topY sits 10 below the world's upper height value and bottomY is at least 196; with a
        // world bottom of -64 it is max(124, 196) = 196.
        int topY = world.method_31600() - 10;
        int bottomY = Math.max(world.method_31607() + 188, 196);
        boolean placedAny = false;

        int shape = pickShape(random);
        // Origin height plus an offset of -8..28 (method_43048(37) yields 0..36), clamped into
        // [bottomY, topY].
        int centerY = class_3532.method_15340(
            origin.method_10264() + random.method_43048(37) - 8,
            bottomY,
            topY
        );
        // Horizontal radii are capped at 7. Every shape's horizontal pick except the spire's is at
        // least 7, so only spires end up narrower than 7 on these axes; the vertical radius is not
        // capped.
        int radiusX = Math.min(7, pickRadius(random, shape, true));
        int radiusY = pickRadius(random, shape, false);
        int radiusZ = Math.min(7, pickRadius(random, shape, true));
        long seed = random.method_43055();

        placedAny |= placeRock(
            world,
            new class_2338(centerX, centerY, centerZ),
            radiusX,
            radiusY,
            radiusZ,
            seed,
            shape
        );

        return placedAny;
    }

    /**
     * Scans the bounding box of the radii plus one extra layer under the bottom and returns
     * whether anything was set. Offsets outside the rock, positions rejected by method_31606 and
     * positions that are not air are skipped, so existing blocks are kept.
     */
    private boolean placeRock(class_5281 world, class_2338 center, int radiusX, int radiusY, int radiusZ, long seed, int shape) {
        boolean placed = false;
        class_2338.class_2339 mutable = new class_2338.class_2339();

        for (int dx = -radiusX; dx <= radiusX; dx++) {
            // Starts one layer below -radiusY, where ny drops under -1, and lets the density
            // formulas decide whether that layer belongs to the rock.
            for (int dy = -radiusY - 1; dy <= radiusY; dy++) {
                for (int dz = -radiusZ; dz <= radiusZ; dz++) {
                    if (!isInsideRock(dx, dy, dz, radiusX, radiusY, radiusZ, seed, shape)) {
                        continue;
                    }

                    mutable.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                    if (world.method_31606(mutable) || !world.method_8320(mutable).method_26215()) {
                        continue;
                    }

                    // The block is chosen from the rock shape alone, not from what the world
                    // currently holds around this position.
                    world.method_8652(mutable, resolveBlock(dx, dy, dz, radiusX, radiusY, radiusZ, seed, shape), 2);
                    placed = true;
                }
            }
        }

        return placed;
    }

    /**
     * Only called for offsets already inside the rock. Neighbours are probed through the shape,
     * not the world, and the checks run in priority order, so the first match wins.
     */
    private class_2680 resolveBlock(int dx, int dy, int dz, int radiusX, int radiusY, int radiusZ, long seed, int shape) {
        boolean openAbove = !isInsideRock(dx, dy + 1, dz, radiusX, radiusY, radiusZ, seed, shape);
        boolean solidBelow = isInsideRock(dx, dy - 1, dz, radiusX, radiusY, radiusZ, seed, shape);

        boolean secondLayerBelowTop = isInsideRock(dx, dy + 1, dz, radiusX, radiusY, radiusZ, seed, shape)
            && !isInsideRock(dx, dy + 2, dz, radiusX, radiusY, radiusZ, seed, shape);
        boolean supportsTopSand = isInsideRock(dx, dy + 2, dz, radiusX, radiusY, radiusZ, seed, shape)
            && !isInsideRock(dx, dy + 3, dz, radiusX, radiusY, radiusZ, seed, shape);
        boolean exposedSide = !isInsideRock(dx + 1, dy, dz, radiusX, radiusY, radiusZ, seed, shape)
            || !isInsideRock(dx - 1, dy, dz, radiusX, radiusY, radiusZ, seed, shape)
            || !isInsideRock(dx, dy, dz + 1, radiusX, radiusY, radiusZ, seed, shape)
            || !isInsideRock(dx, dy, dz - 1, radiusX, radiusY, radiusZ, seed, shape);

        // Top surface with rock under it becomes sand, and so does the layer just below it (next
        // check), giving a two-block cap. A single-block-thick layer with nothing below gets no
        // sand.
        if (openAbove && solidBelow) {
            return RED_SAND;
        }

        if (secondLayerBelowTop && solidBelow) {
            return RED_SAND;
        }

        // Third layer from the top becomes the sandstone that carries the sand cap.
        if (supportsTopSand) {
            return RED_SANDSTONE;
        }

        // verticalBias runs from about -1 at the bottom to 1 at the top. bandNoise changes every 3
        // blocks in height (dy 0..2 floor to 0, dy 3..5 to 1), giving horizontal bands.
        // strataNoise changes every 2 or 3 blocks across X and Z and ignores height.
        double verticalBias = (double) dy / Math.max(radiusY, 1);
        double bandNoise = sample(seed + 17L, dx, class_3532.method_15357(dy * 0.35), dz);
        double strataNoise = sample(seed + 43L, class_3532.method_15357(dx * 0.45), 0, class_3532.method_15357(dz * 0.45));

        // Side faces in the upper part (bias above 0.4) are smooth sandstone. Lower faces test
        // bandNoise from the extremes inward, so 0.5 yields light gray, not plain terracotta.
        if (exposedSide && verticalBias > 0.4) {
            return SMOOTH_RED_SANDSTONE;
        }

        if (exposedSide && bandNoise > 0.46) {
            return LIGHT_GRAY_TERRACOTTA;
        }

        if (exposedSide && bandNoise > 0.18) {
            return TERRACOTTA;
        }

        if (exposedSide && bandNoise < -0.42) {
            return BROWN_TERRACOTTA;
        }

        if (exposedSide && bandNoise < -0.14) {
            return RED_TERRACOTTA;
        }

        // Side faces left over get a thin yellow streak where strataNoise is near zero and orange
        // everywhere else.
        if (exposedSide && Math.abs(strataNoise) < 0.09) {
            return YELLOW_TERRACOTTA;
        }

        if (exposedSide) {
            return ORANGE_TERRACOTTA;
        }

        // Interior blocks are smooth sandstone in the lower part (bias below -0.2) and red
        // sandstone elsewhere.
        return verticalBias < -0.2 ? SMOOTH_RED_SANDSTONE : RED_SANDSTONE;
    }

    // Density field per shape; a block belongs to the rock where the density is positive.
    private boolean isInsideRock(int dx, int dy, int dz, int radiusX, int radiusY, int radiusZ, long seed, int shape) {
        // Offsets are scaled by the radii (guarded against zero) into a unit box. footprint mixes
        // a diamond and a circle: nx = 1, nz = 0 gives 0.58 + 0.46 = 1.04, which uses up the
        // butte's 1.04 base right at its horizontal radius before terrace and noise.
        double nx = (double) dx / Math.max(1, radiusX);
        double ny = (double) dy / Math.max(1, radiusY);
        double nz = (double) dz / Math.max(1, radiusZ);
        double radial = Math.sqrt(nx * nx + nz * nz);
        double footprint = Math.abs(nx) * 0.58 + Math.abs(nz) * 0.58 + radial * 0.46;
        // edgeWarp adds up to ±0.26 (0.18 + 0.08). One term is constant over 2x2 column groups and
        // the other varies per block, roughening the outline.
        double edgeWarp = sample(seed + 17L, class_3532.method_15357(dx * 0.5), 0, class_3532.method_15357(dz * 0.5)) * 0.18
            + sample(seed + 31L, dx, class_3532.method_15357(dy * 0.18), dz) * 0.08;
        // terrace is a ledge bump of at most 0.12 * 0.78 = 0.0936 near ny = -0.10. The height of
        // the ledge shifts by up to ±0.10 per 4x4 column group, widening the rock there.
        double shelfShift = sample(seed + 47L, class_3532.method_15357(dx * 0.25), 0, class_3532.method_15357(dz * 0.25)) * 0.10;
        double terrace = Math.max(0.0, 0.12 - Math.abs(ny + 0.10 + shelfShift)) * 0.78;
        double density;

        // Each case starts from a base minus a footprint term, cuts the top above one ny threshold
        // and the bottom below another. Bottom cuts that grow with footprint narrow the underside
        // toward the middle.
        switch (shape) {
            case SHAPE_MESA -> {
                density = 1.10 - footprint * 0.9;
                density -= Math.max(0.0, ny - 0.34) * 2.35;
                density -= Math.max(0.0, -ny - 0.02) * (1.05 + footprint * 0.95);
                density += terrace * 1.45;
                density += edgeWarp;
            }
            // Below the middle the +0.42 gain outweighs the -0.62 cut down to about ny = -0.62,
            // peaking at +0.084 near ny = -0.2. This makes the lower half fatter.
            case SHAPE_SPIRE -> {
                density = 1.00 - (Math.abs(nx) * 0.80 + Math.abs(nz) * 0.80 + radial * 0.28);
                density -= Math.max(0.0, ny - 0.14) * 1.65;
                density -= Math.max(0.0, -ny - 0.20) * 0.62;
                density += Math.max(0.0, -ny) * 0.42;
                density += edgeWarp * 0.82;
            }
            // The two tilted projections of nx and nz, weighted unequally, give a skewed,
            // non-circular outline.
            case SHAPE_SLAB -> {
                double longAxis = Math.abs(nx * 0.38 + nz * 0.92);
                double shortAxis = Math.abs(nx * 0.94 - nz * 0.26);
                density = 1.06 - (longAxis * 0.95 + shortAxis * 0.62);
                density -= Math.max(0.0, ny - 0.26) * 2.00;
                density -= Math.max(0.0, -ny - 0.06) * (0.96 + longAxis * 0.85);
                density += terrace * 1.10;
                density += edgeWarp * 0.95;
            }
            // Adds up to 0.28 * 0.45 = 0.126 around the core column plus a coarse 3D noise term of
            // ±0.08.
            case SHAPE_TITAN -> {
                density = 1.20 - footprint * 0.82;
                density -= Math.max(0.0, ny - 0.40) * 2.15;
                density -= Math.max(0.0, -ny - 0.03) * (0.92 + footprint * 0.78);
                density += Math.max(0.0, 0.28 - radial) * 0.45;
                density += terrace * 1.65;
                density += edgeWarp * 1.08;
                density += sample(seed + 73L, class_3532.method_15357(dx * 0.20), class_3532.method_15357(dy * 0.14), class_3532.method_15357(dz * 0.20)) * 0.08;
            }
            default -> {
                density = 1.04 - footprint;
                density -= Math.max(0.0, ny - 0.22) * 1.78;
                density -= Math.max(0.0, -ny + 0.02) * 1.16;
                density += terrace;
                density += edgeWarp;
            }
        }

        return density > 0.0;
    }

    /**
     * A roll of 0..99 gives 10% titan, 23% mesa, 25% slab, 18% spire and 24% butte.
     */
    private int pickShape(class_5819 random) {
        int roll = random.method_43048(100);
        if (roll < 10) {
            return SHAPE_TITAN;
        }

        if (roll < 33) {
            return SHAPE_MESA;
        }

        if (roll < 58) {
            return SHAPE_SLAB;
        }

        if (roll < 76) {
            return SHAPE_SPIRE;
        }

        return SHAPE_BUTTE;
    }

    /**
     * Horizontal/vertical ranges: mesa 11-20/4-7, slab 9-18/3-5, spire 4-7/12-23, titan
     * 14-24/8-14, butte 7-13/6-11. Each call makes a fresh draw, so the X and Z radii can differ.
     */
    private int pickRadius(class_5819 random, int shape, boolean horizontal) {
        return switch (shape) {
            case SHAPE_MESA -> horizontal ? 11 + random.method_43048(10) : 4 + random.method_43048(4);
            case SHAPE_SLAB -> horizontal ? 9 + random.method_43048(10) : 3 + random.method_43048(3);
            case SHAPE_SPIRE -> horizontal ? 4 + random.method_43048(4) : 12 + random.method_43048(12);
            case SHAPE_TITAN -> horizontal ? 14 + random.method_43048(11) : 8 + random.method_43048(7);
            default -> horizontal ? 7 + random.method_43048(7) : 6 + random.method_43048(6);
        };
    }

    // Deterministic hash noise of a lattice point, roughly in [-1, 1].
    private double sample(long seed, int x, int y, int z) {
        // The int coordinates widen to long before multiplying. The result depends only on the
        // four arguments, which lets the same offset be re-tested consistently.
        long hash = seed;
        hash ^= x * 7146057691288625177L;
        hash ^= y * -7046029254386353131L;
        hash ^= z * -7723592293110705685L;
        hash = (hash ^ (hash >>> 27)) * 4357703544722667091L;
        hash = (hash ^ (hash >>> 33)) * 2047365380309298741L;
        hash ^= hash >>> 27;
        // Keeps 10 bits (0..1023) and maps them linearly onto -1.0..1.0 in 1024 steps.
        return ((hash >>> 11) & 1023L) / 511.5 - 1.0;
    }
}
