/*
 * Sends rift open and close animations to every player in a world. A payload carries the action, a
 * portal id, a center block position, width, depth, duration and a facing id; the facing id is an
 * int so a missing direction can travel as FACING_FLOOR. facingToId turns a direction into that id
 * on the sending side and facing() turns it back, while sendToWorld sends one payload to each
 * player of the given world once registerServer has registered the S2C codec.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Payload for syncing "Rift" portal animations to clients.
 * Supports opening, closing, floor rifts and wall rifts.
 *
 * Floor rifts use facing id -1; wall rifts use the ordinal of the block face direction.
 */
public record RiftAnimationPayload(
        int action, // 0=Open, 1=Close
        int portalId,
        class_2338 centerPos,
        double width,
        double depth,
        int durationTicks,
        int facingId // -1 for floor, otherwise ordinal of the direction
) implements class_8710 {
    public static final class_8710.class_9154<RiftAnimationPayload> ID = new class_8710.class_9154<>(
            class_2960.method_60655("strangerthings", "rift_anim"));

    public static final int ACTION_OPEN = 0;
    public static final int ACTION_CLOSE = 1;

    public static final int FACING_FLOOR = -1;

    /**
     * Six-argument form for floor rifts, defaulting facingId to FACING_FLOOR.
     */
    public RiftAnimationPayload(int action, int portalId, class_2338 centerPos, double width, double depth, int durationTicks) {
        this(action, portalId, centerPos, width, depth, durationTicks, FACING_FLOOR);
    }

    public class_2350 facing() {
        // Any id outside 0 to values().length - 1, including -1, yields null instead of an index
        // error.
        if (facingId >= 0 && facingId < class_2350.values().length) {
            return class_2350.values()[facingId];
        }
        return null;
    }

    public boolean isWallRift() {
        // Only the sign is checked, so an id at or past values().length counts as a wall rift
        // while facing() still returns null.
        return facingId >= 0;
    }

    public static int facingToId(class_2350 direction) {
        // Null maps to -1 so that facing() on the decoded payload gives null again; a non-null
        // direction round-trips through its ordinal.
        return direction == null ? FACING_FLOOR : direction.ordinal();
    }

    /**
     * Wire order is action, portalId, centerPos, width, depth, durationTicks, facingId; decode and
     * encode must stay in step.
     */
    public static final class_9139<class_2540, RiftAnimationPayload> CODEC = new class_9139<>() {
        @Override
        public RiftAnimationPayload decode(class_2540 buf) {
            return new RiftAnimationPayload(
                    buf.readInt(),
                    buf.readInt(),
                    buf.method_10811(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readInt(),
                    buf.readInt());
        }

        @Override
        public void encode(class_2540 buf, RiftAnimationPayload payload) {
            buf.method_53002(payload.action());
            buf.method_53002(payload.portalId());
            buf.method_10807(payload.centerPos());
            buf.method_52940(payload.width());
            buf.method_52940(payload.depth());
            buf.method_53002(payload.durationTicks());
            buf.method_53002(payload.facingId());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered RiftAnimationPayload S2C");
    }

    // Static helper to send to all world players
    public static void sendToWorld(class_3218 world, RiftAnimationPayload payload) {
        for (class_3222 player : world.method_18456()) {
            ServerPlayNetworking.send(player, payload);
        }
    }
}
