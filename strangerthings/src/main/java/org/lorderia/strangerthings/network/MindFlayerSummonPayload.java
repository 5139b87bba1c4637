/*
 * Tells a single client to summon or dismiss the Mind Flayer with a one-int payload.
 * registerServer registers the S2C codec and must run before sendSummon or sendDismiss, each of
 * which builds a payload with a fixed action code and sends it straight to the given player.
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
 * Network payload for Mind Flayer summon/dismiss trigger.
 * Action 0 = summon, 1 = dismiss.
 */
public record MindFlayerSummonPayload(int action) implements class_8710 {
    public static final class_8710.class_9154<MindFlayerSummonPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "mind_flayer_summon"));

    /**
     * The wire form is a single int: decode reads it with readInt, so encode must write exactly
     * that one value.
     */
    public static final class_9139<class_2540, MindFlayerSummonPayload> CODEC = new class_9139<>() {
        @Override
        public MindFlayerSummonPayload decode(class_2540 buf) {
            return new MindFlayerSummonPayload(buf.readInt());
        }

        @Override
        public void encode(class_2540 buf, MindFlayerSummonPayload payload) {
            buf.method_53002(payload.action());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register the server-side (sender) portion of this payload.
     * S2C = Server to Client
     */
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered MindFlayerSummonPayload S2C");
    }

    /**
     * Send summon action to a specific player.
     */
    public static void sendSummon(class_3222 player) {
        // The code is a bare literal rather than a constant, so the client side must agree on 0
        // here.
        MindFlayerSummonPayload payload = new MindFlayerSummonPayload(0);
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Send dismiss action to a specific player.
     */
    public static void sendDismiss(class_3222 player) {
        // Likewise, no constant ties this literal 1 to the client's handling.
        MindFlayerSummonPayload payload = new MindFlayerSummonPayload(1);
        ServerPlayNetworking.send(player, payload);
    }
}
