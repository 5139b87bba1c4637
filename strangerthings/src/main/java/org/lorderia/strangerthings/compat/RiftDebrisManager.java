/*
 * Spawns rings of small display entities that trace a closed jagged outline, either flat around a
 * centre block or upright against a wall face, and returns one RiftDebrisPiece per entity. Both
 * spawn methods scale the profile's xs and ys by half the given extents. They walk every edge
 * between consecutive points, wrapping from the last point to the first, and move each sample 5%
 * toward the centre. Each sample gets jitter, a block state, a random rotation and a starting
 * scale. Below an initialScaleMultiplier of 0.9, pieces start at the shared centre and their
 * destinations survive only in the returned records.
 */
package org.lorderia.strangerthings.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4590;
import net.minecraft.class_5819;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lorderia.strangerthings.init.ModBlocks;

public class RiftDebrisManager {
    /**
     * Maximum gap between neighbouring pieces along one edge: an edge 1.0 long gives ceil(1.0 /
     * 0.025) = 40 steps and, since both ends are included, 41 pieces.
     */
    private static final double DEBRIS_SPACING = 0.025;
    /**
     * Floor for the starting scale, applied after the multiplier so tiny or zero multipliers still
     * give visible pieces.
     */
    private static final float MIN_DEBRIS_SCALE = 0.02f;
    /**
     * Probability that chooseDebrisBlock returns a sampled terrain state instead of one of the
     * mod's own blocks.
     */
    private static final float TERRAIN_BLOCK_CHANCE = 0.6f;
    private static final double INWARD_OFFSET_FACTOR = 0.05;
    /**
     * Half-width of the per-axis jitter: for a draw r, the offset is (r - 0.5) * 0.06, so r = 0.75
     * moves a piece by 0.015.
     */
    private static final double EDGE_JITTER = 0.03;


    /**
     * Portal size at which pieces get their base scale; sizeRatio is max extent divided by this,
     * so a 6-wide rift doubles every piece's scale.
     */
    private static final double REFERENCE_PORTAL_SIZE = 3.0;

    /**
     * Record of one spawned piece with what is needed to place it later: a fixed centre, its final
     * offset from that centre and its final height.
     */
    public static class RiftDebrisPiece {
        public final class_8113.class_8115 display;
        /**
         * Uniform scale the piece is meant to reach; the scale actually applied at spawn may be
         * smaller, depending on initialScaleMultiplier.
         */
        public final float targetScale;
        /**
         * Same quaternion already used in the entity's initial transformation, kept so later
         * transformations can reuse it.
         */
        public final Quaternionf rotation;
        public final double centerX, centerZ; // The fixed center point for rotation
        public final double offsetX, offsetZ; // Offset from center
        /**
         * Absolute Y of the piece: yBase plus its random lift for ground rifts, the final world Y
         * for wall rifts.
         */
        public final double baseY;

        public RiftDebrisPiece(class_8113.class_8115 display, float targetScale, Quaternionf rotation,
                               double centerX, double centerZ, double offsetX, double offsetZ, double baseY) {
            this.display = display;
            this.targetScale = targetScale;
            this.rotation = rotation;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.offsetX = offsetX;
            this.offsetZ = offsetZ;
            this.baseY = baseY;
        }
    }

