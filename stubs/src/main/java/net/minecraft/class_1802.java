// Stand-in for Minecraft 1.21.1's item.Items (intermediary class_1802): the game's items the mod uses, and the dirt and
// grass blocks a player places (the Upside Down mirrors them), registered under their vanilla ids when this class
// initializes.
package net.minecraft;

public class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8477 = register("diamond", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8634 = register("ender_pearl", new class_1792(new class_1792.class_1793().method_7889(16)));
    public static final class_1792 field_8463 = register("golden_apple", new class_1792(new class_1792.class_1793()
            .method_7894(class_1814.field_8907)
            .method_19265(new class_4174.class_4175().method_19238(4).method_19237(1.2F).method_19240().method_19242())));
    public static final class_1792 field_8367 = register("enchanted_golden_apple", new class_1792(new class_1792.class_1793()
            .method_7894(class_1814.field_8904)
            .method_57349(class_9334.field_49641, true)
            .method_19265(new class_4174.class_4175().method_19238(4).method_19237(1.2F).method_19240().method_19242())));
    public static final class_1792 field_8251 = register("compass", new class_1759(new class_1792.class_1793()));
    public static final class_1792 field_22021 = register("netherite_scrap", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_8270 = register("grass_block", new class_1747(class_2246.field_10219, new class_1792.class_1793()));
    public static final class_1792 field_8831 = register("dirt", new class_1747(class_2246.field_10566, new class_1792.class_1793()));

    private static class_1792 register(String id, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60656(id), item);
    }
}
