package org.lorderia.strangerthings.compat;

import java.util.WeakHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Provides a cached collision VoxelShape for rift portals.
 *
 * <p>Builds an exclusion shape using a grid of thin slabs ({@code CELL_SIZE} wide)
 * that match the portal's jagged mesh footprint. Unlike a single axis-aligned bounding
 * box, this only blocks entities/blocks whose position falls inside the actual jagged
 * shape. The slabs extend {@code EXCLUSION_DEPTH} blocks behind the portal face.
 *
 * <p>CACHED via a plain WeakHashMap — built once on first access.
 */
public class RiftCollisionHelper {

    /**
     * An entry disappears once its portal is no longer referenced elsewhere. A cached shape is
     * never rebuilt by itself, so call invalidateCache after a portal's size, axes or position
     * change.
     */
    private static final WeakHashMap<Portal, class_265> CACHE = new WeakHashMap<>();
    /**
     * Boxes extend this far behind the portal face, along the negative normal.
     */
    private static final double EXCLUSION_DEPTH = 10.0;

    /**
     * Cell size for the grid sampling. Smaller = more accurate jagged edges but more
     * boxes.
     */
    private static final double CELL_SIZE = 0.5;

    /**
     * @return true if this portal carries the rift portal tag.
     */
    public static boolean isRiftPortal(Portal portal) {
        // A null tag compares unequal, so untagged portals are never rifts.
        return ImmersivePortalsCompat.RIFT_PORTAL_TAG.equals(portal.portalTag);
    }

    /**
     * Returns the cached collision shape for a rift portal exclusion zone.
     * Builds the shape on first call, then returns the cached instance.
     */
    public static class_265 getMeshExclusionShape(Portal portal) {
        // An empty shape is still non-null, so it is cached like any other and not rebuilt.
        class_265 cached = CACHE.get(portal);
        if (cached != null) return cached;

        class_265 shape = buildMeshExclusionShape(portal);
        CACHE.put(portal, shape);
        return shape;
    }

    /**
     * Removes the cached shape for a portal.
     */
    public static void invalidateCache(Portal portal) {
        CACHE.remove(portal);
    }

    /**
     * Builds the exclusion shape using a grid of thin slabs that match the portal's
     * jagged footprint, extruded along the portal's facing by {@link #EXCLUSION_DEPTH}.
     *
     * <p>For each cell in the grid, we check if its center falls inside the jagged
     * polygon (via the reconstructed {@link JaggedRiftProfile}). Only inside cells are
     * included. Each cell generates one box covering:
     * <ul>
     *   <li>The cell's footprint (in local W×H coordinates, clamped to the portal bounds)</li>
     *   <li>Depth along the portal's normal (local D: 0 to ±{@link #EXCLUSION_DEPTH})</li>
     * </ul>
     */
    private static class_265 buildMeshExclusionShape(Portal portal) {
        class_243 center = portal.method_19538();
        class_243 axisW = portal.getAxisW();   // local X axis
        class_243 axisH = portal.getAxisH();   // local Y axis
        // The cross product W × H gives the face normal. The depth offset below uses its negative,
        // so the boxes extend behind the face.
        class_243 normal = axisW.method_1036(axisH); // local Z axis (perpendicular to portal face)

        double width  = portal.getWidth();
        double height = portal.getHeight();
        double halfW  = width / 2.0;
        double halfH  = height / 2.0;

        // Rebuild the jagged profile, seeded by the portal's block center pos
        class_2338 blockCenter = class_2338.method_49638(center);
        // The seed comes from the block holding the portal centre. The shape matches a profile
        // from createJaggedRiftProfileForSeed only if that profile was made with this same seed.
        JaggedRiftProfile profile = reconstructProfile(blockCenter.method_10063());

        class_265 result = class_259.method_1073(); // empty

        // Iterate over a grid of cells covering the portal's bounding box
        int cellsW = (int) Math.ceil(width  / CELL_SIZE);
        int cellsH = (int) Math.ceil(height / CELL_SIZE);

        // Example: a 3 × 3 portal gives 6 × 6 cells, so up to 36 boxes are unioned. A zero width
        // or height gives no cells and an empty shape.
        for (int cw = 0; cw < cellsW; cw++) {
            for (int ch = 0; ch < cellsH; ch++) {
                // Center of this grid cell in local W/H coordinates
                double localW = -halfW + (cw + 0.5) * CELL_SIZE;
                double localH = -halfH + (ch + 0.5) * CELL_SIZE;

                // Normalize to jagged-profile space (-1..1 relative to halfW/halfH)
                double nx = localW / halfW;
                // Unlike isWithinRiftMask, there is no 1.10 inset here. Example: with halfW 1.5,
                // the first cell centre at -1.25 maps to about -0.83.
                double nz = localH / halfH;

                // Only include cells whose center is inside the jagged shape
                if (!isPointInsideJagged(profile, nx, nz)) continue;

                // Clamp the cell to the portal's bounds for edge cells
                double cellMinW = -halfW + cw * CELL_SIZE;
                // Clamping matters when the size is not a multiple of CELL_SIZE. Example: width
                // 2.2 gives 5 cells, and the last one runs from 0.9 to 1.1 instead of 1.4.
                double cellMaxW = Math.min(cellMinW + CELL_SIZE, halfW);
                double cellMinH = -halfH + ch * CELL_SIZE;
                double cellMaxH = Math.min(cellMinH + CELL_SIZE, halfH);

                // World-space corners of this cell
                class_243 worldMin = center
                        .method_1019(axisW.method_1021(cellMinW))
                        .method_1019(axisH.method_1021(cellMinH));
                class_243 worldMax = center
                        .method_1019(axisW.method_1021(cellMaxW))
                        .method_1019(axisH.method_1021(cellMaxH));

                // Depth vector: from portal face to back wall
                class_243 depthOffset = normal.method_1021(-EXCLUSION_DEPTH);

                // Box covers the cell and its extrusion by depthOffset
                // (using component-wise min/max because normal
                // could point in any direction depending on portal facing)
                double minX = Math.min(worldMin.field_1352, worldMax.field_1352);
                double minY = Math.min(worldMin.field_1351, worldMax.field_1351);
                double minZ = Math.min(worldMin.field_1350, worldMax.field_1350);

                double maxX = Math.max(worldMin.field_1352, worldMax.field_1352);
                double maxY = Math.max(worldMin.field_1351, worldMax.field_1351);
                double maxZ = Math.max(worldMin.field_1350, worldMax.field_1350);

                double extMinX = Math.min(minX, minX + depthOffset.field_1352);
                double extMinY = Math.min(minY, minY + depthOffset.field_1351);
                double extMinZ = Math.min(minZ, minZ + depthOffset.field_1350);

                double extMaxX = Math.max(maxX, maxX + depthOffset.field_1352);
                double extMaxY = Math.max(maxY, maxY + depthOffset.field_1351);
                double extMaxZ = Math.max(maxZ, maxZ + depthOffset.field_1350);

                class_265 cellShape = class_259.method_1081(
                        extMinX, extMinY, extMinZ, extMaxX, extMaxY, extMaxZ);
                result = class_259.method_1084(result, cellShape);
            }
        }

        return result;
    }

