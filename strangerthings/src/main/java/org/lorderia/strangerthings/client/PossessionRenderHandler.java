/*
 * Before entities are drawn each frame, copies field_1724's pitch and yaw at the frame's partial
 * tick onto the possessed entity. register must be called to hook the Fabric world render event.
 */
package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class PossessionRenderHandler {
    public static void register() {
        WorldRenderEvents.BEFORE_ENTITIES.register(PossessionRenderHandler::onBeforeEntities);
    }

    private static void onBeforeEntities(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }

        if (PossessionClientState.isPossessing()) {
            // Passing the frame's partial tick makes method_5695 and method_5705 return angles for
            // this frame rather than the last tick.
            float partialTicks = context.tickCounter().method_60637(true);
            float pitch = client.field_1724.method_5695(partialTicks);
            float yaw = client.field_1724.method_5705(partialTicks);

            PossessionClientState.applyRotation(pitch, yaw);
        }
    }
}
