// Stand-in for Immersive Portals' SpecialFlatPortalShape: a flat portal cut to a mesh (in portal coordinates, -1 to 1);
// its reverse, seen from the other side (height axis turned over), mirrors it.
package qouteall.imm_ptl.core.portal.shape;

import qouteall.q_misc_util.my_util.Mesh2D;

public class SpecialFlatPortalShape implements PortalShape {
    public final Mesh2D mesh;

    public SpecialFlatPortalShape(Mesh2D mesh) {
        this.mesh = mesh;
    }

    @Override
    public PortalShape getReverse() {
        Mesh2D mirrored = new Mesh2D();
        for (double[] t : mesh.triangles) {
            mirrored.addTriangle(t[0], -t[1], t[4], -t[5], t[2], -t[3]);
        }
        return new SpecialFlatPortalShape(mirrored);
    }

    @Override
    public boolean isLocalPointInShape(double x, double y) {
        return mesh.containsPoint(x, y);
    }
}
