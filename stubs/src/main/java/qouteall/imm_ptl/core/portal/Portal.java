// Stand-in for Immersive Portals' Portal: an entity with an orientation, a size, a shape and a destination, that
// carries an entity crossing its area from its front to the destination (see ServerTeleportationManager).
package qouteall.imm_ptl.core.portal;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2489;
import net.minecraft.class_2499;
import net.minecraft.class_2514;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2945;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import qouteall.imm_ptl.core.portal.shape.PortalShape;
import qouteall.imm_ptl.core.portal.shape.SpecialFlatPortalShape;
import qouteall.q_misc_util.my_util.DQuaternion;
import qouteall.q_misc_util.my_util.Mesh2D;

/**
 * An entity whose box is its flat area, found from the centre, the two unit axes and the half
 * sizes, then padded by 0.01. Its normal is axisW crossed with axisH, and a point is in front when
 * its offset from the centre has a positive dot product with that normal. isMovedThroughPortal
 * finds where a front-to-back move crosses the plane, scales that point by the half sizes into
 * -1..1 and tests it against the optional shape. A point maps to the destination by subtracting
 * the centre, applying the optional rotation and adding the destination. The fields persist under
 * fixed NBT keys, the special shape as a flat list of six doubles per triangle.
 */
public class Portal extends class_1297 {
    public static final class_1299<Portal> ENTITY_TYPE = class_1299.class_1300.<Portal>method_5903(Portal::new, null).method_5905("immersive_portals:portal");

    /** How far behind the portal the blocks are that an entity going through it does not collide with. */
    private static final double COLLISION_EXCLUSION_DEPTH = 10;

    public String portalTag;
    private class_243 axisW = new class_243(1, 0, 0);
    private class_243 axisH = new class_243(0, 1, 0);
    private double width = 1;
    private double height = 1;
    private PortalShape portalShape;
    private class_5321<class_1937> destDim;
    private class_243 destination = class_243.field_1353;
    private DQuaternion rotation;
    private boolean teleportable = true;
    private boolean fuseView;
    private boolean defaultAnimation = true;

