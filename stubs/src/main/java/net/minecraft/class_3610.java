// Stand-in for Minecraft 1.21.1's fluid.FluidState (intermediary class_3610): the fluid in a block space.
package net.minecraft;

import java.util.Map;

public final class class_3610 extends class_2688<class_3611, class_3610> {
    public class_3610(class_3611 fluid, Map<class_2769<?>, Comparable<?>> entries) {
        super(fluid, entries);
    }

    public boolean method_15769() {
        return this.field_24739 == class_3612.field_15906;
    }

    public boolean method_39360(class_3611 fluid) {
        return this.field_24739 == fluid;
    }

    public boolean method_15771() {
        return this.field_24739 instanceof class_3609 flowable && flowable.method_15750() == this.field_24739;
    }

    // The block this fluid stands for: air, or water/lava (a source for a still fluid, level 1 for a flowing one).
    public class_2680 method_15759() {
        if (method_15769()) {
            return class_2246.field_10124.method_9564();
        }
        boolean water = this.field_24739.method_15780(class_3612.field_15910);
        class_2680 source = (water ? class_2246.field_10382 : class_2246.field_10164).method_9564();
        return method_15771() ? source : source.method_11657(class_2741.field_12538, 1);
    }

    public float method_15760() {
        return this.field_24739.method_15784();
    }

    public boolean method_15767(class_6862<class_3611> tag) {
        return class_7923.field_41173.method_47983(this.field_24739).method_40220(tag);
    }
}
