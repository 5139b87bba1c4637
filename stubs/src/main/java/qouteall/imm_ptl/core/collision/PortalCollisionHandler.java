// Stand-in for Immersive Portals' PortalCollisionHandler: only named as a mixin target.
package qouteall.imm_ptl.core.collision;

public class PortalCollisionHandler {
}
