/*
 * Plays out telekinesis effects on the client as the server reports them. Each packet carries an
 * effect type (0 to start, 1 to update, 2 to end), a target entity id, the caster's entity id and
 * a hold duration. The handler finds the target in the client world and drives the shared
 * telekinesis renderer and the per-caster casting flag. It clears the local player's pending
 * request when that player is the caster, and plays start and release sounds at the target.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.lorderia.strangerthings.client.TelekinesisClientState;
import org.lorderia.strangerthings.client.render.TelekinesisRenderer;
import org.lorderia.strangerthings.network.TelekinesisPayload;

/**
 * Client-side handler for telekinesis effect packets.
 * Receives packets from the server and triggers the appropriate effects.
 */
@Environment(EnvType.CLIENT)
public class TelekinesisClientHandler {

    /**
     * Registers the client-side packet receiver for telekinesis effects.
     * Call this during mod client initialization.
     */
    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                TelekinesisPayload.ID,
                (payload, context) -> {
                    class_310 client = context.client();

                    client.execute(() -> {
                        // Packets arriving while no client world is loaded are dropped, since the
                        // entity lookup and the sounds below need it.
                        if (client.field_1687 == null) return;

                        int effectType = payload.type();
                        class_1297 targetEntity = null;
                        // A negative id skips the lookup, and an id the world doesn't know also
                        // leaves targetEntity null, so each case must check it before use.
                        int targetEntityId = payload.targetEntityId();

                        // Try to get the target entity
                        if (targetEntityId >= 0) {
                            targetEntity = client.field_1687.method_8469(targetEntityId);
                        }

                        int sourceId = payload.sourceId();

                        // Types other than 0, 1 and 2 match no case and are ignored.
                        switch (effectType) {
                            case 0:
                                // Without a target, the start packet does nothing at all: no
                                // effect, no casting flag, and the pending request stays set.
                                if (targetEntity != null) {
                                    TelekinesisRenderer.startEffect(targetEntity);
                                    // Mark the caster as currently casting for animation
                                    TelekinesisRenderer.setCasting(sourceId, true);

                                    // Confirm activation request for client-side bar
                                    if (sourceId == client.field_1724.method_5628()) {
                                        // Only the local player's own request is confirmed;
                                        // packets for other casters leave the flag alone.
                                        TelekinesisClientState.setActivationRequestPending(false);
                                    }

                                    // Play activation sound
                                    client.field_1687.method_43128(
                                            client.field_1724,
                                            targetEntity.method_23317(),
                                            targetEntity.method_23318(),
                                            targetEntity.method_23321(),
                                            class_3417.field_15019,
                                            class_3419.field_15248,
                                            0.8f,
                                            1.5f
                                    );
                                }
                                break;

                            case 1:
                                // Updates also need a live target; the hold duration is forwarded
                                // to the renderer each time and the caster is marked as casting
                                // again.
                                if (targetEntity != null) {
                                    int holdDuration = payload.holdDuration();
                                    TelekinesisRenderer.updateEffect(targetEntity, holdDuration);
                                    // Keep marking as casting
                                    TelekinesisRenderer.setCasting(sourceId, true);
                                }
                                break;

                            case 2:
                                // End runs even when the target is gone, so the effect and the
                                // caster's casting flag are always cleared; only the sound needs
                                // the target.
                                TelekinesisRenderer.endEffect();

                                // Confirm release request for client-side bar
                                if (sourceId == client.field_1724.method_5628()) {
                                    TelekinesisClientState.setActivationRequestPending(false);
                                }

                                // Clear casting animation for this player
                                TelekinesisRenderer.setCasting(sourceId, false);

                                // The release sound uses volume 1.2 and pitch 0.7, against 0.8 and
                                // 1.5 for activation, at the target's position.
                                if (targetEntity != null) {
                                    // Play release sound
                                    client.field_1687.method_43128(
                                            client.field_1724,
                                            targetEntity.method_23317(),
                                            targetEntity.method_23318(),
                                            targetEntity.method_23321(),
                                            class_3417.field_14706,
                                            class_3419.field_15248,
                                            1.2f,
                                            0.7f
                                    );
                                }
                                break;
                        }
                    });
                }
        );
    }
}
