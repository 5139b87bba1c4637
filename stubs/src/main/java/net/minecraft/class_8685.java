// Stand-in for Minecraft 1.21.1's client.util.SkinTextures (intermediary class_8685): a player's skin texture and arm
// model (a record in the game; the components the mod reads).
package net.minecraft;

public record class_8685(class_2960 comp_1626, class_8685.class_7920 comp_1629) {

    public enum class_7920 {
        field_41122,
        field_41123
    }
}
