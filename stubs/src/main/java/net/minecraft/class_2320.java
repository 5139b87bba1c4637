// Stand-in for Minecraft 1.21.1's block.TallPlantBlock (intermediary class_2320): a two-block plant (tall grass,
// large fern) with its lower and upper half.
package net.minecraft;

public class class_2320 extends class_2248 {
    public static final class_2754<class_2756> field_10929 = class_2741.field_12533;

    public class_2320(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564().method_11657(field_10929, class_2756.field_12607));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_10929);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2338 pos = context.method_8037();
        class_1937 world = context.method_8045();
        return pos.method_10264() < world.method_31600() - 1 && world.method_8320(pos.method_10084()).method_26166(context)
                ? super.method_9605(context) : null;
    }

    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        if (state.method_11654(field_10929) == class_2756.field_12609) {
            class_2680 below = world.method_8320(pos.method_10074());
            return below.method_27852(this) && below.method_11654(field_10929) == class_2756.field_12607;
        }
        // The lower half here needs only the tag on the block below; the game's plant base class
        // also accepts farmland there.
        return world.method_8320(pos.method_10074()).method_26164(class_3481.field_29822);
    }

    @Override
    boolean isFullCube(class_2680 state) {
        return false;
    }

    public static void method_10021(class_1936 world, class_2680 state, class_2338 pos, int flags) {
        class_2338 up = pos.method_10084();
        world.method_8652(pos, withWaterloggedState(world, pos, state.method_11657(field_10929, class_2756.field_12607)), flags);
        world.method_8652(up, withWaterloggedState(world, up, state.method_11657(field_10929, class_2756.field_12609)), flags);
    }

    private static class_2680 withWaterloggedState(class_4538 world, class_2338 pos, class_2680 state) {
        return state.method_28498(class_2741.field_12508)
                ? state.method_11657(class_2741.field_12508, world.method_8316(pos).method_39360(class_3612.field_15910))
                : state;
    }
}
