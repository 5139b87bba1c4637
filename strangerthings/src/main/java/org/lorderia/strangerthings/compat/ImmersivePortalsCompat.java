package org.lorderia.strangerthings.compat;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/**
 * Stable façade for Immersive Portals interaction.
 */
public class ImmersivePortalsCompat {

    /**
     * These tags mark rift portals. RiftCollisionHelper compares RIFT_PORTAL_TAG with a portal's
     * tag to decide whether the portal is a rift.
     */
    public static final String RIFT_PORTAL_TAG         = "strangerthings:rift_portal";
    public static final String RIFT_PRIMARY_TAG        = "strangerthings:rift_primary";
    public static final String RIFT_SECONDARY_TAG      = "strangerthings:rift_secondary";
    public static final String PARTNER_TAG_PREFIX      = "strangerthings:partner:";
    public static final String RIFT_DEBRIS_TAG_PREFIX  = "strangerthings:rift_debris:";

    public static final double DEFAULT_PORTAL_WIDTH  = 2.0D;
    public static final double DEFAULT_PORTAL_HEIGHT = 3.0D;
    public static final double DEFAULT_FLOOR_PORTAL_WIDTH  = 3.0D;
    public static final double DEFAULT_FLOOR_PORTAL_DEPTH  = 3.0D;
    public static final double DEFAULT_WALL_PORTAL_WIDTH  = 3.0D;
    public static final double DEFAULT_WALL_PORTAL_HEIGHT = 3.0D;

    /**
     * RiftCollisionHelper.reconstructProfile holds its own copy of these generation constants. If
     * only one copy changes, collision shapes stop matching profiles built here from the same
     * seed.
     */
    private static final int    JAGGED_RIFT_POINTS = 36;
    /**
     * Before clamping, the radius is BASE ± JITTER, which gives 0.74 to 1.10. It is then clamped
     * to [MIN_RADIUS, 1.0], so every vertex lies inside or on the unit circle.
     */
    private static final double JAGGED_BASE_RADIUS = 0.92D;
    private static final double JAGGED_RADIUS_JITTER = 0.18D;
    private static final double JAGGED_MIN_RADIUS = 0.62D;
    /**
     * Mask coordinates are divided by this value, so the mask reaches about 10% beyond the nominal
     * half-size.
     */
    private static final double RIFT_CLEAR_INSET = 1.10D;
    /**
     * A block passes the mask if any of these 3 × 3 samples lands inside the profile. The samples
     * are the block centre and its half-block edges.
     */
    private static final double[] RIFT_MASK_SAMPLE_OFFSETS = new double[]{-0.5D, 0.0D, 0.5D};

    // --- Reflection cache for the portal rendering checks ---
    private static java.lang.reflect.Method isRenderingMethod;
    private static java.lang.reflect.Method getRenderingPortalMethod;
    private static java.lang.reflect.Field portalTagField;

    public static boolean isLoaded() {
        return FabricLoader.getInstance().isModLoaded("immersive_portals");
    }

    private static boolean reflectionInitialized = false;

    /**
     * The flag is set before the lookup, so a failed lookup is tried only once. Anything it could
     * not resolve stays null from then on.
     */
    private static void initReflection() {
        if (reflectionInitialized) return;
        reflectionInitialized = true;
        try {
            Class<?> prClass = Class.forName(
                "qouteall.imm_ptl.core.render.context_management.PortalRendering");
            isRenderingMethod = prClass.getMethod("isRendering");
            getRenderingPortalMethod = prClass.getMethod("getRenderingPortal");
            Class<?> portalClass = Class.forName("qouteall.imm_ptl.core.portal.Portal");
            portalTagField = portalClass.getField("portalTag");
        } catch (Exception ignored) {}
    }

