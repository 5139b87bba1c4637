// Stand-in for Minecraft 1.21.1's util.shape.VoxelShape (intermediary class_265): a shape made of boxes (in block
// coordinates, 0 to 1 for a full cube).
package net.minecraft;

import java.util.List;

public class class_265 {
    private final List<class_238> boxes;

    class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }

    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 box : boxes) {
            max = Math.max(max, switch (axis) {
                case field_11048 -> box.field_1320;
                case field_11052 -> box.field_1325;
                case field_11051 -> box.field_1324;
            });
        }
        return max;
    }

    public List<class_238> method_1090() {
        return boxes;
    }
}
