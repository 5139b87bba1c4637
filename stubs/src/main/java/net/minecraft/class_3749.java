// Stand-in for Minecraft 1.21.1's block.LanternBlock (intermediary class_3749): a lantern standing on a block or
// hanging from one, maybe waterlogged.
package net.minecraft;

public class class_3749 extends class_2248 {
    public static final class_2746 field_16545 = class_2741.field_16561;
    public static final class_2746 field_26441 = class_2741.field_12508;

    public class_3749(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564().method_11657(field_16545, false).method_11657(field_26441, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_16545, field_26441);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        boolean water = context.method_8045().method_8316(context.method_8037()).method_39360(class_3612.field_15910);
        for (class_2350 direction : context.method_7718()) {
            if (direction.method_10166() == class_2350.class_2351.field_11052) {
                class_2680 state = this.method_9564().method_11657(field_16545, direction == class_2350.field_11036);
                if (state.method_26184(context.method_8045(), context.method_8037())) {
                    return state.method_11657(field_26441, water);
                }
            }
        }
        return null;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        class_2350 attached = state.method_11654(field_16545) ? class_2350.field_11036 : class_2350.field_11033;
        return method_20044(world, pos.method_10093(attached), attached.method_10153());
    }

    @Override
    boolean isFullCube(class_2680 state) {
        return false;
    }

    /**
     * One box over the lantern's whole extent, while the game's shape is two boxes, the body and a
     * narrower top from 6 to 10, so the corners above the body collide only here.
     */
    @Override
    class_265 createCollisionShape(class_2680 state) {
        return state.method_11654(field_16545)
                ? class_259.method_1081(5 / 16.0, 1 / 16.0, 5 / 16.0, 11 / 16.0, 10 / 16.0, 11 / 16.0)
                : class_259.method_1081(5 / 16.0, 0, 5 / 16.0, 11 / 16.0, 9 / 16.0, 11 / 16.0);
    }
}
