// Stand-in for Immersive Portals' (q_misc_util) DQuaternion: a double-precision rotation.
package qouteall.q_misc_util.my_util;

import net.minecraft.class_243;

public record DQuaternion(double x, double y, double z, double w) {
    /** The vector turned by this rotation (q v q*). */
    public class_243 rotate(class_243 vec) {
        class_243 axis = new class_243(x, y, z);
        class_243 t = axis.method_1036(vec).method_1021(2);
        return vec.method_1019(t.method_1021(w)).method_1019(axis.method_1036(t));
    }

    public DQuaternion getConjugated() {
        return new DQuaternion(-x, -y, -z, w);
    }
}