    /**
     * Width and depth are full extents, so a profile value of 1 lands at half of them from the
     * centre. A null profile yields an empty list and spawns nothing. The profile's ys array must
     * have at least as many entries as xs, because it is indexed with the same counters.
     */
    public static List<RiftDebrisPiece> spawnRiftDebris(class_3218 world, class_2338 centerPos,
                                                        double width, double depth, JaggedRiftProfile jaggedProfile,
                                                        float initialScaleMultiplier) {
        List<RiftDebrisPiece> debrisPieces = new ArrayList<>();

        if (jaggedProfile == null) {
            return debrisPieces;
        }

        class_5819 random = world.method_8409();

        double radiusX = width / 2.0;
        double radiusZ = depth / 2.0;

        // Fixed center position - debris will rotate around this point
        double centerX = centerPos.method_10263() + 0.5;
        double centerZ = centerPos.method_10260() + 0.5;
        // Pieces sit just above the bottom of the centre block, and each one is lifted a further
        // 0.08 + 0.06·r below.
        double yBase = centerPos.method_10264() + 0.02;

        // Sample terrain blocks around center
        List<class_2680> terrainBlocks = sampleTerrainBlocks(world, centerPos, (int) Math.ceil(radiusX) + 1);


        // Each point i is joined to the next one, so every edge of the closed outline is covered
        // once.
        for (int i = 0; i < jaggedProfile.xs.length; i++) {
            // The modulo joins the last point back to the first, closing the outline.
            int next = (i + 1) % jaggedProfile.xs.length;

            double x1 = jaggedProfile.xs[i] * radiusX;
            double z1 = jaggedProfile.ys[i] * radiusZ;
            double x2 = jaggedProfile.xs[next] * radiusX;
            double z2 = jaggedProfile.ys[next] * radiusZ;

            double dx = x2 - x1;
            double dz = z2 - z1;
            double distance = Math.sqrt(dx * dx + dz * dz);

            // Samples per edge grow with edge length; an edge from (1.5, 0) to (0, 1.5) is about
            // 2.12 long and gets 85 steps.
            int steps = (int) Math.ceil(distance / DEBRIS_SPACING);

            for (int j = 0; j <= steps; j++) {
                // t runs from 0 to 1 inclusive, so each shared vertex receives a piece from both
                // edges that meet at it.
                double t = (double) j / steps;

                // Calculate target offset from center
                double targetOffsetX = x1 + dx * t;
                double targetOffsetZ = z1 + dz * t;

                // Apply inward offset
                double distFromCenter = Math.sqrt(targetOffsetX * targetOffsetX + targetOffsetZ * targetOffsetZ);
                // Samples within 0.01 of the centre are left as they are; all others shrink by 5%,
                // e.g. (2.0, 0) becomes (1.9, 0).
                if (distFromCenter > 0.01) {
                    double inwardScale = (double)0.95;
                    targetOffsetX *= inwardScale;
                    targetOffsetZ *= inwardScale;
                }

                // Add jitter
                double jitterX = (random.method_43058() - 0.5) * EDGE_JITTER * 2.0;
                double jitterZ = (random.method_43058() - 0.5) * EDGE_JITTER * 2.0;

                targetOffsetX += jitterX;
                targetOffsetZ += jitterZ;


                // Spawn the display entity at center-like-location if animating, or at target location if not
                class_8113.class_8115 display = new class_8113.class_8115(class_1299.field_42460, world);

                // Random lift above yBase so pieces do not all lie at the same height.
                double yOffset = 0.08 + random.method_43058() * 0.06;
                double pieceY = yBase + yOffset;

                double spawnX = centerX;
                double spawnZ = centerZ;
                // Only at a multiplier of 0.9 or more does a piece appear at its target position;
                // otherwise it starts on the centre point.
                if (initialScaleMultiplier >= 0.9f) {
                    spawnX = centerX + targetOffsetX;
                    spawnZ = centerZ + targetOffsetZ;
                }
                display.method_5814(spawnX, pieceY, spawnZ);

                // Scale
                float sizeRatio = (float)(Math.max(width, depth) / REFERENCE_PORTAL_SIZE);
                // Base scale is 0.10 plus up to 0.16; with r = 0.5 and a 3-wide rift that is 0.18.
                float targetScale = (0.10f + random.method_43057() * 0.16f) * sizeRatio;

                // Multipliers under 0.5 all start at 20% of the target; others start
                // proportionally, e.g. 0.7 with a 0.18 target gives 0.126.
                float animatedStartScale = initialScaleMultiplier < 0.5f ? targetScale * 0.2f : targetScale * initialScaleMultiplier;
                float startScale = Math.max(MIN_DEBRIS_SCALE, animatedStartScale);


                // Random block from terrain
                class_2680 displayState = chooseDebrisBlock(random, terrainBlocks);
                // Block state comes from chooseDebrisBlock, so about 60% of pieces match nearby
                // ground.
                display.method_48883(displayState);

                // Random rotation
                Quaternionf rotation = new Quaternionf()
                        .rotateXYZ(
                                random.method_43057() * (float) Math.PI * 2,
                                random.method_43057() * (float) Math.PI * 2,
                                random.method_43057() * (float) Math.PI * 2
                        );

                // Set initial state
                display.method_48849(new class_4590(
                        null,
                        rotation,
                        new Vector3f(startScale, startScale, startScale),
                        null
                ));

                // The piece is recorded after method_8649 receives the entity, so each record
                // refers to that same entity instance.
                world.method_8649(display);

                // Offsets stored here are the jittered, shrunk target ones, not the spawn
                // position, which may be the centre.
                debrisPieces.add(new RiftDebrisPiece(
                        display, targetScale, rotation,
                        centerX, centerZ,
                        targetOffsetX, targetOffsetZ,
                        pieceY
                ));
            }
        }

        return debrisPieces;
    }

