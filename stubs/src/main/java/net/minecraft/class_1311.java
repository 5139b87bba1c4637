// Stand-in for Minecraft 1.21.1's entity.SpawnGroup (intermediary class_1311): spawn groups with their caps.
package net.minecraft;

/**
 * Four groups only; the game also has water and axolotl groups.
 */
public enum class_1311 {
    field_6302("monster", 70, false),
    field_6294("creature", 10, true),
    field_6303("ambient", 15, true),
    field_17715("misc", -1, true);

    private final String name;
    private final int capacity;
    private final boolean peaceful;

    class_1311(String name, int capacity, boolean peaceful) {
        this.name = name;
        this.capacity = capacity;
        this.peaceful = peaceful;
    }

    public String method_6133() {
        return name;
    }

    public int method_6134() {
        return capacity;
    }

}
