/*
 * Broadcasts one player's psychic-mode state to clients, as that player's entity id plus an
 * enabled flag. register adds ID and CODEC to the server-to-client play registry. sendToAll builds
 * a single payload and sends it to every player in the source player's world, the source included.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Packet to sync telekinesis mode state to clients
 */
public record TelekinesisModePayload(int playerId, boolean enabled) implements class_8710 {

    public static final class_8710.class_9154<TelekinesisModePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "telekinesis_mode"));

    /**
     * Both sides keep the order id first, then flag. Changing one side alone breaks decoding of
     * every mode update.
     */
    public static final class_9139<class_2540, TelekinesisModePayload> CODEC = new class_9139<>() {
        @Override
        public TelekinesisModePayload decode(class_2540 buf) {
            return new TelekinesisModePayload(
                buf.readInt(),
                buf.readBoolean()
            );
        }

        @Override
        public void encode(class_2540 buf, TelekinesisModePayload payload) {
            buf.method_53002(payload.playerId());
            buf.method_52964(payload.enabled());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register payload type (server side)
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered TelekinesisModePayload S2C");
    }

    /**
     * Send mode update to all players in the source player's world
     */
    public static void sendToAll(class_3222 sourcePlayer, boolean enabled) {
        TelekinesisModePayload payload = new TelekinesisModePayload(sourcePlayer.method_5628(), enabled);

        // The pattern match both casts the world and skips sending entirely when the world is not
        // a class_3218. Players in other worlds never receive the update.
        if (sourcePlayer.method_37908() instanceof class_3218 world) {
            for (class_3222 player : world.method_18456()) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }
}
