// Stand-in for Minecraft 1.21.1's entity.data.TrackedDataHandlerRegistry (intermediary class_2943).
package net.minecraft;

/**
 * These handlers only copy values; the game's also carry packet codecs.
 */
public class class_2943 {
    public static final class_2941<Integer> field_13327 = class_2941.of(v -> v);
    public static final class_2941<Float> field_13320 = class_2941.of(v -> v);
    public static final class_2941<Boolean> field_13323 = class_2941.of(v -> v);
    public static final class_2941<String> field_13326 = class_2941.of(v -> v);
    public static final class_2941<class_1799> field_13322 = class_2941.of(class_1799::method_7972);
}
