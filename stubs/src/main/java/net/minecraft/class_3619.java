// Stand-in for Minecraft 1.21.1's block.piston.PistonBehavior (intermediary class_3619): what a piston does to a block.
package net.minecraft;

public enum class_3619 {
    field_15974,
    field_15971;
}