    /**
     * Returns true if the client is currently rendering inside any Immersive Portals view.
     * Returns false if IP is not loaded or if reflection fails.
     */
    public static boolean isRenderingPortalView() {
        if (!isLoaded()) return false;
        initReflection();
        if (isRenderingMethod == null) return false;
        try {
            return (boolean) isRenderingMethod.invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true if the client is rendering a portal view AND the active portal
     * is a vision portal (portalTag == "strangerthings:vecna_vision").
     * Returns false otherwise.
     */
    public static boolean isRenderingVisionPortal() {
        if (!isRenderingPortalView()) return false;
        try {
            // This relies on initReflection having run inside isRenderingPortalView. If this
            // method or the tag field did not resolve, the exception is caught and the result is
            // false.
            Object portal = getRenderingPortalMethod.invoke(null);
            if (portal == null) return false;
            String tag = (String) portalTagField.get(portal);
            return "strangerthings:vecna_vision".equals(tag);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The animation and spawn managers register in both modes. Exactly one of the Immersive
     * Portals core and the fallback rift manager is registered.
     */
    public static void register() {
        RiftAnimationManager.register();
        RiftSpawnManager.register();

        if (isLoaded()) {
            ImmersivePortalsCompatCore.register();
        } else {
            FallbackRiftManager.register();
        }
    }

    public static boolean isSurfaceBlock(class_2680 state) {
        return state.method_26164(class_3481.field_29822)
                || state.method_26164(class_3481.field_15466)
                || state.method_27852(class_2246.field_10219)
                || state.method_27852(class_2246.field_10340)
                || state.method_27852(class_2246.field_28888);
    }

    /**
     * Order matters here. The air and passable checks return before the fluid check, so a block
     * that passes either one counts as clear even if it holds fluid.
     */
    public static boolean isClearForRift(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        // Air is clear
        if (state.method_26215()) return true;
        // Passable plants (tall grass, vines, etc.) are clear
        if (state.method_45474()) return true;
        // Blocks holding fluid are not clear
        if (!state.method_26227().method_15769()) {
            return false;
        }
        // Non-solid blocks are clear (signs, torches, etc.)
        return state.method_26220(world, pos).method_1110();
    }

    /**
     * Tells whether the block at (xOffset, zOffset) from the rift centre lies under the jagged
     * footprint. A null profile, or a width or depth that is not positive, disables the mask, and
     * then every offset passes. Example: width 3 gives radiusX 1.5. With zOffset 0, xOffset 2
     * sampled at -0.5 maps to 1.5 / 1.5 / 1.1 ≈ 0.91. That sample is inside wherever the profile
     * radius at that angle exceeds 0.91.
     */
    public static boolean isWithinRiftMask(JaggedRiftProfile profile, int xOffset, int zOffset, double width, double depth) {
        if (profile == null) {
            return true;
        }

        double radiusX = width / 2.0D;
        double radiusZ = depth / 2.0D;
        if (radiusX <= 0.0D || radiusZ <= 0.0D) {
            return true;
        }

        for (double offsetX : RIFT_MASK_SAMPLE_OFFSETS) {
            for (double offsetZ : RIFT_MASK_SAMPLE_OFFSETS) {
                double localX = (xOffset + offsetX) / radiusX / RIFT_CLEAR_INSET;
                double localZ = (zOffset + offsetZ) / radiusZ / RIFT_CLEAR_INSET;
                if (isPointInsideJagged(profile, localX, localZ)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Even-odd ray cast: a ray runs from (x, z) towards +x, and each polygon edge it crosses flips
     * the result. j trails i, so the last edge closes the polygon. An empty profile yields false,
     * and points exactly on an edge may go either way.
     */
    private static boolean isPointInsideJagged(JaggedRiftProfile profile, double x, double z) {
        boolean inside = false;
        double[] xs = profile.xs;
        double[] ys = profile.ys;

        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            if ((ys[i] > z) != (ys[j] > z)) {
                double dy = ys[j] - ys[i];
                // The straddle test above already makes dy non-zero. This guard skips
                // near-horizontal edges, where the division would blow up.
                if (Math.abs(dy) < 1.0e-6D) {
                    continue;
                }
                double intersectX = (xs[j] - xs[i]) * (z - ys[i]) / dy + xs[i];
                if (x < intersectX) {
                    inside = !inside;
                }
            }
        }

        return inside;
    }

    /**
     * Scatters a few particles at random profile vertices scaled to the current growth. Does
     * nothing without a profile.
     */
    public static void spawnRiftGrowthParticles(class_3218 world, class_2338 centerPos, double width, double depth, JaggedRiftProfile jaggedProfile, double progress) {
        if (jaggedProfile == null) {
            return;
        }

        class_5819 random = world.method_8409();
        // Radii are floored at 0.5 and progress at 0.2, so early frames still spread out. Example:
        // width 3 at progress 0.1 gives 1.5 × 0.2 = 0.3.
        double radiusX = Math.max(0.5D, width / 2.0D) * Math.max(0.2D, progress);
        double radiusZ = Math.max(0.5D, depth / 2.0D) * Math.max(0.2D, progress);
        double baseX = centerPos.method_10263() + 0.5D;
        double baseY = centerPos.method_10264() + 0.2D;
        double baseZ = centerPos.method_10260() + 0.5D;

        // Each call makes three to five bursts.
        int bursts = 3 + random.method_43048(3);
        for (int i = 0; i < bursts; i++) {
            // Assumes the profile has at least JAGGED_RIFT_POINTS vertices, as profiles from
            // createJaggedRiftProfile do.
            int index = random.method_43048(JAGGED_RIFT_POINTS);
            double x = jaggedProfile.xs[index] * radiusX;
            double z = jaggedProfile.ys[index] * radiusZ;
            world.method_14199(class_2398.field_23190, baseX + x, baseY, baseZ + z, 2, 0.05D, 0.02D, 0.05D, 0.02D);
        }
    }

    public static void spawnRiftCoreParticles(class_3218 world, class_2338 centerPos, double width, double depth) {
        // Radii are floored at 1.0, so small rifts still spread over a block. The first two bursts
        // use half the radius.
        double radiusX = Math.max(1.0D, width / 2.0D);
        double radiusZ = Math.max(1.0D, depth / 2.0D);
        world.method_14199(class_2398.field_22247, centerPos.method_10263() + 0.5D, centerPos.method_10264() + 0.5D, centerPos.method_10260() + 0.5D,
                60, radiusX / 2.0D, 0.4D, radiusZ / 2.0D, 0.08D);
        world.method_14199(class_2398.field_11233, centerPos.method_10263() + 0.5D, centerPos.method_10264() + 0.5D, centerPos.method_10260() + 0.5D,
            24, radiusX / 2.0D, 0.2D, radiusZ / 2.0D, 0.08D);
        world.method_14199(class_2398.field_23190, centerPos.method_10263() + 0.5D, centerPos.method_10264() + 0.2D, centerPos.method_10260() + 0.5D,
            40, radiusX, 0.05D, radiusZ, 0.08D);
    }

    /**
     * Returns a unit horizontal vector along the wall for each of the four horizontal facings.
     * Opposite facings get opposite vectors, and any other value gets the first case's vector.
     */
    public static class_243 getWallAxisW(class_2350 facing) {
        return switch (facing) {
            case field_11043 -> new class_243(-1.0D, 0.0D, 0.0D);
            case field_11035 -> new class_243(1.0D, 0.0D, 0.0D);
            case field_11034 -> new class_243(0.0D, 0.0D, -1.0D);
            case field_11039 -> new class_243(0.0D, 0.0D, 1.0D);
            default -> new class_243(-1.0D, 0.0D, 0.0D);
        };
    }

    /**
     * The same seed always gives the same profile. RiftCollisionHelper regenerates profiles from a
     * seed, so it must draw random values in exactly this order.
     */
    public static JaggedRiftProfile createJaggedRiftProfileForSeed(long seed) {
        return createJaggedRiftProfile(class_5819.method_43049(seed));
    }

    private static JaggedRiftProfile createJaggedRiftProfile(class_5819 random) {
        double angleStep = Math.PI * 2.0D / JAGGED_RIFT_POINTS;
        // Draw order is one angle offset, then one jitter per vertex, plus an extra draw on every
        // fifth vertex. That is 45 draws for 36 vertices.
        double angleOffset = random.method_43058() * Math.PI * 2.0D;
        double[] xs = new double[JAGGED_RIFT_POINTS];
        double[] ys = new double[JAGGED_RIFT_POINTS];

        for (int i = 0; i < JAGGED_RIFT_POINTS; i++) {
            double angle = angleOffset + angleStep * i;
            double jitter = (random.method_43058() - 0.5D) * 2.0D * JAGGED_RADIUS_JITTER;
            double radius = class_3532.method_15350(JAGGED_BASE_RADIUS + jitter, JAGGED_MIN_RADIUS, 1.0D);
            // Every fifth vertex is pushed outward by up to 0.08 and is still capped at 1.0.
            if (i % 5 == 0) {
                radius = class_3532.method_15350(radius + random.method_43058() * 0.08D, JAGGED_MIN_RADIUS, 1.0D);
            }
            xs[i] = Math.cos(angle) * radius;
            ys[i] = Math.sin(angle) * radius;
        }

        return new JaggedRiftProfile(xs, ys);
    }

    public static boolean createUpsideDownPortal(class_3218 world, class_2338 pos, double width, double height, class_2350 facing) {
        if (isLoaded()) {
            return ImmersivePortalsCompatCore.createUpsideDownPortal(world, pos, width, height, facing);
        }
        return FallbackRiftManager.createWallRift(world, pos, width, height, facing);
    }

    public static boolean createUpsideDownPortal(class_3218 world, class_2338 pos, class_2350 facing) {
        return createUpsideDownPortal(world, pos, DEFAULT_PORTAL_WIDTH, DEFAULT_PORTAL_HEIGHT, facing);
    }

    public static boolean createFloorPortal(class_3218 world, class_2338 pos, double width, double depth) {
        if (isLoaded()) {
            return ImmersivePortalsCompatCore.createFloorPortal(world, pos, width, depth);
        }
        return FallbackRiftManager.createFloorRift(world, pos, width, depth);
    }

    public static boolean createFloorPortal(class_3218 world, class_2338 pos) {
        return createFloorPortal(world, pos, DEFAULT_FLOOR_PORTAL_WIDTH, DEFAULT_FLOOR_PORTAL_DEPTH);
    }

    public static boolean createAnimatedFloorPortal(class_3218 world, class_2338 pos, double width, double depth, Runnable onComplete) {
        if (isLoaded()) {
            return ImmersivePortalsCompatCore.createAnimatedFloorPortal(world, pos, width, depth, onComplete);
        }
        return FallbackRiftManager.createAnimatedFloorRift(world, pos, width, depth, onComplete);
    }

    public static boolean createAnimatedFloorPortal(class_3218 world, class_2338 pos) {
        return createAnimatedFloorPortal(world, pos, DEFAULT_FLOOR_PORTAL_WIDTH, DEFAULT_FLOOR_PORTAL_DEPTH, null);
    }

    public static boolean createAnimatedWallPortal(class_3218 world, class_2338 baseCenter, double width, double height,
            class_2350 facing, Runnable onComplete) {
        if (isLoaded()) {
            return ImmersivePortalsCompatCore.createAnimatedWallPortal(world, baseCenter, width, height, facing, onComplete);
        }
        return FallbackRiftManager.createAnimatedWallRift(world, baseCenter, width, height, facing, onComplete);
    }

    /**
     * With Immersive Portals loaded, the fallback is still tried when nothing was closed, so rifts
     * of either kind get closed.
     */
    public static boolean closeRiftPortal(class_3218 world, class_2338 pos, double searchRadius) {
        if (isLoaded()) {
            if (ImmersivePortalsCompatCore.closeRiftPortal(world, pos, searchRadius)) {
                return true;
            }
            return FallbackRiftManager.closeRift(world, pos, searchRadius);
        }
        return FallbackRiftManager.closeRift(world, pos, searchRadius);
    }

    /**
     * Without Immersive Portals, the requested position is returned unchanged.
     */
    public static class_2338 findBestFloorRiftPos(class_3218 world, class_2338 pos, double width, double depth) {
        if (isLoaded()) {
            return ImmersivePortalsCompatCore.findBestFloorRiftPos(world, pos, width, depth);
        }
        return pos;
    }

    public static class WallRiftPlacement {
        public final class_2338 wallPos;
        public final class_2350 facing;

        public WallRiftPlacement(class_2338 wallPos, class_2350 facing) {
            this.wallPos = wallPos;
            this.facing = facing;
        }
    }

    /**
     * Places a wall rift centered on the look target.
     * Searches for the nearest flat, backed wall where the rift's physical center
     * aligns with (or near) the look target. Returns null if no flat wall found.
     * The returned baseCenter is suitable for passing directly to createAnimatedWallPortal / createUpsideDownPortal.
     *
     * @param world ServerWorld
     * @param searchCenter BlockPos near the look target to search around
     * @param width desired rift width in blocks
     * @param height desired rift height in blocks
     * @return WallRiftPlacement with base center position and facing, or null if none found
     */
    public static WallRiftPlacement findFlatWall(class_3218 world, class_2338 searchCenter, double width, double height) {
        if (isLoaded()) {
            return ImmersivePortalsCompatCore.findFlatWall(world, searchCenter, width, height);
        }
        // Without Immersive Portals there is no flat-wall search; findCenteredWallPlacement covers this case.
        return null;
    }

    /**
     * Places a wall rift centered on the look target for the given hit side.
     * The rift's center is placed at the air block in front of the wall face (targetPos + hitSide).
     * Ensures the bottom of the rift is at ground level or above.
     * Prefers positions whose wall behind has enough backing (at least 70% solid blocks).
     */
    public static WallRiftPlacement findCenteredWallPlacement(class_3218 world, class_2338 targetPos, class_2350 hitSide,
            double width, double height) {
        if (isLoaded()) {
            return ImmersivePortalsCompatCore.findCenteredWallPlacement(world, targetPos, hitSide, width, height);
        }
        // Fallback mode: return placement for the given hitSide with wall backing check
        return findCenteredWallPlacementFallback(world, targetPos, hitSide, width, height);
    }

    /**
     * Never returns null. Candidates are tried in order: centred on the look height, then shifted
     * by ±1 and ±2, then dropped to the ground below. If none has enough backing, the first
     * placement is returned anyway.
     */
    private static WallRiftPlacement findCenteredWallPlacementFallback(class_3218 world, class_2338 targetPos,
            class_2350 hitSide, double width, double height) {
        // Half-sizes round up. Example: width 3 gives halfW 2, so backing is sampled over 5
        // columns.
        int halfW = (int) Math.ceil(width / 2.0);
        int halfH = (int) Math.ceil(height / 2.0);

        // 1. Position directly in front of the wall face the player is looking at
        class_2338 airInFront = targetPos.method_10093(hitSide);

        // 2. Center the rift at the look-target's Y level (air in front of hit block)
        int hitY = airInFront.method_10264();
        // Example: height 3 truncates to 1, which puts the base one block below hitY.
        int baseCenterY = hitY - (int) (height / 2.0); // bottom so center is at hitY
        baseCenterY = Math.max(baseCenterY, world.method_31607() + 1); // never below void

        // 3. Ensure bottom is at ground level or above
        int groundY = findGroundY(world, airInFront, 8);
        // Integer.MIN_VALUE means no ground was found in range. The base then stays where step 2
        // put it.
        if (groundY != Integer.MIN_VALUE) {
            baseCenterY = Math.max(baseCenterY, groundY);
        }

        class_2338 baseCenter = new class_2338(airInFront.method_10263(), baseCenterY, airInFront.method_10260());

        // 4. Check wall backing
        if (hasWallBacking(world, baseCenter, hitSide, halfW, halfH)) {
            return new WallRiftPlacement(baseCenter, hitSide);
        }

        // 5. Fallback: try vertical offsets
        for (int dy = -2; dy <= 2; dy++) {
            // Offset 0 is the position already tested above.
            if (dy == 0) continue;
            class_2338 adjusted = baseCenter.method_10069(0, dy, 0);
            // Offsets that would put the base below the found ground are skipped.
            if (groundY != Integer.MIN_VALUE && adjusted.method_10264() < groundY) continue;
            if (hasWallBacking(world, adjusted, hitSide, halfW, halfH)) {
                return new WallRiftPlacement(adjusted, hitSide);
            }
        }

        // 6. Last resort: try ground-level centering
        class_2338 groundBase = airInFront;
        // Walks down from the air block until the block below passes the same solidity test used
        // for backing. The walk never goes lower than one above method_31607().
        while (groundBase.method_10264() > world.method_31607() + 1) {
            class_2338 below = groundBase.method_10074();
            if (world.method_8320(below).method_26212(world, below)) break;
            groundBase = below;
        }
        if (groundY != Integer.MIN_VALUE && groundBase.method_10264() < groundY) {
            groundBase = new class_2338(groundBase.method_10263(), groundY, groundBase.method_10260());
        }
        // This check is skipped when the descent ended at the position already tested.
        if (!groundBase.equals(baseCenter) && hasWallBacking(world, groundBase, hitSide, halfW, halfH)) {
            return new WallRiftPlacement(groundBase, hitSide);
        }

        // 7. No perfect wall backing found — still return placement; particles will still render
        return new WallRiftPlacement(baseCenter, hitSide);
    }

    /**
     * Finds the nearest Y where the ground is solid and clear at the given X/Z.
     * Searches DOWN from pos.y, then up 1-2 blocks.
     * Returns Y of the first clear position, or Integer.MIN_VALUE if none found.
     */
    private static int findGroundY(class_3218 world, class_2338 pos, int maxDown) {
        // The start height is clamped to lie between method_31607() + 1 and method_31600() - 2.
        // Example: maxDown 8 checks start down to start - 8, then start + 1 and start + 2.
        int startY = Math.max(world.method_31607() + 1, Math.min(pos.method_10264(), world.method_31600() - 2));
        class_2338.class_2339 cursor = new class_2338.class_2339(pos.method_10263(), startY, pos.method_10260());
        for (int off = 0; off <= maxDown; off++) {
            cursor.method_33098(startY - off);
            // The first match returns, so a match on the way down wins over one found upwards.
            if (isClearForRift(world, cursor) && world.method_8320(cursor.method_10074()).method_26212(world, cursor.method_10074())) {
                return startY - off;
            }
        }
        for (int off = 1; off <= 2; off++) {
            cursor.method_33098(startY + off);
            if (isClearForRift(world, cursor) && world.method_8320(cursor.method_10074()).method_26212(world, cursor.method_10074())) {
                return startY + off;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Returns true if ≥70% of blocks behind the wall plane are solid.
     */
    private static boolean hasWallBacking(class_3218 world, class_2338 baseCenter, class_2350 facing, int halfW, int halfH) {
        class_2350 wallDir = facing.method_10153(); // direction from wall face to interior
        class_2350 rightDir = facing.method_10170();
        int solid = 0;
        int total = 0;
        // Samples a plane one block behind baseCenter: halfH × 2 rows up from the base and 2 ×
        // halfW + 1 columns across. Example: a 3 × 3 rift gives 4 rows × 5 columns = 20 blocks.
        for (int h = 0; h < halfH * 2; h++) {
            for (int w = -halfW; w <= halfW; w++) {
                class_2338 wallBlock = baseCenter
                        .method_10079(wallDir, 1)
                        .method_10079(rightDir, w)
                        .method_10086(h);
                total++;
                if (world.method_8320(wallBlock).method_26212(world, wallBlock)) {
                    solid++;
                }
            }
        }
        // The integer percentage truncates: 13 of 20 gives 65 and fails, while 14 of 20 gives 70
        // and passes. With halfH 0 no rows are sampled, so total is 0 and the result is false
        // rather than a division by zero.
        return total > 0 && (solid * 100 / total) >= 70;
    }

    /**
     * With Immersive Portals loaded, both kinds are removed and the two counts are summed.
     */
    public static int removePortalsInRadius(class_3218 world, class_2338 pos, double radius) {
        if (isLoaded()) {
            int removed = 0;
            removed += ImmersivePortalsCompatCore.removePortalsInRadius(world, pos, radius);
            removed += FallbackRiftManager.removeRiftsInRadius(world, pos, radius);
            return removed;
        }
        return FallbackRiftManager.removeRiftsInRadius(world, pos, radius);
    }

    /**
     * Does nothing without Immersive Portals.
     */
    public static void scanForOrphanedPortals(MinecraftServer server) {
        if (isLoaded()) {
            ImmersivePortalsCompatCore.scanForOrphanedPortals(server);
        }
    }

    /**
     * Applies rift-specific rendering performance settings to IP.
     * - renderDepth: recursion depth for portals-inside-portals (lower = faster, 0 = no recursion)
     * - maxRenderedPerFrame: hard cap on how many portals IP will render per frame
     */
    public static void applyRiftRenderConfig(int renderDepth, int maxRenderedPerFrame) {
        // Ignored without Immersive Portals.
        if (isLoaded()) {
            ImmersivePortalsCompatCore.applyRiftRenderConfig(renderDepth, maxRenderedPerFrame);
        }
    }
}
