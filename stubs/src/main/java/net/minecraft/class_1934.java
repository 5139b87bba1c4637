// Stand-in for Minecraft 1.21.1's world.GameMode (intermediary class_1934).
package net.minecraft;

public enum class_1934 {
    field_9215("survival"),
    field_9220("creative"),
    field_9216("adventure"),
    field_9219("spectator");

    private final String id;

    class_1934(String id) {
        this.id = id;
    }

    public boolean method_8386() {
        return this == field_9220;
    }

}
