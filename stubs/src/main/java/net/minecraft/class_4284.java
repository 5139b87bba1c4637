// Stand-in for Minecraft 1.21.1's datafixer.DataFixTypes (intermediary class_4284): which data fixer a saved state
// goes through; the mod passes none.
package net.minecraft;

public enum class_4284 {
    field_19212
}
