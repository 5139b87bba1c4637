/*
 * Turns server buildup packets into one or more sounds on the client. The receiver copies the
 * sound type and intensity out of the payload and queues playBuildupSound on the client.
 * playBuildupSound returns early when field_1724 is null. Otherwise it maps types 0 to 6 onto a
 * fixed mix of buildup, chime and heartbeat sounds, and type 1 also starts the Vecna kill
 * transform in VecnaCurseEffects.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_310;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.init.ModSounds;
import org.lorderia.strangerthings.network.VecnaBuildupSoundPayload;

/**
 * Client-side handler for Vecna buildup sounds.
 * Plays the appropriate sound immediately when received.
 */
@Environment(EnvType.CLIENT)
public class VecnaBuildupSoundClientHandler {

    /**
     * Registers the client-side payload receiver.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                VecnaBuildupSoundPayload.ID,
                (payload, context) -> {
                    // Only these two values are taken from the payload, and the queued lambda
                    // captures them.
                    int soundType = payload.soundType();
                    float intensity = payload.intensity();

                    context.client().execute(() -> playBuildupSound(soundType, intensity));
                });

        StrangerThingsMod.LOGGER.info("Registered VecnaBuildupSoundClientHandler");
    }

    /**
     * Plays the appropriate buildup sound based on type.
     */
    private static void playBuildupSound(int soundType, float intensity) {
        class_310 client = class_310.method_1551();

        // Make sure we have a player
        if (client.field_1724 == null) {
            // Nothing is retried: a packet that arrives while field_1724 is null plays no sound
            // and is simply lost.
            return;
        }

        // Intensity feeds only the third argument of method_4757, and only in cases 0 and 4; the
        // other cases use fixed values whatever the payload says.
        float volume = intensity;
        float pitch = 1.0f;

        switch (soundType) {
            // Worked example: an intensity of 0.8 gives a third argument of 0.4 here, with the
            // second argument fixed at 0.6.
            case 0 -> {
                // Low buildup sound, volume scaled by intensity
                client.method_1483().method_4873(
                        class_1109.method_4757(ModSounds.VECNA_BUILDUP, 0.6f, volume * 0.5f));
            }

            case 1 -> {
                // Chime, and start the kill transform if it isn't running yet
                client.method_1483().method_4873(
                        class_1109.method_4757(ModSounds.VECNA_CHIME, 1.0f, 1.0f));
                // The guard stops a repeated type 1 packet from restarting a transform that is
                // already running, but the chime still plays every time.
                if (!VecnaCurseEffects.isVecnaKillTransformActive()) {
                    VecnaCurseEffects.startVecnaKillTransform();
                }
            }
            
            case 2 -> {
                // Heartbeat
                client.method_1483().method_4873(
                        class_1109.method_4757(ModSounds.VECNA_HEARTBEAT, 0.5f, 1.0f));
                
                // Buildup overlay
                client.method_1483().method_4873(
                        class_1109.method_4757(ModSounds.VECNA_BUILDUP, 0.3f, 0.8f));
            }

            case 3 -> {
                // Single chime
                client.method_1483().method_4873(
                        class_1109.method_4757(ModSounds.VECNA_CHIME, 1.0f, 1.0f));
            }

            // With intensity 1.0 the two heartbeats get 1.0 and 0.8 as their third argument, so
            // the second uses four fifths of the first.
            case 4 -> {
                // Two high-pitched heartbeats, volume scaled by intensity
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_HEARTBEAT, 1.3f, volume));
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_HEARTBEAT, 1.5f, volume * 0.8f));
            }

            case 5 -> {
                // Two chimes and a high heartbeat
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_CHIME, 1.0f, 1.0f));
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_CHIME, 1.2f, 0.9f));
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_HEARTBEAT, 1.5f, 0.7f));
            }

            // Four sounds are submitted in the same call with no delay between them, the most
            // layering of any case.
            case 6 -> {
                // Ultimate dystopian chaos!
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_CHIME, 1.0f, 1.0f));
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_CHIME, 0.8f, 1.0f));
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_BUILDUP, 0.7f, 0.8f));
                client.method_1483().method_4873(
                    class_1109.method_4757(ModSounds.VECNA_HEARTBEAT, 1.8f, 1.0f));
            }

            default -> {
                // Any type outside 0 to 6 only logs this warning, and no sound is played.
                StrangerThingsMod.LOGGER.warn("Unknown buildup sound type: {}", soundType);
            }
        }
    }
}
