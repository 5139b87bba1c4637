package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.lorderia.strangerthings.client.FallbackRiftClientAnimationManager;
import org.lorderia.strangerthings.client.RiftClientAnimationManager;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.network.RiftAnimationPayload;

/**
 * Client-side handler for rift animation payloads.
 * Delegates to the appropriate manager based on whether Immersive Portals is loaded.
 * - With iPortals: Uses RiftClientAnimationManager
 * - Without iPortals: Uses FallbackRiftClientAnimationManager
 */
@Environment(EnvType.CLIENT)
public final class RiftAnimationClientHandler {

    /**
     * Static methods only. The private constructor blocks instantiation.
     */
    private RiftAnimationClientHandler() {
        // Utility class
    }

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                RiftAnimationPayload.ID,
                (payload, context) -> {
                    context.client().execute(() -> handlePayload(payload, context.client()));
                }
        );
    }

    /**
     * Handles the rift animation payload by delegating to the appropriate manager
     * based on whether Immersive Portals is loaded or not.
     */
    private static void handlePayload(RiftAnimationPayload payload, class_310 client) {
        // The check runs for every payload, not once at registration. Both managers must accept
        // the same payload and client arguments, since either one can receive it.
        if (ImmersivePortalsCompat.isLoaded()) {
            RiftClientAnimationManager.handlePayload(payload, client);
        } else {
            FallbackRiftClientAnimationManager.handlePayload(payload, client);
        }
    }
}
