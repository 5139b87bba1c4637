// Stand-in for Minecraft 1.21.1's item.CompassItem (intermediary class_1759): a compass; one tracking a lodestone
// forgets its target when the lodestone is gone.
package net.minecraft;

public class class_1759 extends class_1792 {
    public class_1759(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {
        if (world.method_8608()) {
            return;
        }
        class_9291 tracker = stack.method_57824(class_9334.field_49614);
        if (tracker == null || !tracker.comp_2403() || tracker.comp_2402().isEmpty()) {
            return;
        }
        class_4208 target = tracker.comp_2402().get();
        if (target.comp_2207() != world.method_27983()) {
            return;
        }
        class_2960 blockId = class_7923.field_41175.method_10221(world.method_8320(target.comp_2208()).method_26204());
        if (!blockId.equals(class_2960.method_60656("lodestone"))) {
            stack.method_57379(class_9334.field_49614, new class_9291(java.util.Optional.empty(), true));
        }
    }
}
