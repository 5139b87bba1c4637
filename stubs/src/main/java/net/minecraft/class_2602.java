// Stand-in for Minecraft 1.21.1's network.listener.ClientPlayPacketListener (intermediary class_2602).
package net.minecraft;

public interface class_2602 {
}