    /**
     * Rebuilds the jagged rift profile for the given seed, using the same generation as
     * {@link ImmersivePortalsCompat#createJaggedRiftProfileForSeed}.
     */
    private static JaggedRiftProfile reconstructProfile(long seed) {
        // Constants and draw order must match createJaggedRiftProfile exactly: one angle offset,
        // then one jitter per vertex, plus an extra draw on every fifth vertex.
        class_5819 random = class_5819.method_43049(seed);
        // Mirrors the constants from ImmersivePortalsCompat
        final int    JAGGED_POINTS = 36;
        final double BASE_RADIUS   = 0.92;
        final double RADIUS_JITTER = 0.18;
        final double MIN_RADIUS    = 0.62;

        double angleStep  = Math.PI * 2.0 / JAGGED_POINTS;
        double angleOffset = random.method_43058() * Math.PI * 2.0;
        double[] xs = new double[JAGGED_POINTS];
        double[] ys = new double[JAGGED_POINTS];

        for (int i = 0; i < JAGGED_POINTS; ++i) {
            double angle = angleOffset + angleStep * i;
            double jitter = (random.method_43058() - 0.5) * 2.0 * RADIUS_JITTER;
            double radius = class_3532.method_15350(
                    BASE_RADIUS + jitter, MIN_RADIUS, 1.0);
            if (i % 5 == 0) {
                radius = class_3532.method_15350(
                        radius + random.method_43058() * 0.08, MIN_RADIUS, 1.0);
            }
            xs[i] = Math.cos(angle) * radius;
            ys[i] = Math.sin(angle) * radius;
        }

        return new JaggedRiftProfile(xs, ys);
    }

    /**
     * Point-in-polygon test using ray casting on a jagged profile.
     * Coordinates are in normalized profile space (-1..1 relative to the shape's halfW/halfH).
     */
    private static boolean isPointInsideJagged(JaggedRiftProfile profile, double x, double z) {
        // This is the same even-odd ray cast as in ImmersivePortalsCompat. Both copies must agree
        // so that collision and masking classify points the same way. An empty profile yields
        // false.
        boolean inside = false;
        double[] xs = profile.xs;
        double[] ys = profile.ys;

        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            if ((ys[i] > z) != (ys[j] > z)) {
                double dy = ys[j] - ys[i];
                if (Math.abs(dy) < 1.0e-6) {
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
}
