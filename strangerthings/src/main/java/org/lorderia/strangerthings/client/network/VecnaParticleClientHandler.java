package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.network.VecnaParticlePayload;

/**
 * Client-side handler for Vecna particle packets.
 * Spawns particles at the position given in the payload.
 */
@Environment(EnvType.CLIENT)
public class VecnaParticleClientHandler {
    
    /**
     * Registers the client-side payload receiver for particle packets.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
            VecnaParticlePayload.ID,
            (payload, context) -> context.client().execute(() -> handlePayload(payload, context.client()))
        );
        
        StrangerThingsMod.LOGGER.info("Registered VecnaParticleClientHandler");
    }
    
    /**
     * Handles the particle payload on the client thread.
     * Validates particle ID and spawns appropriate particles at the target position.
     */
    private static void handlePayload(VecnaParticlePayload payload, class_310 client) {
        if (client.field_1687 == null) {
            return;
        }
        
        // Validate particle ID and create particle effect
        class_2960 particleId = class_2960.method_12829(payload.particleId());
        // A string that does not parse gives null, and the packet is dropped.
        if (particleId == null) {
            return;
        }
        
        class_2396<?> particleType = class_7923.field_41180.method_10223(particleId);
        // A registry entry that is not a class_2394 is skipped, and nothing spawns.
        if (!(particleType instanceof class_2394 particleEffect)) {
            return;
        }
        
        // Spawn particles with randomized spread
        // Each particle is placed at a random position within the delta bounding box
        for (int i = 0; i < payload.count(); i++) {
            // For a random draw r, the offset is (r - 0.5) * 2 * delta: r = 0.75 with deltaX = 1
            // puts the particle 0.5 from x. Velocity below uses the same draw without doubling: r
            // = 0.9 with speed 0.2 gives 0.08. A count of zero or less spawns nothing.
            double x = payload.x() + (client.field_1687.field_9229.method_43058() - 0.5) * payload.deltaX() * 2.0;
            double y = payload.y() + (client.field_1687.field_9229.method_43058() - 0.5) * payload.deltaY() * 2.0;
            double z = payload.z() + (client.field_1687.field_9229.method_43058() - 0.5) * payload.deltaZ() * 2.0;
            
            // Add velocity for more dynamic effect
            double vx = (client.field_1687.field_9229.method_43058() - 0.5) * payload.speed();
            double vy = (client.field_1687.field_9229.method_43058() - 0.5) * payload.speed();
            double vz = (client.field_1687.field_9229.method_43058() - 0.5) * payload.speed();
            
            client.field_1713.method_3056(
                particleEffect,
                x, y, z,
                vx, vy, vz
            );
        }
    }
}
