// Stand-in for Minecraft 1.21.1's world.RaycastContext (intermediary class_3959): a ray's ends and which blocks and
// fluids stop it.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3959.class_3960 shapeType;
    private final class_3959.class_242 fluidHandling;

    public class_3959(class_243 start, class_243 end, class_3959.class_3960 shapeType, class_3959.class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.shapeType = shapeType;
        this.fluidHandling = fluidHandling;
    }

    public class_243 method_17750() {
        return start;
    }

    public class_243 method_17747() {
        return end;
    }

    /**
     * Any non-empty shape counts as filling its whole block space, unlike the game, which tests
     * the ray against the shape's boxes.
     */
    boolean hits(class_1922 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (!state.method_26215() && (shapeType == class_3960.field_17559 || !state.method_26220(world, pos).method_1110())) {
            return true;
        }
        class_3610 fluid = state.method_26227();
        return fluidHandling == class_242.field_1347 && !fluid.method_15769();
    }

    public enum class_3960 {
        field_17558,
        field_17559
    }

    public enum class_242 {
        field_1348,
        field_1345,
        field_1347
    }
}
