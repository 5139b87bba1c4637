// Stand-in for Minecraft 1.21.1's client.sound.PositionedSoundInstance (intermediary class_1109): a sound with its
// volume and pitch.
package net.minecraft;

/**
 * Unlike the game's, this sound instance has no position or attenuation.
 */
public class class_1109 implements class_1113 {
    private final class_2960 id;
    private final class_3419 category;
    private final float volume;
    private final float pitch;

    public class_1109(class_2960 id, class_3419 category, float volume, float pitch) {
        this.id = id;
        this.category = category;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** A sound heard everywhere at full level: the game's UI and music sounds. */
    public static class_1109 method_4757(class_3414 sound, float pitch, float volume) {
        return new class_1109(sound.method_14833(), class_3419.field_15250, volume, pitch);
    }

    @Override
    public class_2960 method_4775() {
        return id;
    }

    @Override
    public class_3419 method_4774() {
        return category;
    }

    @Override
    public String toString() {
        return "SoundInstance[" + id + ", " + category.method_14840() + ", volume " + volume + ", pitch " + pitch + "]";
    }
}
