// Stand-in for Minecraft 1.21.1's util.UseAction (intermediary class_1839): how an item is used while held down.
package net.minecraft;

public enum class_1839 {
    field_8952,
    field_8950,
    field_8953;
}
