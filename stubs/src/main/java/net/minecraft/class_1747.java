// Stand-in for Minecraft 1.21.1's item.BlockItem (intermediary class_1747): an item that places its block.
package net.minecraft;

import java.util.Map;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 method_7711() {
        return block;
    }

    @Override
    public String method_7876() {
        return block.method_9539();
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return method_7712(new class_1750(context));
    }

    public class_1269 method_7712(class_1750 context) {
        if (!context.method_7716()) {
            return class_1269.field_5814;
        }
        class_1750 placement = method_16356(context);
        if (placement == null) {
            return class_1269.field_5814;
        }
        class_2680 state = method_7707(placement);
        if (state == null || !method_7710(placement, state)) {
            return class_1269.field_5814;
        }
        class_1657 player = placement.method_8036();
        // Unlike the game, no placement sound, game event or block-entity data follows a placement
        // here.
        if (player == null || !player.method_7337()) {
            placement.method_8041().method_7934(1);
        }
        return placement.method_8045().method_8608() ? class_1269.field_5812 : class_1269.field_21466;
    }

    public class_1750 method_16356(class_1750 context) {
        return context;
    }

    protected class_2680 method_7707(class_1750 context) {
        class_2680 state = this.method_7711().method_9605(context);
        return state != null && method_7709(context, state) ? state : null;
    }

    protected boolean method_7709(class_1750 context, class_2680 state) {
        // Unlike the game, entities standing in the spot don't stop placement here.
        return state.method_26184(context.method_8045(), context.method_8037());
    }

    protected boolean method_7710(class_1750 context, class_2680 state) {
        return context.method_8045().method_8652(context.method_8037(), state, 11);
    }

    public void method_7713(Map<class_2248, class_1792> map, class_1792 item) {
        map.put(this.method_7711(), item);
    }
}
