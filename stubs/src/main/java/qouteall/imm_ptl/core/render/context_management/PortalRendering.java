// Stand-in for Immersive Portals' PortalRendering: the stack of portals the client is rendering through, innermost
// last.
package qouteall.imm_ptl.core.render.context_management;

import java.util.ArrayDeque;
import java.util.Deque;

import qouteall.imm_ptl.core.portal.Portal;

public class PortalRendering {
    private static final Deque<Portal> portalLayers = new ArrayDeque<>();

    public static boolean isRendering() {
        return !portalLayers.isEmpty();
    }

    /** The portal being rendered through (the innermost), or null when rendering the player's own view. */
    public static Portal getRenderingPortal() {
        return portalLayers.peekLast();
    }

    public static int getPortalLayer() {
        return portalLayers.size();
    }

    public static void pushPortalLayer(Portal portal) {
        portalLayers.addLast(portal);
    }

    public static void popPortalLayer() {
        portalLayers.removeLast();
    }
}
