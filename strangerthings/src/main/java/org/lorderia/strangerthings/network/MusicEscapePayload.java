/*
 * Drives a music-based escape on one client: a start message with a disc id, an end message with a
 * success flag, and a message that starts a music loop. All three share one record whose int type
 * picks the meaning, always encoded as an int, a string and a boolean. registerServer must
 * register the S2C codec before any send helper runs.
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
 * Payload for the music-based escape mechanic.
 * Server → Client: Start/stop the escape and the music loop.
 */
public record MusicEscapePayload(
        int type,                 // 0 = escape start, 1 = escape end (success/fail), 2 = start music loop
        String musicDiscId,       // Id of the music disc to play
        boolean success           // Whether the escape was successful
) implements class_8710 {
    public static final class_8710.class_9154<MusicEscapePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "music_escape"));

    /**
     * Decode reads type, musicDiscId and success in that order, so encode must keep the same
     * order.
     */
    public static final class_9139<class_2540, MusicEscapePayload> CODEC = new class_9139<>() {
        @Override
        public MusicEscapePayload decode(class_2540 buf) {
            return new MusicEscapePayload(
                    buf.readInt(),
                    buf.method_19772(),
                    buf.readBoolean()
            );
        }

        @Override
        public void encode(class_2540 buf, MusicEscapePayload payload) {
            buf.method_53002(payload.type());
            buf.method_10814(payload.musicDiscId());
            buf.method_52964(payload.success());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered MusicEscapePayload S2C");
    }

    public static void sendEscapeStart(class_3222 player, String musicDiscId) {
        // Success has no meaning at the start, so false is only filler.
        MusicEscapePayload payload = new MusicEscapePayload(0, musicDiscId, false);
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendEscapeEnd(class_3222 player, boolean success) {
        // The end message needs no disc, so an empty string fills that slot and only success
        // carries information.
        MusicEscapePayload payload = new MusicEscapePayload(1, "", success);
        ServerPlayNetworking.send(player, payload);
    }

    public static void sendMusicLoop(class_3222 player, String musicDiscId) {
        // Type 2 reuses the disc id slot and, like the start message, sends false as filler for
        // success.
        MusicEscapePayload payload = new MusicEscapePayload(2, musicDiscId, false);
        ServerPlayNetworking.send(player, payload);
    }
}
