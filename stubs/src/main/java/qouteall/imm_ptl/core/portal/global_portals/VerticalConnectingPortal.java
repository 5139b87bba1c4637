// Stand-in for Immersive Portals' VerticalConnectingPortal: a world-wide portal joining one world's ceiling or floor to another's.
package qouteall.imm_ptl.core.portal.global_portals;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import qouteall.imm_ptl.core.portal.Portal;

public class VerticalConnectingPortal extends Portal {
    public static final class_1299<VerticalConnectingPortal> ENTITY_TYPE = class_1299.class_1300.<VerticalConnectingPortal>method_5903(VerticalConnectingPortal::new, null).method_5905("immersive_portals:vertical_connecting_portal");

    public enum ConnectorType {
        floor,
        ceil
    }

    public VerticalConnectingPortal(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    /** A floor connector faces up from the world's bottom to the other's top; a ceiling one faces down from the top to the other's bottom. */
    public static VerticalConnectingPortal createConnectingPortal(class_3218 fromWorld, ConnectorType type, class_3218 toWorld,
                                                                  double scaling, boolean inverted, double rotation,
                                                                  int fromWorldMinY, int fromWorldMaxY, int toWorldMinY, int toWorldMaxY) {
        // Scaling, inverted and rotation are ignored here; Immersive Portals applies them.
        VerticalConnectingPortal portal = new VerticalConnectingPortal(ENTITY_TYPE, fromWorld);
        boolean ceil = type == ConnectorType.ceil;
        portal.setOriginPos(new class_243(0, ceil ? fromWorldMaxY : fromWorldMinY, 0));
        portal.setDestinationDimension(toWorld.method_27983());
        portal.setDestination(new class_243(0, ceil ? toWorldMinY : toWorldMaxY, 0));
        if (ceil) {
            portal.setOrientationAndSize(new class_243(1, 0, 0), new class_243(0, 0, 1), 23333333, 23333333);
        } else {
            portal.setOrientationAndSize(new class_243(0, 0, 1), new class_243(1, 0, 0), 23333333, 23333333);
        }
        return portal;
    }
}
