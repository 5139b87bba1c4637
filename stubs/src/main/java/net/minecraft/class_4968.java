// Stand-in for Minecraft 1.21.1's sound.BiomeMoodSound (intermediary class_4968): a biome's mood sound and when it
// plays.
package net.minecraft;

public class class_4968 {
    public static final class_4968 field_23146 = new class_4968(class_3417.field_14564, 6000, 8, 2.0);

    private final class_6880<class_3414> sound;
    private final int cultivationTicks;
    private final int spawnRange;
    private final double extraDistance;

    public class_4968(class_6880<class_3414> sound, int cultivationTicks, int spawnRange, double extraDistance) {
        this.sound = sound;
        this.cultivationTicks = cultivationTicks;
        this.spawnRange = spawnRange;
        this.extraDistance = extraDistance;
    }

}
