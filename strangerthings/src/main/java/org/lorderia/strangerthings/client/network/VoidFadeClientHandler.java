/*
 * Starts a void fade on VoidFadeRenderer from a server payload. Type 0 fades in and type 1 fades
 * out, over the payload's tick duration. Any other type does nothing, and neither does a packet
 * that arrives while field_1724 is null.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.VoidFadeRenderer;
import org.lorderia.strangerthings.network.VoidFadePayload;

/**
 * Client-side handler for void fade payload.
 * Starts the void fade-in or fade-out on the client.
 */
@Environment(EnvType.CLIENT)
public class VoidFadeClientHandler {

    /**
     * Registers the client-side payload receiver.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                VoidFadePayload.ID,
                (payload, context) -> {
                    // handlePayload runs as a task queued on the client, not inside the receiver.
                    context.client().execute(() -> handlePayload(payload));
                });

        StrangerThingsMod.LOGGER.info("Registered VoidFadeClientHandler");
    }

    private static void handlePayload(VoidFadePayload payload) {
        class_310 client = class_310.method_1551();

        // A fade that arrives before field_1724 is set is dropped rather than deferred, so the
        // renderer never starts it.
        if (client.field_1724 == null) {
            return;
        }

        switch (payload.type()) {
            // Fade in
            case 0 -> {
                VoidFadeRenderer.startFadeIn(payload.durationTicks());
                StrangerThingsMod.LOGGER.debug("Void fade-in started - duration: {} ticks", payload.durationTicks());
            }

            // Fade out
            case 1 -> {
                VoidFadeRenderer.startFadeOut(payload.durationTicks());
                StrangerThingsMod.LOGGER.debug("Void fade-out started - duration: {} ticks", payload.durationTicks());
            }

            // Unknown types are ignored silently, unlike the buildup sound handler, which logs a
            // warning.
            default -> {
            }
        }
    }
}
