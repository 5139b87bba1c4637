// Stand-in for Immersive Portals' PortalCollisionHandler: clips an entity's collision shapes to one side of a portal;
// a shape inside the portal's exclusion box is left out.
package qouteall.imm_ptl.core.collision;

import net.minecraft.class_238;
import net.minecraft.class_259;
import net.minecraft.class_265;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.q_misc_util.Helper;

import java.util.List;

public class PortalCollisionHandler {
    public static class_265 processThisSideCollisionShape(class_265 shape, List<Portal> portals) {
        for (Portal portal : portals) {
            class_265 exclusion = portal.getThisSideCollisionExclusion();
            for (class_238 excluded : exclusion.method_1090()) {
                for (class_238 box : shape.method_1090()) {
                    if (Helper.boxContains(excluded, box)) {
                        return class_259.method_1073();
                    }
                }
            }
        }
        return shape;
    }
}
