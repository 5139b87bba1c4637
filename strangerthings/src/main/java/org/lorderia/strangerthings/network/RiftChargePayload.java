/*
 * Reports from a client which block it is aiming at while charging a rift, whether the charge is
 * being cancelled, and which face was hit. registerServer registers the C2S codec and a receiver
 * that runs TelekinesisManager.handleRiftCharge on the server with the decoded position, cancel
 * flag and side. The side travels as a direction ordinal, with SIDE_UNKNOWN standing for an
 * unknown side.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.ability.TelekinesisManager;

/**
 * Client → Server: Player's looked-at block for rift charging.
 */
public record RiftChargePayload(
        class_2338 targetPos,
        boolean cancel,
        int hitSideId         // Direction ordinal, or -1 if unknown
) implements class_8710 {

    public static final int SIDE_UNKNOWN = -1;

    /**
     * Two-argument form for callers that have no face, recording SIDE_UNKNOWN.
     */
    public RiftChargePayload(class_2338 targetPos, boolean cancel) {
        this(targetPos, cancel, SIDE_UNKNOWN);
    }

    /**
     * Get the hit Direction from the ordinal, or null if unknown.
     */
    public class_2350 hitSide() {
        // An id of -1 or one past the enum's range gives null; for example hitSideId 2 gives
        // values()[2].
        if (hitSideId >= 0 && hitSideId < class_2350.values().length) {
            return class_2350.values()[hitSideId];
        }
        return null;
    }

    /**
     * Whether the rift is being charged against a wall face (not floor).
     */
    public boolean isWallHit() {
        class_2350 side = hitSide();
        // A null side, from an unknown or out-of-range id, yields false before method_10166 is
        // ever called.
        return side != null && side.method_10166().method_10179();
    }

    public static final class_8710.class_9154<RiftChargePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "rift_charge"));

    public static final class_9139<class_2540, RiftChargePayload> CODEC = new class_9139<>() {
        @Override
        public RiftChargePayload decode(class_2540 buf) {
            class_2338 pos = buf.method_10811();
            boolean cancel = buf.readBoolean();
            // readByte is signed, so SIDE_UNKNOWN arrives as -1 rather than 255; the write in
            // encode must stay one byte wide to match.
            int sideId = buf.readByte();
            return new RiftChargePayload(pos, cancel, sideId);
        }

        @Override
        public void encode(class_2540 buf, RiftChargePayload payload) {
            buf.method_10807(payload.targetPos);
            buf.method_52964(payload.cancel);
            buf.method_52997(payload.hitSideId);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            context.server().execute(() -> {
                // hitSide() can be null here, so the handler receives null whenever the face is
                // unknown.
                TelekinesisManager.handleRiftCharge(context.player(), payload.targetPos(),
                        payload.cancel(), payload.hitSide());
            });
        });
        StrangerThingsMod.LOGGER.info("Registered RiftChargePayload C2S");
    }
}
