/*
 * Applies possession start and end packets on the client. Each one updates PossessionClientState
 * and shows the player a short message through method_7353, with true as its second argument.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.lorderia.strangerthings.client.PossessionClientState;
import org.lorderia.strangerthings.network.WillsPossessionPayload;

@Environment(EnvType.CLIENT)
public class WillsPossessionClientHandler {

    // Initialize the client-side packet handler
    public static void register() {
        // When possessing is set, the entity id is looked up in field_1687. Possession starts only
        // if that lookup finds an entity, so an id the client has not loaded is ignored and no
        // message is shown.
        ClientPlayNetworking.registerGlobalReceiver(WillsPossessionPayload.ID, (payload, context) -> {
            context.client().execute(() -> {
                class_310 client = context.client();
                
                if (payload.possessing()) {
                    // Start Possessing
                    class_1297 entity = client.field_1687.method_8469(payload.entityId());
                    if (entity != null) {
                        PossessionClientState.startPossession(payload.entityId());
                        
                        // Notify player
                        if (client.field_1724 != null) {
                            // The shown name comes from method_5477 on the looked-up entity, read
                            // at the moment the packet is handled.
                            client.field_1724.method_7353(
                                class_2561.method_43470("\u00a7a[Client] Possessing " + entity.method_5477().getString()), 
                                true
                            );
                        }
                    }
                } else {
                    // End Possession
                    PossessionClientState.endPossession();
                    
                    // Notify player
                    if (client.field_1724 != null) {
                        // The end message is shown every time this branch runs, whether or not a
                        // possession was active on this client.
                        client.field_1724.method_7353(
                            class_2561.method_43470("\u00a7a[Client] Possession ended."), 
                            true
                        );
                    }
                }
            });
        });
    }
}
