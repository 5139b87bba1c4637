/*
 * Tells one client to play a Vecna buildup sound, chosen by an integer code and given a float
 * intensity. registerServer adds ID and CODEC to the server-to-client play registry and, unlike
 * the other payloads here, logs nothing. sendToPlayer wraps the two values in a new record and
 * sends it to the single given player.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Packet to trigger Vecna buildup sounds on client.
 */
public record VecnaBuildupSoundPayload(
    int soundType,   // See constants below
    float intensity  // Sound intensity
) implements class_8710 {

    /**
     * The codes run from 0 to 6. Neither the record nor sendToPlayer checks that soundType is one
     * of them, so any int reaches the client, and intensity is passed through unclamped.
     */
    public static final int SOUND_BUILDUP = 0;
    public static final int SOUND_CHIME = 1;
    public static final int SOUND_HEARTBEAT = 2;
    public static final int SOUND_CHIME_LOUD = 3;
    public static final int SOUND_RAPID_HEARTBEAT = 4;
    public static final int SOUND_INTENSE_CHIMES = 5;
    public static final int SOUND_FINAL_CRESCENDO = 6;

    public static final class_8710.class_9154<VecnaBuildupSoundPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "vecna_buildup_sound"));

    /**
     * encode must keep soundType before intensity, which is the order decode reads them in.
     * Otherwise the int and the float would be read from each other's bytes.
     */
    public static final class_9139<class_2540, VecnaBuildupSoundPayload> CODEC = new class_9139<>() {
        @Override
        public VecnaBuildupSoundPayload decode(class_2540 buf) {
            return new VecnaBuildupSoundPayload(
                buf.readInt(),
                buf.readFloat()
            );
        }

        @Override
        public void encode(class_2540 buf, VecnaBuildupSoundPayload payload) {
            buf.method_53002(payload.soundType());
            buf.method_52941(payload.intensity());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register the server-side payload (S2C)
     */
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    /**
     * Send a sound trigger to a player
     */
    public static void sendToPlayer(class_3222 player, int soundType, float intensity) {
        ServerPlayNetworking.send(player, new VecnaBuildupSoundPayload(soundType, intensity));
    }
}
