// Stand-in for Immersive Portals' PortalShape.
package qouteall.imm_ptl.core.portal.shape;

public interface PortalShape {
    PortalShape getReverse();
}
