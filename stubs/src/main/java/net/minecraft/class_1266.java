// Stand-in for Minecraft 1.21.1's world.LocalDifficulty (intermediary class_1266): the difficulty at a place.
package net.minecraft;

public class class_1266 {
    private final float localDifficulty;

    public class_1266(float localDifficulty) {
        this.localDifficulty = localDifficulty;
    }

}
