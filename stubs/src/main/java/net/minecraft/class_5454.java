// Stand-in for Minecraft 1.21.1's world.TeleportTarget (intermediary class_5454): where a teleport goes, and what
// happens after a change of dimension.
package net.minecraft;

public record class_5454(class_3218 comp_2820, class_243 comp_2821, class_243 comp_2822, float comp_2823, float comp_2824,
                         boolean comp_2825, class_5454.class_9823 comp_2826) {
    public static final class_5454.class_9823 field_52245 = entity -> {
    };

    public class_5454(class_3218 world, class_243 pos, class_243 velocity, float yaw, float pitch, class_5454.class_9823 postDimensionTransition) {
        this(world, pos, velocity, yaw, pitch, false, postDimensionTransition);
    }

    @FunctionalInterface
    public interface class_9823 {
        void method_60884(class_1297 entity);
    }
}
