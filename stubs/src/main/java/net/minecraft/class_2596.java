// Stand-in for Minecraft 1.21.1's network.packet.Packet (intermediary class_2596): something sent over a connection.
package net.minecraft;

public interface class_2596<T> {
}
