// Stand-in for Minecraft 1.21.1's client.sound.SoundManager (intermediary class_1144): the sounds playing. There is
// no sound card, so a sound plays (silently) until it is stopped.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        if (!playing.contains(sound)) {
            playing.add(sound);
        }
    }

    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** Stops the sounds with this id (any if null) in this category (any if null). */
    public void method_4875(class_2960 id, class_3419 category) {
        playing.removeIf(sound -> (id == null || id.equals(sound.method_4775()))
                && (category == null || category == sound.method_4774()));
    }
}
