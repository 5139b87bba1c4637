// Stand-in for Minecraft 1.21.1's world.BlockView (intermediary class_1922): block states, fluids and block
// entities by position, and a block raycast.
package net.minecraft;

public interface class_1922 extends class_5539 {
    class_2586 method_8321(class_2338 pos);

    class_2680 method_8320(class_2338 pos);

    class_3610 method_8316(class_2338 pos);

    /** Steps through the blocks on the line, one block at a time, and stops at the first the context hits. */
    default class_3965 method_17742(class_3959 context) {
        class_243 start = context.method_17750();
        class_243 end = context.method_17747();
        class_243 delta = end.method_1020(start);
        double length = delta.method_1033();
        class_2338 last = null;
        int steps = (int) Math.ceil(length * 8);
        for (int i = 0; i <= steps; i++) {
            class_243 point = steps == 0 ? start : start.method_1019(delta.method_1021((double) i / steps));
            class_2338 pos = class_2338.method_49638(point);
            if (pos.equals(last)) {
                continue;
            }
            class_2350 side = last == null ? class_2350.method_10142(-delta.field_1352, -delta.field_1351, -delta.field_1350)
                : class_2350.method_10142(last.method_10263() - pos.method_10263(), last.method_10264() - pos.method_10264(), last.method_10260() - pos.method_10260());
            last = pos;
            if (context.hits(this, pos)) {
                return new class_3965(point, side, pos, false);
            }
        }
        class_2350 side = class_2350.method_10142(delta.field_1352, delta.field_1351, delta.field_1350);
        return class_3965.method_17778(end, side, class_2338.method_49638(end));
    }
}
