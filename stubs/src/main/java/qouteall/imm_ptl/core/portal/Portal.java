// Stand-in for Immersive Portals' Portal: an entity with an orientation, a size, a shape and a destination.
package qouteall.imm_ptl.core.portal;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_5321;
import qouteall.imm_ptl.core.portal.shape.PortalShape;
import qouteall.q_misc_util.my_util.DQuaternion;

public class Portal extends class_1297 {
    public static final class_1299<Portal> ENTITY_TYPE = class_1299.class_1300.<Portal>method_5903(Portal::new, null).method_5905("immersive_portals:portal");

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

    public void reloadAndSyncToClient() {
    }

    /** The part of the world behind the portal that entities on this side do not collide with. */
    public class_265 getThisSideCollisionExclusion() {
        class_243 normal = getNormal();
        class_243 center = method_19538().method_1019(normal.method_1021(-0.5));
        class_243 half = getAxisW().method_1021(width / 2).method_1019(getAxisH().method_1021(height / 2));
        class_238 box = new class_238(center.method_1020(half).method_1019(normal.method_1021(-0.5)), center.method_1019(half).method_1019(normal.method_1021(0.5)));
        return class_259.method_1081(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324);
    }

    /** Told after an entity went through this portal on the server. */
    public void onEntityTeleportedOnServer(class_1297 entity) {
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }
}
