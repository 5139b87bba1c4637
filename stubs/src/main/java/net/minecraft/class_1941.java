// Stand-in for Minecraft 1.21.1's world.CollisionView (intermediary class_1941): whether a box is free of the
// blocks' collision shapes.
package net.minecraft;

public interface class_1941 extends class_1922 {
    /**
     * Only block shapes are checked, while the game also rejects boxes that hit entities or the
     * world border.
     */
    default boolean method_8587(class_1297 entity, class_238 box) {
        int minX = class_3532.method_15357(box.field_1323);
        int minY = class_3532.method_15357(box.field_1322);
        int minZ = class_3532.method_15357(box.field_1321);
        int maxX = class_3532.method_15384(box.field_1320) - 1;
        int maxY = class_3532.method_15384(box.field_1325) - 1;
        int maxZ = class_3532.method_15384(box.field_1324) - 1;
        for (class_2338 pos : class_2338.method_10094(minX, minY, minZ, maxX, maxY, maxZ)) {
            class_2680 state = method_8320(pos);
            if (state.method_26215()) {
                continue;
            }
            for (class_238 shapeBox : state.method_26220(this, pos).method_1090()) {
                if (shapeBox.method_997(class_243.method_24954(pos)).method_994(box)) {
                    return false;
                }
            }
        }
        return true;
    }

    default boolean method_17892(class_1297 entity) {
        return method_8587(entity, entity.method_5829());
    }
}
