// Stand-in for Minecraft 1.21.1's block.SlabBlock (intermediary class_2482): a bottom, top or double slab, maybe
// waterlogged.
package net.minecraft;

/**
 * Unlike the game's slab block, this stub doesn't declare the waterloggable-block interface;
 * within this class the waterlogged flag is set from the fluid at the spot when a single slab is
 * placed and cleared when it becomes double.
 */
public class class_2482 extends class_2248 {
    public static final class_2754<class_2771> field_11501 = class_2741.field_12485;
    public static final class_2746 field_11502 = class_2741.field_12508;

    public class_2482(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564().method_11657(field_11501, class_2771.field_12681).method_11657(field_11502, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11501, field_11502);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2338 pos = context.method_8037();
        class_2680 existing = context.method_8045().method_8320(pos);
        if (existing.method_27852(this)) {
            return existing.method_11657(field_11501, class_2771.field_12682).method_11657(field_11502, false);
        }
        boolean water = context.method_8045().method_8316(pos).method_39360(class_3612.field_15910);
        class_2680 state = this.method_9564().method_11657(field_11501, class_2771.field_12681).method_11657(field_11502, water);
        class_2350 side = context.method_8038();
        boolean upperHalf = context.method_17698().method_10214() - pos.method_10264() > 0.5;
        return side != class_2350.field_11033 && (side == class_2350.field_11036 || !upperHalf)
                ? state : state.method_11657(field_11501, class_2771.field_12679);
    }

    @Override
    protected boolean method_9616(class_2680 state, class_1750 context) {
        class_2771 type = state.method_11654(field_11501);
        if (type == class_2771.field_12682 || !context.method_8041().method_31574(this.method_8389())) {
            return false;
        }
        if (!context.method_7717()) {
            return true;
        }
        boolean upperHalf = context.method_17698().method_10214() - context.method_8037().method_10264() > 0.5;
        class_2350 side = context.method_8038();
        if (type == class_2771.field_12681) {
            return side == class_2350.field_11036 || upperHalf && side.method_10166().method_10179();
        }
        return side == class_2350.field_11033 || !upperHalf && side.method_10166().method_10179();
    }

    @Override
    protected class_3610 method_9545(class_2680 state) {
        return state.method_11654(field_11502) ? class_3612.field_15910.method_15729(false) : class_3612.field_15906.method_15785();
    }

    @Override
    boolean isFullCube(class_2680 state) {
        return state.method_11654(field_11501) == class_2771.field_12682;
    }

    @Override
    boolean isSideFull(class_2680 state, class_2350 side) {
        return switch (state.method_11654(field_11501)) {
            case field_12682 -> true;
            case field_12681 -> side == class_2350.field_11033;
            case field_12679 -> side == class_2350.field_11036;
        };
    }

    @Override
    class_265 createCollisionShape(class_2680 state) {
        return switch (state.method_11654(field_11501)) {
            case field_12682 -> class_259.method_1081(0, 0, 0, 1, 1, 1);
            case field_12681 -> class_259.method_1081(0, 0, 0, 1, 0.5, 1);
            case field_12679 -> class_259.method_1081(0, 0.5, 0, 1, 1, 1);
        };
    }
}
