package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.curse.NightmareEffectHandler;
import org.lorderia.strangerthings.network.VecnaCursePayload;

/**
 * Client-side handler for Vecna Curse payload.
 * Receives curse start/end and nightmare packets from server and triggers client effects.
 */
@Environment(EnvType.CLIENT)
public class VecnaCurseClientHandler {

    /**
     * Registers the client-side payload receiver.
     * Should be called from client-side mod initializer.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                VecnaCursePayload.ID,
                (payload, context) -> {
                    // Run on client thread
                    context.client().execute(() -> handlePayload(payload));
                });

        StrangerThingsMod.LOGGER.info("Registered VecnaCurseClientHandler");
    }

    /**
     * Handles the received curse payload on the client thread.
     */
    private static void handlePayload(VecnaCursePayload payload) {
        class_310 client = class_310.method_1551();

        // Make sure we have a player
        if (client.field_1724 == null) {
            return;
        }

        // Type 0 starts the curse, 1 ends it and 2 triggers a nightmare. Other types are ignored.
        // A packet that arrives while field_1724 is null is lost, not queued.
        switch (payload.type()) {
            // Curse start
            case 0 -> {
                VecnaCurseEffects.startCurse(payload.durationTicks(), payload.debugMode());
                StrangerThingsMod.LOGGER.info("Curse started - duration: {} ticks, debug: {}",
                        payload.durationTicks(), payload.debugMode());
            }

            // Curse end
            case 1 -> {
                VecnaCurseEffects.endCurse();
                StrangerThingsMod.LOGGER.info("Curse ended");
            }

            // Nightmare
            case 2 -> {
                // nightmareType carries an enum ordinal. Reordering NightmareType changes which
                // number selects the vision, so sender and receiver must use the same order.
                if (payload.nightmareType() == NightmareEffectHandler.NightmareType.UPSIDE_DOWN_VISION.ordinal()) {
                    VecnaCurseEffects.startUpsideDownVision();
                    StrangerThingsMod.LOGGER.info("Upside Down vision started");
                } else {
                    // Every other number, including values outside the enum, goes to
                    // triggerNightmareVisual as a raw int.
                    VecnaCurseEffects.triggerNightmareVisual(payload.nightmareType());
                    StrangerThingsMod.LOGGER.info("Nightmare visual triggered: {}", payload.nightmareType());
                }
            }

            default -> {
            }
        }
    }
}
