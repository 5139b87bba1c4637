// Stand-in for Minecraft 1.21.1's network.packet.s2c.play.GameMessageS2CPacket (intermediary class_7439): a chat or
// action-bar message for one player.
package net.minecraft;

public record class_7439(class_2561 comp_763, boolean comp_764) implements class_2596<class_2602> {
}
