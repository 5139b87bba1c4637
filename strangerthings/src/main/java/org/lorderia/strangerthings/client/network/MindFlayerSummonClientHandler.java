package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.render.MindFlayerAtmosphereRenderer;
import org.lorderia.strangerthings.network.MindFlayerSummonPayload;

/**
 * Client-side handler for Mind Flayer summon S2C packets.
 * Triggers the atmospheric screen effects when the Mind Flayer begins manifesting.
 */
@Environment(EnvType.CLIENT)
public class MindFlayerSummonClientHandler {

    /**
     * Registers the client-side handler for MindFlayerSummonPayload.
     * Must be called during client initialization.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                MindFlayerSummonPayload.ID,
                (payload, context) -> {
                    context.client().execute(() -> handlePayload(payload));
                }
        );
        StrangerThingsMod.LOGGER.info("Registered MindFlayerSummonClientHandler");
    }

    /**
     * Action codes must match what the server sends: 0 starts the atmosphere sequence, 1 dismisses
     * it, and anything else is dropped silently. A repeated 0 is not filtered, so the start call
     * runs again for each one received.
     */
    private static void handlePayload(MindFlayerSummonPayload payload) {
        switch (payload.action()) {
            case 0:
                // Start the atmospheric summon sequence
                MindFlayerAtmosphereRenderer.startSummonAnimation();
                StrangerThingsMod.LOGGER.info("Mind Flayer summon animation started");
                break;

            case 1:
                // Dismiss the atmosphere effects
                MindFlayerAtmosphereRenderer.dismiss();
                StrangerThingsMod.LOGGER.info("Mind Flayer dismissed");
                break;

            default:
                // Unknown action, ignore
                break;
        }
    }
}
