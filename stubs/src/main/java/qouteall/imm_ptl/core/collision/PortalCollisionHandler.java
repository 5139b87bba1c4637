// Stand-in for Immersive Portals' PortalCollisionHandler: for an entity going through portals, clips the block
// collision shapes on this side of them: the parts in a portal's collision exclusion (behind it) are left out.
package qouteall.imm_ptl.core.collision;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.Helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Clips block collision shapes, portal by portal, by the exclusions of the portals an entity is in
 * front of. A shape whose bounds lie inside an exclusion's bounds becomes empty at once; otherwise
 * each of its boxes is cut into up to six slabs around each exclusion box. collidesThisSide
 * rebuilds every non-air block's shape in the box in world coordinates, clips it and tests it
 * against the box, answering true outright when the mod is not loaded or no such portal is found.
 */
public class PortalCollisionHandler {
    public static class_265 processThisSideCollisionShape(class_265 shape, List<Portal> portals) {
        for (Portal portal : portals) {
            class_265 exclusion = portal.getThisSideCollisionExclusion();
            // Fast path: the shape lies wholly in the exclusion's bounds.
            if (Helper.boxContains(bounds(exclusion), bounds(shape))) {
                return class_259.method_1073();
            }
            shape = subtract(shape, exclusion);
        }
        return shape;
    }

    /**
     * Whether the box meets a block's collision shape, as Immersive Portals' mixin into the game's block collisions
     * decides when it is installed: for an entity in front of teleporting portals that the box touches, each block's
     * shape is first clipped by {@link #processThisSideCollisionShape}.
     */
    public static boolean collidesThisSide(class_1297 entity, class_238 box) {
        class_1937 world = entity.method_37908();
        if (!FabricLoader.getInstance().isModLoaded("immersive_portals")) {
            return true;
        }
        List<Portal> portals = world.method_8390(Portal.class, box,
            portal -> portal.canTeleportEntity(entity) && portal.isInFrontOfPortal(entity.method_33571()));
        if (portals.isEmpty()) {
            return true;
        }
        for (class_2338 pos : class_2338.method_10094(class_3532.method_15357(box.field_1323), class_3532.method_15357(box.field_1322),
                class_3532.method_15357(box.field_1321), class_3532.method_15384(box.field_1320) - 1,
                class_3532.method_15384(box.field_1325) - 1, class_3532.method_15384(box.field_1324) - 1)) {
            class_2680 state = world.method_8320(pos);
            if (state.method_26215()) {
                continue;
            }
            List<class_238> boxes = new ArrayList<>();
            for (class_238 part : state.method_26220(world, pos).method_1090()) {
                boxes.add(part.method_997(new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260())));
            }
            for (class_238 part : processThisSideCollisionShape(shape(boxes), portals).method_1090()) {
                if (part.method_994(box)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static class_238 bounds(class_265 shape) {
        List<class_238> boxes = shape.method_1090();
        if (boxes.isEmpty()) {
            return new class_238(0, 0, 0, 0, 0, 0);
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        for (class_238 box : boxes) {
            minX = Math.min(minX, box.field_1323);
            minY = Math.min(minY, box.field_1322);
            minZ = Math.min(minZ, box.field_1321);
            maxX = Math.max(maxX, box.field_1320);
            maxY = Math.max(maxY, box.field_1325);
            maxZ = Math.max(maxZ, box.field_1324);
        }
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    private static class_265 shape(List<class_238> boxes) {
        class_265 shape = class_259.method_1073();
        for (class_238 box : boxes) {
            shape = class_259.method_1084(shape, class_259.method_1081(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324));
        }
        return shape;
    }

    /** The shape less the other: each box cut into the pieces outside each of the other's boxes. */
    private static class_265 subtract(class_265 shape, class_265 other) {
        List<class_238> pieces = new ArrayList<>(shape.method_1090());
        for (class_238 cut : other.method_1090()) {
            List<class_238> left = new ArrayList<>();
            for (class_238 b : pieces) {
                if (!b.method_994(cut)) {
                    left.add(b);
                    continue;
                }
                // Example: a box 0..1 on each axis cut by 0.5..2 on each axis leaves three pieces
                // that do not overlap: y 0..0.5 over the whole box, x 0..0.5 in the y 0.5..1 band,
                // and z 0..0.5 where x and y are both 0.5..1.
                double minY = Math.max(b.field_1322, cut.field_1322);
                double maxY = Math.min(b.field_1325, cut.field_1325);
                double minX = Math.max(b.field_1323, cut.field_1323);
                double maxX = Math.min(b.field_1320, cut.field_1320);
                addIfSolid(left, b.field_1323, b.field_1322, b.field_1321, b.field_1320, minY, b.field_1324);
                addIfSolid(left, b.field_1323, maxY, b.field_1321, b.field_1320, b.field_1325, b.field_1324);
                addIfSolid(left, b.field_1323, minY, b.field_1321, minX, maxY, b.field_1324);
                addIfSolid(left, maxX, minY, b.field_1321, b.field_1320, maxY, b.field_1324);
                addIfSolid(left, minX, minY, b.field_1321, maxX, maxY, Math.max(b.field_1321, cut.field_1321));
                addIfSolid(left, minX, minY, Math.min(b.field_1324, cut.field_1324), maxX, maxY, b.field_1324);
            }
            pieces = left;
        }
        return shape(pieces);
    }

    private static void addIfSolid(List<class_238> boxes, double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX < maxX && minY < maxY && minZ < maxZ) {
            boxes.add(new class_238(minX, minY, minZ, maxX, maxY, maxZ));
        }
    }
}
