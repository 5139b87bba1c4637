// Stand-in for Minecraft 1.21.1's util.math.random.RandomSequencesState (intermediary class_8565): the world seed
// that named random sequences derive from.
package net.minecraft;

public class class_8565 {
    private final long seed;

    public class_8565(long seed) {
        this.seed = seed;
    }
}
