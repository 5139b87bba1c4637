// Stand-in for Immersive Portals' (q_misc_util) Mesh2D: the triangles of a flat portal shape.
package qouteall.q_misc_util.my_util;

import java.util.ArrayList;
import java.util.List;

public class Mesh2D {
    public final List<double[]> triangles = new ArrayList<>();

    public void addTriangle(double x1, double y1, double x2, double y2, double x3, double y3) {
        triangles.add(new double[]{x1, y1, x2, y2, x3, y3});
    }

    /** Whether the point lies in one of the triangles (on the same side of each of its edges). */
    public boolean containsPoint(double x, double y) {
        for (double[] t : triangles) {
            double d1 = (x - t[2]) * (t[1] - t[3]) - (t[0] - t[2]) * (y - t[3]);
            double d2 = (x - t[4]) * (t[3] - t[5]) - (t[2] - t[4]) * (y - t[5]);
            double d3 = (x - t[0]) * (t[5] - t[1]) - (t[4] - t[0]) * (y - t[1]);
            boolean negative = d1 < 0 || d2 < 0 || d3 < 0;
            boolean positive = d1 > 0 || d2 > 0 || d3 > 0;
            if (!(negative && positive)) {
                return true;
            }
        }
        return false;
    }
}
