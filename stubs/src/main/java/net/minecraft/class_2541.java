// Stand-in for Minecraft 1.21.1's block.VineBlock (intermediary class_2541): vines on any of five faces.
package net.minecraft;

public class class_2541 extends class_2248 {
    public class_2541(class_4970.class_2251 settings) {
        super(settings);
        // No vine face is set to true by default, so this state alone cannot pass the placement
        // check below.
        this.method_9590(this.method_9564().method_11657(class_2741.field_12519, false).method_11657(class_2741.field_12489, false)
                .method_11657(class_2741.field_12487, false).method_11657(class_2741.field_12540, false)
                .method_11657(class_2741.field_12527, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(class_2741.field_12519, class_2741.field_12489, class_2741.field_12487, class_2741.field_12540,
                class_2741.field_12527);
    }

    public static class_2746 method_10828(class_2350 direction) {
        return switch (direction) {
            case field_11036 -> class_2741.field_12519;
            case field_11043 -> class_2741.field_12489;
            case field_11034 -> class_2741.field_12487;
            case field_11035 -> class_2741.field_12540;
            case field_11039 -> class_2741.field_12527;
            default -> null;
        };
    }

    /**
     * Here a single unsupported face makes the whole vine unplaceable, while the game's vine keeps
     * the supported faces and stays placeable while any face is still held.
     */
    @Override
    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        boolean anyFace = false;
        for (class_2350 direction : class_2350.values()) {
            class_2746 property = method_10828(direction);
            if (property != null && state.method_11654(property)) {
                anyFace = true;
                class_2338 support = pos.method_10093(direction);
                boolean held = world.method_8320(support).method_26206(world, support, direction.method_10153());
                if (!held && direction != class_2350.field_11036) {
                    class_2680 above = world.method_8320(pos.method_10084());
                    held = above.method_27852(this) && above.method_11654(property);
                }
                if (!held) {
                    return false;
                }
            }
        }
        return anyFace;
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2680 existing = context.method_8045().method_8320(context.method_8037());
        class_2680 state = existing.method_27852(this) ? existing : this.method_9564();
        // Only the block behind a face counts here, while the game also adds a side face that the
        // vine above already has.
        for (class_2350 direction : context.method_7718()) {
            class_2746 property = method_10828(direction);
            if (property != null && !state.method_11654(property)) {
                class_2680 withFace = state.method_11657(property, true);
                class_2338 support = context.method_8037().method_10093(direction);
                if (context.method_8045().method_8320(support).method_26206(context.method_8045(), support, direction.method_10153())) {
                    return withFace;
                }
            }
        }
        return null;
    }

    @Override
    boolean isFullCube(class_2680 state) {
        return false;
    }
}
