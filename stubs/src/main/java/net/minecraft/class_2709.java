// Stand-in for Minecraft 1.21.1's network.packet.s2c.play.PositionFlag (intermediary class_2709): which teleport
// coordinates are relative.
package net.minecraft;

public enum class_2709 {
    field_12400,
    field_12398,
    field_12403,
    field_12401,
    field_12397
}
