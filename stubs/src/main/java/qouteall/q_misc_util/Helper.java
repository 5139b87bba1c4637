// Stand-in for Immersive Portals' (q_misc_util) Helper: only what a portal collision uses.
package qouteall.q_misc_util;

import net.minecraft.class_238;

public class Helper {
    public static boolean boxContains(class_238 outer, class_238 inner) {
        return outer.field_1323 <= inner.field_1323 && outer.field_1322 <= inner.field_1322 && outer.field_1321 <= inner.field_1321
            && outer.field_1320 >= inner.field_1320 && outer.field_1325 >= inner.field_1325 && outer.field_1324 >= inner.field_1324;
    }
}
