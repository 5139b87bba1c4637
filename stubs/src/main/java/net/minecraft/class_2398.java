// Stand-in for Minecraft 1.21.1's particle.ParticleTypes (intermediary class_2398): the game's particle types the
// mod spawns, registered under their vanilla ids.
package net.minecraft;

public class class_2398 {
    /**
     * Only the listed types are registered, in this order, so their raw ids differ from the
     * game's.
     */
    public static final class_2400 field_11204 = register("cloud", new class_2400(false));
    public static final class_2400 field_11205 = register("crit", new class_2400(false));
    public static final class_2400 field_11208 = register("witch", new class_2400(false));
    public static final class_2400 field_11209 = register("damage_indicator", new class_2400(false));
    /**
     * Anonymous type with no codecs; the game's dust and block types carry codecs for their effect
     * data.
     */
    public static final class_2396<class_2390> field_11212 = register("dust", new class_2396<class_2390>(false) { });
    public static final class_2400 field_11214 = register("portal", new class_2400(false));
    public static final class_2400 field_11215 = register("enchant", new class_2400(false));
    public static final class_2396<class_2388> field_11217 = register("block", new class_2396<class_2388>(false) { });
    public static final class_2400 field_11219 = register("mycelium", new class_2400(false));
    /**
     * Registered with alwaysShow false; the game's explosion_emitter always shows.
     */
    public static final class_2400 field_11221 = register("explosion_emitter", new class_2400(false));
    /**
     * Likewise false here, true in the game.
     */
    public static final class_2400 field_11223 = register("elder_guardian", new class_2400(false));
    public static final class_2400 field_11233 = register("dragon_breath", new class_2400(false));
    public static final class_2400 field_11236 = register("explosion", new class_2400(false));
    public static final class_2400 field_11237 = register("large_smoke", new class_2400(false));
    public static final class_2400 field_11239 = register("lava", new class_2400(false));
    public static final class_2400 field_11240 = register("flame", new class_2400(false));
    public static final class_2400 field_11249 = register("end_rod", new class_2400(false));
    public static final class_2400 field_11251 = register("smoke", new class_2400(false));
    public static final class_2400 field_17430 = register("campfire_cosy_smoke", new class_2400(false));
    public static final class_2400 field_17431 = register("campfire_signal_smoke", new class_2400(false));
    public static final class_2400 field_17909 = register("flash", new class_2400(false));
    public static final class_2400 field_22246 = register("crimson_spore", new class_2400(false));
    public static final class_2400 field_22247 = register("ash", new class_2400(false));
    public static final class_2400 field_22248 = register("warped_spore", new class_2400(false));
    public static final class_2400 field_23114 = register("soul_fire_flame", new class_2400(false));
    public static final class_2400 field_23190 = register("soul", new class_2400(false));
    public static final class_2400 field_23956 = register("white_ash", new class_2400(false));
    public static final class_2400 field_27783 = register("small_flame", new class_2400(false));
    public static final class_2400 field_28802 = register("falling_spore_blossom", new class_2400(false));
    public static final class_2400 field_28803 = register("spore_blossom_air", new class_2400(false));
    public static final class_2400 field_29644 = register("electric_spark", new class_2400(false));

    private static <T extends class_2396<?>> T register(String id, T type) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60656(id), type);
    }
}
