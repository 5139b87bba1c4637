// Stand-in for Immersive Portals' PortalShape.
package qouteall.imm_ptl.core.portal.shape;

public interface PortalShape {
    PortalShape getReverse();

    /** Whether a point of the portal's plane, in portal coordinates (-1 to 1 across its width and height), is in it. */
    boolean isLocalPointInShape(double x, double y);
}
