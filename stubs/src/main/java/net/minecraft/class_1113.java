// Stand-in for Minecraft 1.21.1's client.sound.SoundInstance (intermediary class_1113): a sound to play, by id and
// category.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();

    class_3419 method_4774();
}
