// Stand-in for Minecraft 1.21.1's client.render.model.json.ModelTransformationMode (intermediary class_811): how an
// item is held or shown (the hand modes).
package net.minecraft;

public enum class_811 {
    field_4323,
    field_4320,
    field_4321,
    field_4322;

    public boolean method_29998() {
        return this == field_4321 || this == field_4322;
    }
}
