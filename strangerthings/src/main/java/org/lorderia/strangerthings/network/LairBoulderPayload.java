/*
 * Sends lair boulder visual events to a single player through one shared record type, with the
 * integer type field choosing between falling, impact and lightning. Each send helper hardcodes
 * its type code, and the same five fields are always encoded as an int, three doubles and an int.
 * registerServer has to run first so the S2C codec is registered.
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
 * Payload to trigger lair boulder effects on clients.
 * Supports:
 * - FALLING (0): Boulder falling
 * - IMPACT (1): Boulder burst when hitting ground
 * - LIGHTNING (2): Lightning flash
 */
public record LairBoulderPayload(
        int type,
        double x, double y, double z,
        int size
) implements class_8710 {
    public static final class_8710.class_9154<LairBoulderPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "lair_boulder"));

    /**
     * Decode reads type, x, y, z and size in that order; encode must write the same order, since
     * the stream carries no field tags.
     */
    public static final class_9139<class_2540, LairBoulderPayload> CODEC = new class_9139<>() {
        @Override
        public LairBoulderPayload decode(class_2540 buf) {
            return new LairBoulderPayload(
                    buf.readInt(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readInt()
            );
        }

        @Override
        public void encode(class_2540 buf, LairBoulderPayload payload) {
            buf.method_53002(payload.type);
            buf.method_52940(payload.x);
            buf.method_52940(payload.y);
            buf.method_52940(payload.z);
            buf.method_53002(payload.size);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered LairBoulderPayload S2C");
    }

    public static void sendFallingBoulder(class_3222 player, double x, double y, double z, int size) {
        // Type 0 is a bare literal with no named constant behind it, so the client's reading of
        // the type field must agree on it.
        LairBoulderPayload payload = new LairBoulderPayload(0, x, y, z, size);
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendImpact(class_3222 player, double x, double y, double z, int size) {
        LairBoulderPayload payload = new LairBoulderPayload(1, x, y, z, size);
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendLightningFlash(class_3222 player, int intensity) {
        // Lightning has no boulder position of its own, so the coordinates come from the player's
        // method_23317, method_23318 and method_23321 values, and intensity rides in the size
        // slot; for example intensity 5 arrives as size 5.
        LairBoulderPayload payload = new LairBoulderPayload(2, player.method_23317(), player.method_23318(),
                player.method_23321(), intensity);
        ServerPlayNetworking.send(player, payload);
    }
}
