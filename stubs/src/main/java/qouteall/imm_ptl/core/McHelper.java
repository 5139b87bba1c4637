// Stand-in for Immersive Portals' McHelper.
package qouteall.imm_ptl.core;

import net.minecraft.class_3222;

public class McHelper {
    public static int getPlayerLoadDistance(class_3222 player) {
        return 10;
    }
}
