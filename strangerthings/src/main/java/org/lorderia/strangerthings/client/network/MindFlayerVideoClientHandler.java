/*
 * Turns Mind Flayer video packets into calls on the video renderer. A mode number picks stop or
 * one of five start variants, each given coordinates from the payload, and every recognised mode
 * writes one log line.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.render.MindFlayerVideoRenderer;
import org.lorderia.strangerthings.network.MindFlayerVideoPayload;

@Environment(EnvType.CLIENT)
public class MindFlayerVideoClientHandler {

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                MindFlayerVideoPayload.ID,
                (payload, context) -> {
                    context.client().execute(() -> handlePayload(payload));
                }
        );
        StrangerThingsMod.LOGGER.info("Registered MindFlayerVideoClientHandler");
    }
    private static void handlePayload(MindFlayerVideoPayload payload) {
        switch (payload.mode()) {
            case 0:
                MindFlayerVideoRenderer.stop();
                StrangerThingsMod.LOGGER.info("Mind Flayer Video: STOP");
                break;

            case 1:
                // Vector mode is the only one that uses both points, passing x1, y1, z1 then x2,
                // y2, z2 in that order.
                MindFlayerVideoRenderer.startVector(
                        payload.x1(), payload.y1(), payload.z1(),
                        payload.x2(), payload.y2(), payload.z2()
                );
                StrangerThingsMod.LOGGER.info("Mind Flayer Video: VECTOR");
                break;

            // Sine mode takes the first point, x2 cast to float, and param1 and param2; y2 and z2
            // are not read here.
            case 2:
                // x2 carries a float parameter in this mode
                MindFlayerVideoRenderer.startSine(
                        payload.x1(), payload.y1(), payload.z1(),
                        (float) payload.x2(), payload.param1(), payload.param2()
                );
                StrangerThingsMod.LOGGER.info("Mind Flayer Video: SINE");
                break;

            // Bezier, formation and demo modes each read only the first point, so the second point
            // and both params are ignored for them.
            case 3:
                MindFlayerVideoRenderer.startBezier(
                        payload.x1(), payload.y1(), payload.z1()
                );
                StrangerThingsMod.LOGGER.info("Mind Flayer Video: BEZIER");
                break;

            case 4:
                MindFlayerVideoRenderer.startFormation(
                        payload.x1(), payload.y1(), payload.z1()
                );
                StrangerThingsMod.LOGGER.info("Mind Flayer Video: FORMATION");
                break;

            case 5:
                MindFlayerVideoRenderer.startDemo(
                        payload.x1(), payload.y1(), payload.z1()
                );
                StrangerThingsMod.LOGGER.info("Mind Flayer Video: DEMO");
                break;

            // Any other mode, for example 6 or -1, does nothing and writes no log.
            default:
                break;
        }
    }
}
