/*
 * Listens for corpse demo packets from the server and switches the corpse demo renderer on at a
 * given anchor point, or off.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.render.CorpseDemoRenderer;
import org.lorderia.strangerthings.network.CorpseDemoPayload;

/**
 * Client-side handler: updates CorpseDemoRenderer when the server sends corpse demo commands.
 */
@Environment(EnvType.CLIENT)
public class CorpseDemoClientHandler {

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                CorpseDemoPayload.ID,
                (payload, context) -> {
                    context.client().execute(() -> {
                        // Mode 0 stops the demo and mode 1 starts it at the anchor X, Y and Z from
                        // the payload; any other value matches no case and is ignored without
                        // logging.
                        switch (payload.mode()) {
                            case 0:
                                CorpseDemoRenderer.stop();
                                break;
                            case 1:
                                CorpseDemoRenderer.start(payload.anchorX(), payload.anchorY(), payload.anchorZ());
                                break;
                        }
                    });
                }
        );
        StrangerThingsMod.LOGGER.info("Registered CorpseDemoClientHandler");
    }
}