    /**
     * Reads the layer one below centre Y along the X row and the Z row through the centre,
     * 2·radius + 1 blocks each. The centre column is read twice, and duplicates are kept, which
     * weights later random picks toward common blocks. Radius comes only from width; width 3 gives
     * radius 3 and 14 reads.
     */
    private static List<class_2680> sampleTerrainBlocks(class_3218 world, class_2338 centerPos, int radius) {
        List<class_2680> blocks = new ArrayList<>();
        int surfaceY = centerPos.method_10264() - 1;

        // Sample multiple points around center
        for (int offset = -radius; offset <= radius; offset++) {
            // Check in both directions from center
            class_2338 posX = new class_2338(centerPos.method_10263() + offset, surfaceY, centerPos.method_10260());
            class_2680 stateX = world.method_8320(posX);
            if (isValidTerrainBlock(stateX)) {
                blocks.add(stateX);
            }

            class_2338 posZ = new class_2338(centerPos.method_10263(), surfaceY, centerPos.method_10260() + offset);
            class_2680 stateZ = world.method_8320(posZ);
            if (isValidTerrainBlock(stateZ)) {
                blocks.add(stateZ);
            }
        }

        // Two fixed fallback states make sure chooseDebrisBlock never draws from an empty list.
        if (blocks.isEmpty()) {
            blocks.add(class_2246.field_10566.method_9564());
            blocks.add(class_2246.field_10219.method_9564());
        }

        return blocks;
    }

    /**
     * Rejects any state for which method_26215 is true. It then accepts states that pass
     * method_26212, called with a null world and a fixed position, or that match one of ten listed
     * blocks.
     */
    private static boolean isValidTerrainBlock(class_2680 state) {
        if (state.method_26215()) return false;
        return state.method_26212(null, class_2338.field_10980) ||
                state.method_27852(class_2246.field_10219) ||
                state.method_27852(class_2246.field_10566) ||
                state.method_27852(class_2246.field_10340) ||
                state.method_27852(class_2246.field_10445) ||
                state.method_27852(class_2246.field_10102) ||
                state.method_27852(class_2246.field_10255) ||
                state.method_27852(class_2246.field_10460) ||
                state.method_27852(class_2246.field_10520) ||
                state.method_27852(class_2246.field_10253) ||
                state.method_27852(class_2246.field_10402);
    }

    /**
     * Box is centred on the block's horizontal middle at its bottom Y, grown by radius
     * horizontally and 3 vertically. It returns every entity of this display type inside the box
     * that passes method_5805, whether or not this class spawned it.
     */
    public static List<class_8113.class_8115> findDebrisNear(class_3218 world, class_2338 center, double radius) {
        class_238 box = class_238.method_29968(new class_243(center.method_10263() + 0.5, center.method_10264(), center.method_10260() + 0.5)).method_1009(radius, 3.0, radius);
        return world.method_8390(class_8113.class_8115.class, box, e -> e.method_5805());
    }

