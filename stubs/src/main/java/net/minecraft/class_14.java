// Stand-in for Minecraft 1.21.1's entity.ai.pathing.LandPathNodeMaker (intermediary class_14): a walker's nodes:
// blocked inside solid blocks, walkable on top of them, fire, lava and water by what is there.
package net.minecraft;

public class class_14 extends class_8 {
    @Override
    public class_7 method_17(class_9316 context, int x, int y, int z) {
        class_2338 pos = new class_2338(x, y, z);
        class_2680 state = context.method_57623(pos);
        if (state.method_27852(class_2246.field_10164)) {
            return class_7.field_14;
        }
        if (state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089)) {
            return class_7.field_3;
        }
        if (state.method_27852(class_2246.field_17350) || state.method_27852(class_2246.field_23860)) {
            return class_7.field_9;
        }
        if (!state.method_26227().method_15769()) {
            return class_7.field_18;
        }
        if (!state.method_26220(null, pos).method_1110()) {
            return class_7.field_22;
        }
        class_2680 below = context.method_57623(pos.method_10074());
        return below.method_26220(null, pos.method_10074()).method_1110() ? class_7.field_7 : class_7.field_12;
    }
}
