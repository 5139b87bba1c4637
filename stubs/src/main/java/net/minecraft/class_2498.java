// Stand-in for Minecraft 1.21.1's sound.BlockSoundGroup (intermediary class_2498): the volume, pitch and sounds of a
// block's breaking, stepping, placing, hitting and falling.
package net.minecraft;

public class class_2498 {
    public static final class_2498 field_11547 = of("wood");
    public static final class_2498 field_11529 = of("gravel");
    public static final class_2498 field_11535 = of("grass");
    public static final class_2498 field_11544 = of("stone");
    public static final class_2498 field_17734 = of("lantern");

    public final float field_11540;
    public final float field_11539;
    /**
     * Unlike the game's class, which has public getters for each sound, these five fields have no
     * accessor here, so nothing outside can read them.
     */
    private final class_3414 breakSound;
    private final class_3414 stepSound;
    private final class_3414 placeSound;
    private final class_3414 hitSound;
    private final class_3414 fallSound;

    public class_2498(float volume, float pitch, class_3414 breakSound, class_3414 stepSound, class_3414 placeSound,
            class_3414 hitSound, class_3414 fallSound) {
        this.field_11540 = volume;
        this.field_11539 = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static class_2498 of(String material) {
        return new class_2498(1.0F, 1.0F, sound(material, "break"), sound(material, "step"), sound(material, "place"),
                sound(material, "hit"), sound(material, "fall"));
    }

    private static class_3414 sound(String material, String action) {
        return class_3414.method_47908(class_2960.method_60656("block." + material + "." + action));
    }

}
