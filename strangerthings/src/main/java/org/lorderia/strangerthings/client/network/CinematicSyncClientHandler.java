package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.CinematicState;
import org.lorderia.strangerthings.network.CinematicSyncPayload;

/**
 * Client-side handler for the {@link CinematicSyncPayload}.
 * Updates the {@link CinematicState} when the server toggles cinematic lighting.
 */
@Environment(EnvType.CLIENT)
public class CinematicSyncClientHandler {

    /**
     * Registers the client-side receiver. Call once from the client initializer.
     */
    public static void register() {
        // A global receiver, so it stays registered across connections. The update is queued onto
        // the client through execute(), and every toggle is logged with its new value.
        ClientPlayNetworking.registerGlobalReceiver(
                CinematicSyncPayload.ID,
                (payload, context) -> {
                    // Run on the main client thread
                    context.client().execute(() -> handlePayload(payload));
                }
        );
        StrangerThingsMod.LOGGER.info("Registered CinematicSyncClientHandler");
    }

    /**
     * Applies the server's value as-is. A repeated payload with the same value simply sets it
     * again.
     */
    private static void handlePayload(CinematicSyncPayload payload) {
        // Update the client-side cinematic state
        CinematicState.setCinematicLightingEnabled(payload.cinematicLightingEnabled());
        StrangerThingsMod.LOGGER.info("Cinematic lighting set to: {}", payload.cinematicLightingEnabled());
    }
}
