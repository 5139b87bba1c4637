/*
 * Carries a Vecna kill from server to client as six fields in a fixed order: three doubles for
 * position, two floats for rotation, and an int entity id. CODEC turns the record into buffer
 * contents and back, and ID names the packet. registerServer registers the pair for
 * server-to-client play, and sendToPlayer builds a record and sends it to one player. The client
 * picks the matching decoder by the ID that method_56479 returns.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Payload that starts the Vecna kill sequence on the victim's client:
 * the victim's position and rotation, and the id of the dead body entity to follow.
 */
public record VecnaKillPayload(
        double x, double y, double z,
        float yaw, float pitch,
        int entityId
) implements class_8710 {
    public static final class_8710.class_9154<VecnaKillPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "vecna_kill"));

    /**
     * decode and encode must agree on both field order and width. If yaw and pitch were swapped in
     * one of them, the packet would still parse, but the client would get wrong values.
     */
    public static final class_9139<class_2540, VecnaKillPayload> CODEC = new class_9139<>() {
        @Override
        public VecnaKillPayload decode(class_2540 buf) {
            return new VecnaKillPayload(
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readFloat(),
                    buf.readInt()
            );
        }

        @Override
        public void encode(class_2540 buf, VecnaKillPayload payload) {
            buf.method_52940(payload.x);
            buf.method_52940(payload.y);
            buf.method_52940(payload.z);
            buf.method_52941(payload.yaw);
            buf.method_52941(payload.pitch);
            buf.method_53002(payload.entityId);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        // Sending needs this registration first, so it has to run before any sendToPlayer call.
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered VecnaKillPayload S2C");
    }

    public static void sendToPlayer(class_3222 player, double x, double y, double z, float yaw, float pitch, int entityId) {
        ServerPlayNetworking.send(player, new VecnaKillPayload(x, y, z, yaw, pitch, entityId));
    }
}
