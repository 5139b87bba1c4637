// Stand-in for Immersive Portals' DimStackInfo.
package qouteall.imm_ptl.peripheral.dim_stack;

import qouteall.imm_ptl.core.portal.Portal;

public class DimStackInfo {
    public static void initializeFuseViewProperty(Portal portal) {
        portal.setFuseView(true);
    }
}