    /**
     * Same edge walk as spawnRiftDebris, but on a vertical plane. Profile x runs along rightDir
     * and profile y runs upward, with height taking the place of depth. A null profile or facing
     * returns an empty list.
     */
    public static List<RiftDebrisPiece> spawnWallRiftDebris(class_3218 world, class_2338 baseCenter,
                                                            double width, double height, JaggedRiftProfile jaggedProfile,
                                                            class_2350 facing, float initialScaleMultiplier) {
        List<RiftDebrisPiece> debrisPieces = new ArrayList<>();
        if (jaggedProfile == null || facing == null) return debrisPieces;

        class_5819 random = world.method_8409();

        // Use width as horizontal radius, height as vertical radius
        double radiusW = width / 2.0;
        double radiusH = height / 2.0;

        // Fixed center position - debris will rotate around this point
        // Need to account for the wall being on the face of the block
        class_2350 wallDir = facing.method_10153();
        // The 0.49 shift along wallDir keeps the centre just inside the block's face at 0.5.
        double centerX = baseCenter.method_10263() + 0.5 + (wallDir.method_10148() * 0.49); // 0.49 to keep it on the surface
        // Centre sits at mid-height, so profile ys between -1 and 1 span from the base block up to
        // base + height.
        double centerY = baseCenter.method_10264() + height / 2.0;
        double centerZ = baseCenter.method_10260() + 0.5 + (wallDir.method_10165() * 0.49);

        // Get horizontal direction for profile X axis
        class_2350 rightDir = facing.method_10170();
        // rightDir has an X or Z step, and the horizontal profile coordinate is multiplied by
        // both, so it lands on whichever axis that step is on.
        double rightX = rightDir.method_10148();
        double rightZ = rightDir.method_10165();

        // Sample terrain blocks from the wall
        List<class_2680> terrainBlocks = sampleWallBlocks(world, baseCenter, facing, (int)Math.ceil(radiusW) + 1, (int)Math.ceil(radiusH) + 1);

        // Generate debris around the profile edge
        for (int i = 0; i < jaggedProfile.xs.length; i++) {
            int next = (i + 1) % jaggedProfile.xs.length;

            // Profile X -> horizontal position along wall
            // Profile Y -> vertical position on wall
            double h1 = jaggedProfile.xs[i] * radiusW;
            double v1 = jaggedProfile.ys[i] * radiusH;
            double h2 = jaggedProfile.xs[next] * radiusW;
            double v2 = jaggedProfile.ys[next] * radiusH;

            double dh = h2 - h1;
            double dv = v2 - v1;
            double distance = Math.sqrt(dh * dh + dv * dv);

            // Step count per edge is computed exactly as in spawnRiftDebris.
            int steps = (int) Math.ceil(distance / DEBRIS_SPACING);

            for (int j = 0; j <= steps; j++) {
                double t = (double) j / steps;

                // Calculate target offset from center
                double targetH = h1 + dh * t;
                double targetV = v1 + dv * t;

                // Apply inward offset
                double distFromCenter = Math.sqrt(targetH * targetH + targetV * targetV);
                // Same 5% inward shrink and 0.01 threshold as the ground version, applied in wall
                // coordinates.
                if (distFromCenter > 0.01) {
                    double inwardScale = 0.95;
                    targetH *= inwardScale;
                    targetV *= inwardScale;
                }

                // Add jitter
                targetH += (random.method_43058() - 0.5) * EDGE_JITTER * 2.0;
                targetV += (random.method_43058() - 0.5) * EDGE_JITTER * 2.0;

                // Convert h,v to world coordinates:
                // h position becomes X or Z depending on right direction
                // v position becomes Y
                double worldOffsetX = targetH * rightX;
                double worldOffsetY = targetV;
                double worldOffsetZ = targetH * rightZ;

                // Initial spawn position
                double inwardBase = 0.08 + random.method_43058() * 0.06; // How far out from the wall surface to push debris
                double spawnX, spawnY, spawnZ;

                // Spawn position matches the final position only at a multiplier of 0.9 or more;
                // below that every piece starts on the centre.
                if (initialScaleMultiplier >= 0.9f) {
                    spawnX = centerX + worldOffsetX + (facing.method_10148() * inwardBase);
                    spawnY = centerY + worldOffsetY;
                    spawnZ = centerZ + worldOffsetZ + (facing.method_10165() * inwardBase);
                } else {
                    spawnX = centerX;
                    spawnY = centerY;
                    spawnZ = centerZ;
                }

                // Create display entity
                class_8113.class_8115 display = new class_8113.class_8115(class_1299.field_42460, world);
                display.method_5814(spawnX, spawnY, spawnZ);

                // Scale
                float sizeRatio = (float)(Math.max(width, height) / REFERENCE_PORTAL_SIZE);
                // Scale uses the larger of width and height against the reference size.
                float targetScale = (0.10f + random.method_43057() * 0.16f) * sizeRatio;
                float animatedStartScale = initialScaleMultiplier < 0.5f ? targetScale * 0.2f : targetScale * initialScaleMultiplier;
                float startScale = Math.max(MIN_DEBRIS_SCALE, animatedStartScale);

                // Random block
                class_2680 displayState = chooseDebrisBlock(random, terrainBlocks);
                display.method_48883(displayState);

                // Random rotation
                Quaternionf rotation = new Quaternionf()
                        .rotateXYZ(
                                random.method_43057() * (float) Math.PI * 2,
                                random.method_43057() * (float) Math.PI * 2,
                                random.method_43057() * (float) Math.PI * 2
                        );

                display.method_48849(new class_4590(
                        null,
                        rotation,
                        new Vector3f(startScale, startScale, startScale),
                        null
                ));

                world.method_8649(display);

                // Calculate final offset from center
                double finalWorldX = centerX + worldOffsetX + (facing.method_10148() * inwardBase);
                double finalWorldY = centerY + worldOffsetY;
                double finalWorldZ = centerZ + worldOffsetZ + (facing.method_10165() * inwardBase);

                // Horizontal offsets are stored relative to the fixed centre, while the vertical
                // position has no centre field and goes into baseY as an absolute value.
                debrisPieces.add(new RiftDebrisPiece(
                        display, targetScale, rotation,
                        centerX, centerZ, // Fixed center
                        finalWorldX - centerX, finalWorldZ - centerZ, // Actual offset
                        finalWorldY
                ));
            }
        }

        return debrisPieces;
    }

