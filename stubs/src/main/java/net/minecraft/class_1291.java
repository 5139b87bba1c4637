// Stand-in for Minecraft 1.21.1's entity.effect.StatusEffect (intermediary class_1291): a status effect's kind
// and colour.
package net.minecraft;

public class class_1291 {
    private final boolean beneficial;
    private final int color;

    public class_1291(boolean beneficial, int color) {
        this.beneficial = beneficial;
        this.color = color;
    }

}
