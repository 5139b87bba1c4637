// Stand-in for Fabric API's PacketSender: sends payloads back over the connection it was given for.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

@FunctionalInterface
public interface PacketSender {
    void sendPacket(class_8710 payload);
}
