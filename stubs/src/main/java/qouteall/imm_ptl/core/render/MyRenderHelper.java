// Stand-in for Immersive Portals' MyRenderHelper: the screen overlay (drawing: nothing) and the fog distance while
// rendering through a portal, pushed back by how far the camera is from that portal.
package qouteall.imm_ptl.core.render;

import net.minecraft.class_310;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;

public class MyRenderHelper {
    /** Covers the screen with one colour: only drawing, so nothing here. */
    public static void renderScreenTriangle(int r, int g, int b, int a) {
    }

    public static float transformFogDistance(float distance) {
        Portal portal = PortalRendering.getRenderingPortal();
        class_310 client = class_310.method_1551();
        if (portal == null || client == null) {
            return distance;
        }
        return (float) (distance + client.field_1773.method_19418().method_19326().method_1022(portal.method_19538()));
    }
}
