// Stand-in for Immersive Portals' (q_misc_util) Mesh2D: the triangles of a flat portal shape.
package qouteall.q_misc_util.my_util;

import java.util.ArrayList;
import java.util.List;

public class Mesh2D {
    public final List<double[]> triangles = new ArrayList<>();

    public void addTriangle(double x1, double y1, double x2, double y2, double x3, double y3) {
        triangles.add(new double[]{x1, y1, x2, y2, x3, y3});
    }
}
