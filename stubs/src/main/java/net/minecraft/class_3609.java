// Stand-in for Minecraft 1.21.1's fluid.FlowableFluid (intermediary class_3609): a fluid with a still and a flowing
// variant (water, lava).
package net.minecraft;

public abstract class class_3609 extends class_3611 {
    protected class_3609() {
    }

    public abstract class_3611 method_15751();

    public abstract class_3611 method_15750();

    public class_3610 method_15729(boolean falling) {
        // Ignores falling, which the game sets.
        return method_15750().method_15785();
    }

    @Override
    public boolean method_15780(class_3611 fluid) {
        return fluid == method_15750() || fluid == method_15751();
    }
}
