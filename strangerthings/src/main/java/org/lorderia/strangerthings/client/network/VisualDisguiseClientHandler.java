/*
 * Applies server toggles for the disguise filter and forced terrain corruption on the client. Each
 * flag has its own update bit, so one packet can change the filter, the terrain, both or neither.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.client.render.UpsideDownScanRenderer;
import org.lorderia.strangerthings.network.VisualDisguisePayload;

/**
 * Client-side handler for visual disguise toggles.
 * Updates the local filter and terrain corruption state.
 */
@Environment(EnvType.CLIENT)
public class VisualDisguiseClientHandler {
    
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
            VisualDisguisePayload.ID,
            (payload, context) -> {
                // All four flags are read before the work is queued. An enabled value is ignored
                // unless its update bit is set, which lets the server change one setting without
                // resending the other.
                boolean filter = payload.filterEnabled();
                boolean terrain = payload.terrainEnabled();
                boolean updateFilter = payload.updateFilter();
                boolean updateTerrain = payload.updateTerrain();

                context.client().execute(() -> {
                    if (updateFilter) {
                        VecnaCurseEffects.setDisguiseMode(filter);
                    }
                    if (updateTerrain) {
                        UpsideDownScanRenderer.setForceCorruption(terrain);
                    }
                });
            }
        );
    }
}