    /**
     * Scans a grid one block along wallDir from baseCenter. The grid runs w from -halfW to halfW
     * along rightDir and h from 0 to 2·halfH - 1 upward, so width 3 and height 3 give 7 by 6 = 42
     * reads. Matching states are added with duplicates kept.
     */
    private static List<class_2680> sampleWallBlocks(class_3218 world, class_2338 baseCenter, class_2350 facing, int halfW, int halfH) {
        List<class_2680> blocks = new ArrayList<>();
        class_2350 wallDir = facing.method_10153();
        class_2350 rightDir = facing.method_10170();

        for (int h = 0; h < halfH * 2; h++) {
            for (int w = -halfW; w <= halfW; w++) {
                class_2338 wallBlock = baseCenter.method_10079(wallDir, 1)
                        .method_10079(rightDir, w)
                        .method_10086(h);
                class_2680 state = world.method_8320(wallBlock);
                if (isValidTerrainBlock(state)) {
                    blocks.add(state);
                }
            }
        }
        
        // Fallback states keep the list non-empty for chooseDebrisBlock when no wall block
        // qualifies.
        if (blocks.isEmpty()) {
             blocks.add(class_2246.field_10340.method_9564());
             blocks.add(class_2246.field_10566.method_9564());
        }
        return blocks;
    }

    /**
     * Uses two independent draws: 60% a uniformly picked sampled state, then of the remaining 40%,
     * 70% UPSIDE_DOWN_DIRT (28% overall) and otherwise UPSIDE_DOWN_GRASS (12%).
     */
    private static class_2680 chooseDebrisBlock(class_5819 random, List<class_2680> terrainBlocks) {
         if (random.method_43057() < TERRAIN_BLOCK_CHANCE && !terrainBlocks.isEmpty()) {
             return terrainBlocks.get(random.method_43048(terrainBlocks.size()));
         }
 
         if (random.method_43057() < 0.7f) {
             return ModBlocks.UPSIDE_DOWN_DIRT.method_9564();
         }
         return ModBlocks.UPSIDE_DOWN_GRASS.method_9564();
    }
}
