// Stand-in for Minecraft 1.21.1's entity.effect.StatusEffects (intermediary class_1294): the effects the mod gives,
// registered under their vanilla ids.
package net.minecraft;

public class class_1294 {
    public static final class_6880<class_1291> field_5904 = register("speed", true, 3402751);
    public static final class_6880<class_1291> field_5909 = register("slowness", false, 9154528);
    public static final class_6880<class_1291> field_5910 = register("strength", true, 16762624);
    public static final class_6880<class_1291> field_5911 = register("weakness", false, 4738376);

    private static class_6880<class_1291> register(String id, boolean beneficial, int color) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60656(id), new class_1291(beneficial, color));
    }
}
