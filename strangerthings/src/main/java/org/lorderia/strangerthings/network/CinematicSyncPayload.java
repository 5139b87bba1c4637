package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Network payload for syncing cinematic lighting state from server to clients.
 * When cinematic lighting is DISABLED, clients should
 * return to normal lighting. When ENABLED, cinematic effects apply.
 */
public record CinematicSyncPayload(boolean cinematicLightingEnabled) implements class_8710 {
    /**
     * Client and server must register and listen under this same ID, or the payload cannot be
     * matched.
     */
    public static final class_8710.class_9154<CinematicSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "cinematic_sync"));

    /**
     * One boolean on the wire. Decode must read exactly what encode writes, in the same order.
     */
    public static final class_9139<class_2540, CinematicSyncPayload> CODEC = new class_9139<>() {
        @Override
        public CinematicSyncPayload decode(class_2540 buf) {
            return new CinematicSyncPayload(buf.readBoolean());
        }

        @Override
        public void encode(class_2540 buf, CinematicSyncPayload payload) {
            buf.method_52964(payload.cinematicLightingEnabled());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register server-side payload type.
     */
    public static void registerServer() {
        // Only the server-to-client direction is registered, so the server never receives this
        // payload. This must run before any send in this class.
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered CinematicSyncPayload S2C");
    }

    /**
     * Send cinematic lighting state to a specific player.
     */
    public static void sendToPlayer(class_3222 player, boolean lightingEnabled) {
        CinematicSyncPayload payload = new CinematicSyncPayload(lightingEnabled);
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Broadcast cinematic lighting state to all players.
     */
    public static void broadcastToAll(MinecraftServer server, boolean lightingEnabled) {
        CinematicSyncPayload payload = new CinematicSyncPayload(lightingEnabled);
        // One immutable payload is shared by every send. Players who join later get nothing from
        // this loop and need sendToPlayer.
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
