// Stand-in for Minecraft 1.21.1's entity.MovementType (intermediary class_1313): what moves an entity.
package net.minecraft;

public enum class_1313 {
    field_6308,
    field_6305,
    field_6306,
    field_6309,
    field_6307
}
