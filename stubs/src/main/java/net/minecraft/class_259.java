// Stand-in for Minecraft 1.21.1's util.shape.VoxelShapes (intermediary class_259): makes shapes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());

    public static class_265 method_1073() {
        return EMPTY;
    }

    public static class_265 method_1081(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        if (minX > maxX || minY > maxY || minZ > maxZ) {
            throw new IllegalArgumentException("The min values need to be smaller or equals to the max values");
        }
        if (minX == maxX || minY == maxY || minZ == maxZ) {
            return EMPTY;
        }
        return new class_265(List.of(new class_238(minX, minY, minZ, maxX, maxY, maxZ)));
    }

    public static class_265 method_1084(class_265 first, class_265 second) {
        // Unlike the game's union, the two box lists are only joined, so overlaps stay and nothing
        // is merged.
        List<class_238> boxes = new ArrayList<>(first.method_1090());
        boxes.addAll(second.method_1090());
        return boxes.isEmpty() ? EMPTY : new class_265(boxes);
    }
}
