// Stand-in for Immersive Portals' (q_misc_util) DQuaternion: a double-precision rotation.
package qouteall.q_misc_util.my_util;

public record DQuaternion(double x, double y, double z, double w) {
}
