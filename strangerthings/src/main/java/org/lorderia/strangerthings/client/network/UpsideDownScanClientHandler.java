/*
 * Listens for the Upside Down scan payload and turns its mode into a call on
 * UpsideDownScanRenderer. Mode 0 stops the scan. Mode 1 starts it at the payload's center with its
 * radius and two tick durations. Any other mode is ignored.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.render.UpsideDownScanRenderer;
import org.lorderia.strangerthings.network.UpsideDownScanPayload;

/**
 * Client-side handler for Upside Down scan payload.
 */
@Environment(EnvType.CLIENT)
public class UpsideDownScanClientHandler {

    /**
     * Registers the client-side payload receiver.
     */
    public static void register() {
        // The receiver does no work itself: it queues handlePayload on the client through
        // client().execute, and the renderer state is changed there.
        ClientPlayNetworking.registerGlobalReceiver(
                UpsideDownScanPayload.ID,
                (payload, context) -> {
                    context.client().execute(() -> handlePayload(payload));
                });

        StrangerThingsMod.LOGGER.info("Registered UpsideDownScanClientHandler");
    }

    private static void handlePayload(UpsideDownScanPayload payload) {
        switch (payload.mode()) {
            // Stop
            case 0 -> {
                UpsideDownScanRenderer.stop();
                StrangerThingsMod.LOGGER.info("Upside Down Scan: STOP");
            }
            // Start
            case 1 -> {
                // Argument order matters here: center x, y and z, then radius, then the scan
                // duration before the transform duration, both in ticks.
                UpsideDownScanRenderer.start(
                        payload.centerX(),
                        payload.centerY(),
                        payload.centerZ(),
                        payload.radius(),
                        payload.scanDurationTicks(),
                        payload.transformDurationTicks()
                );
                StrangerThingsMod.LOGGER.info("Upside Down Scan: START at ({}, {}, {}) radius={}",
                        payload.centerX(), payload.centerY(), payload.centerZ(), payload.radius());
            }
            // Unknown modes are dropped silently, with no log line and no change to the renderer.
            default -> {
            }
        }
    }
}
