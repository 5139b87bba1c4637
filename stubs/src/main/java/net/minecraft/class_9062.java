// Stand-in for Minecraft 1.21.1's util.ItemActionResult (intermediary class_9062): the outcome of using a held item
// on a block, and whether the block's own use comes next.
package net.minecraft;

public enum class_9062 {
    field_47728,
    field_47729,
    field_47730,
    field_47731,
    field_47732,
    field_47733;

    public boolean method_55643() {
        return method_55645().method_23665();
    }

    public static class_9062 method_55644(boolean swingHand) {
        return swingHand ? field_47728 : field_47729;
    }

    public class_1269 method_55645() {
        return switch (this) {
            case field_47728 -> class_1269.field_5812;
            case field_47729, field_47730 -> class_1269.field_21466;
            case field_47731, field_47732 -> class_1269.field_5811;
            case field_47733 -> class_1269.field_5814;
        };
    }
}
