/*
 * Receives the server's monster number sync packet and passes its enabled flag to the hivemind
 * number renderer on the client.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.lorderia.strangerthings.client.render.HivemindNumberRenderer;
import org.lorderia.strangerthings.network.MonsterNumberSyncPayload;

@Environment(EnvType.CLIENT)
public class MonsterNumberClientHandler {

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                MonsterNumberSyncPayload.ID,
                (payload, context) -> {
                    // Read the payload on the network thread before handing off to the client thread
                    boolean enabled = payload.enabled();
                    context.client().execute(() -> {
                        // Each packet overwrites the renderer's flag, so the latest value received
                        // wins; nothing is logged or stored here.
                        HivemindNumberRenderer.setEnabled(enabled);
                    });
                }
        );
    }
}
