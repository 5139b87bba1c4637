// Stand-in for Immersive Portals' IPGlobal: its render settings.
package qouteall.imm_ptl.core;

public class IPGlobal {
    public static int maxPortalLayer = 5;
    public static int portalRenderLimit = 200;
}
