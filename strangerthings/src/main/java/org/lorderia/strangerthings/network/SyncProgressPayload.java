/*
 * Carries a four-field progress report (chunks processed, chunks total, blocks changed, finished
 * flag) from the server to a single player. registerServer adds ID and CODEC to Fabric's
 * server-to-client play registry. It must run before any sendProgress call, since Fabric needs the
 * type registered to encode it. sendProgress wraps the four values in a new record and sends it to
 * the given player.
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
 * Packet for syncing generation progress to client
 */
public record SyncProgressPayload(int chunksProcessed, int chunksTotal, int blocksChanged, boolean finished) implements class_8710 {

    public static final class_8710.class_9154<SyncProgressPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "sync_progress"));

    /**
     * encode writes the fields in the same order that decode reads them: three ints, then the
     * boolean. Reordering either side alone breaks every packet of this type.
     */
    public static final class_9139<class_2540, SyncProgressPayload> CODEC = new class_9139<>() {
        @Override
        public SyncProgressPayload decode(class_2540 buf) {
            return new SyncProgressPayload(
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readBoolean()
            );
        }

        @Override
        public void encode(class_2540 buf, SyncProgressPayload payload) {
            buf.method_53002(payload.chunksProcessed());
            buf.method_53002(payload.chunksTotal());
            buf.method_53002(payload.blocksChanged());
            buf.method_52964(payload.finished());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register server side
     */
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered SyncProgressPayload S2C");
    }

    /**
     * Send progress update to a player
     */
    public static void sendProgress(class_3222 player, int chunksProcessed, int chunksTotal,
                                    int blocksChanged, boolean finished) {
        // No values are checked here, so a processed count above the total, or negative counts,
        // reach the client unchanged.
        ServerPlayNetworking.send(player, new SyncProgressPayload(chunksProcessed, chunksTotal, blocksChanged, finished));
    }
}
