// Stand-in for Minecraft 1.21.1's sound.SoundCategory (intermediary class_3419): the sound categories the mod uses.
package net.minecraft;

public enum class_3419 {
    /**
     * Ordinals differ from the game's.
     */
    field_15247("record"),
    field_15245("block"),
    field_15251("hostile"),
    field_15248("player"),
    field_15256("ambient"),
    field_15250("master");

    private final String name;

    class_3419(String name) {
        this.name = name;
    }

    public String method_14840() {
        return name;
    }
}
