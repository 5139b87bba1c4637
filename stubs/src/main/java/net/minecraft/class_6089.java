// Stand-in for Minecraft 1.21.1's block.LightBlock (intermediary class_6089): the invisible light source block, with
// its light level; it has no collision.
package net.minecraft;

public class class_6089 extends class_2248 {
    public static final class_2758 field_31187 = class_2741.field_12538;

    public class_6089(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564().method_11657(field_31187, 15).method_11657(class_2741.field_12508, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_31187, class_2741.field_12508);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(class_2741.field_12508,
                context.method_8045().method_8316(context.method_8037()).method_39360(class_3612.field_15910));
    }

    @Override
    boolean isFullCube(class_2680 state) {
        return false;
    }

    @Override
    class_265 createCollisionShape(class_2680 state) {
        return class_259.method_1073();
    }
}
