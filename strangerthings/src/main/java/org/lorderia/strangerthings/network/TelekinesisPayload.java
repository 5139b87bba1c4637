package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Sync packet for telekinesis effects (server -> client)
 */
public record TelekinesisPayload(int type, int targetEntityId, int holdDuration, int sourceId) implements class_8710 {

    public static final class_8710.class_9154<TelekinesisPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "telekinesis"));

    /**
     * Layout is four ints: type, target id, hold duration, source id. Encode and decode must keep
     * this order.
     */
    public static final class_9139<class_2540, TelekinesisPayload> CODEC = new class_9139<>() {
        @Override
        public TelekinesisPayload decode(class_2540 buf) {
            return new TelekinesisPayload(
                buf.readInt(),  // type
                buf.readInt(),  // targetEntityId
                buf.readInt(),  // holdDuration
                buf.readInt()   // sourceId (player starting telekinesis)
            );
        }

        @Override
        public void encode(class_2540 buf, TelekinesisPayload payload) {
            buf.method_53002(payload.type());
            buf.method_53002(payload.targetEntityId());
            buf.method_53002(payload.holdDuration());
            buf.method_53002(payload.sourceId());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register server side (payload type)
     */
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);

        StrangerThingsMod.LOGGER.info("Registered TelekinesisPayload S2C");
    }

    /**
     * Send telekinesis start to the source and players who can see the target
     */
    public static void sendStart(class_3222 player, class_1309 target) {
        // Type codes are bare literals: 0 start, 1 update, 2 release. The receiving side must use
        // the same numbers.
        TelekinesisPayload payload = new TelekinesisPayload(
            0, // START
            target.method_5628(),
            0,
            player.method_5628()
        );
        broadcastToTracking(player, target, payload);
    }

    /**
     * Send telekinesis update to the source and players who can see the target
     */
    public static void sendUpdate(class_3222 player, class_1309 target, int holdDuration) {
        // The payload is built on every call but sent only when holdDuration is a multiple of 5.
        // For example, 0, 5 and 10 are sent, while 1 to 4 send nothing.
        TelekinesisPayload payload = new TelekinesisPayload(
            1, // UPDATE
            target.method_5628(),
            holdDuration,
            player.method_5628()
        );
        // Only send updates every 5 ticks
        if (holdDuration % 5 == 0) {
            broadcastToTracking(player, target, payload);
        }
    }

    /**
     * Send telekinesis release to the source and nearby players
     */
    public static void sendRelease(class_3222 player, class_1309 target, int holdDuration) {
        // The target may be null on release. Then -1 goes on the wire as the target id, and the
        // broadcast falls back to players who pass method_6057 against the source.
        int targetId = target != null ? target.method_5628() : -1;
        TelekinesisPayload payload = new TelekinesisPayload(
            2, // RELEASE
            targetId,
            holdDuration,
            player.method_5628()
        );
        broadcastToTracking(player, target, payload);
    }

    /**
     * The source always receives the packet, whether or not it passes any visibility check. Other
     * players get it only if they pass method_6057.
     */
    private static void broadcastToTracking(class_3222 source, class_1297 target, TelekinesisPayload payload) {
        // Send to the source player too
        ServerPlayNetworking.send(source, payload);

        // Send to other players in the world who can see the target
        if (target != null) {
            // Assumes the source's world is a class_3218; otherwise this cast throws.
            class_3218 serverWorld = (class_3218) source.method_37908();
            for (class_3222 player : serverWorld.method_18456()) {
                // The player != source test keeps the source from receiving the packet a second
                // time.
                if (player != source && player.method_6057(target)) {
                    ServerPlayNetworking.send(player, payload);
                }
            }
        } else {
            // With no target, send to players who can see the source
            class_3218 serverWorld = (class_3218) source.method_37908();
            for (class_3222 player : serverWorld.method_18456()) {
                if (player != source && player.method_6057(source)) {
                    ServerPlayNetworking.send(player, payload);
                }
            }
        }
    }
}
