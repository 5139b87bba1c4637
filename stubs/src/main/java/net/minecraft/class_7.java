// Stand-in for Minecraft 1.21.1's entity.ai.pathing.PathNodeType (intermediary class_7), with the game's default penalties.
package net.minecraft;

public enum class_7 {
    field_22(-1.0F),
    field_7(0.0F),
    field_12(0.0F),
    field_18(8.0F),
    field_14(-1.0F),
    field_3(16.0F),
    field_9(8.0F);

    private final float defaultPenalty;

    class_7(float defaultPenalty) {
        this.defaultPenalty = defaultPenalty;
    }

    public float method_11() {
        return defaultPenalty;
    }
}
