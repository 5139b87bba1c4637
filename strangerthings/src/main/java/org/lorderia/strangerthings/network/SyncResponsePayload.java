package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.command.SyncUpsideDownCommand;
import org.lorderia.strangerthings.world.UpsideDownSyncState;

/**
 * Packet for client response to sync prompt (accept/decline)
 */
public record SyncResponsePayload(boolean accepted) implements class_8710 {

    public static final class_8710.class_9154<SyncResponsePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "sync_response"));

    public static final class_9139<class_2540, SyncResponsePayload> CODEC = new class_9139<>() {
        @Override
        public SyncResponsePayload decode(class_2540 buf) {
            return new SyncResponsePayload(buf.readBoolean());
        }

        @Override
        public void encode(class_2540 buf, SyncResponsePayload payload) {
            buf.method_52964(payload.accepted());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register server side receiver
     */
    public static void registerServer() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            context.server().execute(() -> {
                // Only the prompt, sent while the world has not synced, is answered
                if (UpsideDownSyncState.getInstance(context.server()).hasSynced()) {
                    return;
                }
                if (payload.accepted()) {
                    // Start sync for this player
                    StrangerThingsMod.LOGGER.info("[UpsideDownSync] Player {} accepted world sync", context.player().method_5477().getString());
                    SyncUpsideDownCommand.startSyncForPlayer(context.server(), context.player(), 3);
                } else {
                    // Declined: mark as synced
                    StrangerThingsMod.LOGGER.info("[UpsideDownSync] Player {} declined world sync", context.player().method_5477().getString());
                    UpsideDownSyncState.getInstance(context.server()).markSynced();
                }
            });
        });

        StrangerThingsMod.LOGGER.info("Registered SyncResponsePayload C2S");
    }
}