    public Portal(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public class_243 getAxisW() {
        return axisW;
    }

    public class_243 getAxisH() {
        return axisH;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public class_243 getNormal() {
        return axisW.method_1036(axisH).method_1029();
    }

    public class_243 getContentDirection() {
        return getNormal().method_1021(-1);
    }

    public class_5321<class_1937> getDestDim() {
        return destDim;
    }

    public class_243 getDestination() {
        return destination;
    }

    public PortalShape getPortalShape() {
        return portalShape;
    }

    public void setPortalShape(PortalShape shape) {
        this.portalShape = shape;
    }

    public void setOrientationAndSize(class_243 axisW, class_243 axisH, double width, double height) {
        this.axisW = axisW.method_1029();
        this.axisH = axisH.method_1029();
        this.width = width;
        this.height = height;
    }

    public void setDestinationDimension(class_5321<class_1937> dimension) {
        this.destDim = dimension;
    }

    public void setDestination(class_243 destination) {
        this.destination = destination;
    }

    public void setOriginPos(class_243 origin) {
        method_33574(origin);
    }

    public void setRotationTransformation(DQuaternion rotation) {
        this.rotation = rotation;
    }

    public DQuaternion getRotation() {
        return rotation;
    }

    public void setTeleportable(boolean teleportable) {
        this.teleportable = teleportable;
    }

    public boolean isTeleportable() {
        return teleportable;
    }

    public void setFuseView(boolean fuseView) {
        this.fuseView = fuseView;
    }

    public boolean isFuseView() {
        return fuseView;
    }

    public void disableDefaultAnimation() {
        this.defaultAnimation = false;
    }

    /** Sends the portal's new state to the players' clients: the host's client mirrors entities by their position and tracked data only. */
    public void reloadAndSyncToClient() {
    }

    /** The part of the world behind the portal that entities on this side do not collide with. */
    public class_265 getThisSideCollisionExclusion() {
        class_238 area = method_5829();
        class_238 behind = area.method_997(getNormal().method_1021(-COLLISION_EXCLUSION_DEPTH));
        return class_259.method_1081(Math.min(area.field_1323, behind.field_1323), Math.min(area.field_1322, behind.field_1322),
            Math.min(area.field_1321, behind.field_1321), Math.max(area.field_1320, behind.field_1320),
            Math.max(area.field_1325, behind.field_1325), Math.max(area.field_1324, behind.field_1324));
    }

    /** Told after an entity went through this portal on the server. */
    public void onEntityTeleportedOnServer(class_1297 entity) {
    }

    public boolean isInFrontOfPortal(class_243 pos) {
        return pos.method_1020(method_19538()).method_1026(getNormal()) > 0;
    }

    /** Whether the move from lastTickPos to pos goes through the portal's area from its front to its back. */
    public boolean isMovedThroughPortal(class_243 lastTickPos, class_243 pos) {
        double from = lastTickPos.method_1020(method_19538()).method_1026(getNormal());
        double to = pos.method_1020(method_19538()).method_1026(getNormal());
        if (from <= 0 || to > 0) {
            return false;
        }
        class_243 local = lastTickPos.method_35590(pos, from / (from - to)).method_1020(method_19538());
        double x = local.method_1026(axisW) / (width / 2);
        double y = local.method_1026(axisH) / (height / 2);
        return Math.abs(x) <= 1 && Math.abs(y) <= 1 && (portalShape == null || portalShape.isLocalPointInShape(x, y));
    }

    public boolean canTeleportEntity(class_1297 entity) {
        return teleportable && !(entity instanceof Portal) && !entity.method_5765();
    }

    public class_243 transformLocalVec(class_243 vec) {
        return rotation == null ? vec : rotation.rotate(vec);
    }

    public class_243 transformPoint(class_243 pos) {
        return transformLocalVec(pos.method_1020(method_19538())).method_1019(destination);
    }

    /** A portal's box is its area, as thin as a plane. */
    @Override
    protected class_238 method_33332() {
        class_243 w = axisW.method_1021(width / 2);
        class_243 h = axisH.method_1021(height / 2);
        class_243 a = method_19538().method_1019(w).method_1019(h);
        class_243 b = method_19538().method_1020(w).method_1020(h);
        class_243 c = method_19538().method_1019(w).method_1020(h);
        class_243 d = method_19538().method_1020(w).method_1019(h);
        return new class_238(Math.min(Math.min(a.field_1352, b.field_1352), Math.min(c.field_1352, d.field_1352)),
            Math.min(Math.min(a.field_1351, b.field_1351), Math.min(c.field_1351, d.field_1351)),
            Math.min(Math.min(a.field_1350, b.field_1350), Math.min(c.field_1350, d.field_1350)),
            Math.max(Math.max(a.field_1352, b.field_1352), Math.max(c.field_1352, d.field_1352)),
            Math.max(Math.max(a.field_1351, b.field_1351), Math.max(c.field_1351, d.field_1351)),
            Math.max(Math.max(a.field_1350, b.field_1350), Math.max(c.field_1350, d.field_1350))).method_1014(0.01);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
        axisW = new class_243(nbt.method_10574("axisWX"), nbt.method_10574("axisWY"), nbt.method_10574("axisWZ"));
        axisH = new class_243(nbt.method_10574("axisHX"), nbt.method_10574("axisHY"), nbt.method_10574("axisHZ"));
        width = nbt.method_10574("width");
        height = nbt.method_10574("height");
        destDim = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(nbt.method_10558("dimensionTo")));
        destination = new class_243(nbt.method_10574("destinationX"), nbt.method_10574("destinationY"), nbt.method_10574("destinationZ"));
        teleportable = nbt.method_10577("teleportable");
        fuseView = nbt.method_10577("fuseView");
        portalTag = nbt.method_10545("portalTag") ? nbt.method_10558("portalTag") : null;
        rotation = nbt.method_10545("rotationW") ? new DQuaternion(nbt.method_10574("rotationX"), nbt.method_10574("rotationY"),
            nbt.method_10574("rotationZ"), nbt.method_10574("rotationW")) : null;
        if (nbt.method_10545("specialShape")) {
            class_2499 list = nbt.method_10554("specialShape", 6);
            Mesh2D mesh = new Mesh2D();
            for (int i = 0; i + 5 < list.size(); i += 6) {
                mesh.addTriangle(coord(list, i), coord(list, i + 1), coord(list, i + 2), coord(list, i + 3), coord(list, i + 4), coord(list, i + 5));
            }
            portalShape = new SpecialFlatPortalShape(mesh);
        }
    }

    private static double coord(class_2499 list, int index) {
        return ((class_2514) list.get(index)).method_10697();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10549("axisWX", axisW.field_1352);
        nbt.method_10549("axisWY", axisW.field_1351);
        nbt.method_10549("axisWZ", axisW.field_1350);
        nbt.method_10549("axisHX", axisH.field_1352);
        nbt.method_10549("axisHY", axisH.field_1351);
        nbt.method_10549("axisHZ", axisH.field_1350);
        nbt.method_10549("width", width);
        nbt.method_10549("height", height);
        nbt.method_10582("dimensionTo", destDim.method_29177().toString());
        nbt.method_10549("destinationX", destination.field_1352);
        nbt.method_10549("destinationY", destination.field_1351);
        nbt.method_10549("destinationZ", destination.field_1350);
        nbt.method_10556("teleportable", teleportable);
        nbt.method_10556("fuseView", fuseView);
        if (portalTag != null) {
            nbt.method_10582("portalTag", portalTag);
        }
        if (rotation != null) {
            nbt.method_10549("rotationX", rotation.x());
            nbt.method_10549("rotationY", rotation.y());
            nbt.method_10549("rotationZ", rotation.z());
            nbt.method_10549("rotationW", rotation.w());
        }
        if (portalShape instanceof SpecialFlatPortalShape special) {
            class_2499 list = new class_2499();
            for (double[] triangle : special.mesh.triangles) {
                for (double coord : triangle) {
                    list.add(class_2489.method_23241(coord));
                }
            }
            nbt.method_10566("specialShape", list);
        }
    }

    @Override
    public String toString() {
        return String.format("%s{%d,(%s %.1f %.1f %.1f)->(%s %.1f %.1f %.1f)%s}", getClass().getSimpleName(), method_5628(),
            method_37908().method_27983().method_29177(), method_23317(), method_23318(), method_23321(),
            destDim == null ? null : destDim.method_29177(), destination.field_1352, destination.field_1351, destination.field_1350,
            portalTag == null ? "" : "," + portalTag);
    }
}
