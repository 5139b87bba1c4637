// Stand-in for Minecraft 1.21.1's component.DataComponentTypes (intermediary class_9334): the item data component
// types the mod and the item stand-ins use, registered under their vanilla ids.
package net.minecraft;

/**
 * Registers only these eleven types, under their vanilla ids; the game's class defines many more.
 */
public class class_9334 {
    public static final class_9331<Integer> field_50071 = register("max_stack_size");
    public static final class_9331<Integer> field_50072 = register("max_damage");
    public static final class_9331<Integer> field_49629 = register("damage");
    public static final class_9331<class_2561> field_50239 = register("item_name");
    public static final class_9331<class_1814> field_50073 = register("rarity");
    public static final class_9331<Boolean> field_49641 = register("enchantment_glint_override");
    public static final class_9331<class_9282> field_49644 = register("dyed_color");
    public static final class_9331<class_4174> field_50075 = register("food");
    public static final class_9331<class_8053> field_49607 = register("trim");
    public static final class_9331<class_9291> field_49614 = register("lodestone_tracker");
    public static final class_9331<class_9792> field_52175 = register("jukebox_playable");

    private static <T> class_9331<T> register(String id) {
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(id), class_9331.<T>method_57873().method_57880());
    }
}
