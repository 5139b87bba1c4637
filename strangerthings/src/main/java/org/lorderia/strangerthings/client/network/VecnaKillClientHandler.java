/*
 * Drives the client side of the Vecna kill effect. The payload receiver freezes on the given
 * entity id, locks the kill transform, switches perspective with method_31043, and preloads the
 * victim skin when the entity is a VecnaDeadBodyEntity. A tick listener then ends the freeze in
 * three cases: when field_1724 is null, when the player dies and comes back with health, or when
 * the tracked entity disappears. endFreezeAndResetView is the one exit path in this code.
 */
package org.lorderia.strangerthings.client.network;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_5498;
import net.minecraft.class_746;

import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.client.VecnaEffectManager;
import org.lorderia.strangerthings.client.model.VecnaDeadBodyModel;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;
import org.lorderia.strangerthings.network.VecnaKillPayload;

/**
 * Client-side handler for Vecna kill effect.
 * Freezes on the tracked entity and switches to third person during the effect.
 * After player respawns, the view resets back to normal.
 */
@Environment(EnvType.CLIENT)
public class VecnaKillClientHandler {

    /**
     * Set once the player is seen dead or at zero health while frozen. It is cleared only when a
     * freeze starts, ends, or is found inactive.
     */
    private static boolean playerDiedDuringEffect = false;
    /**
     * Counts living ticks after such a death. With the threshold of 1, the first living tick
     * already ends the effect.
     */
    private static int aliveTicksAfterDeath = 0;

    public static void register() {
        ClientPlayNetworking.registerGlobalReceiver(
                VecnaKillPayload.ID,
                (payload, context) -> {
                    context.client().execute(() -> {
                        class_310 client = class_310.method_1551();

                        // Both counters are cleared before the new freeze starts, so a death seen
                        // during an earlier effect cannot end this one early.
                        playerDiedDuringEffect = false;
                        aliveTicksAfterDeath = 0;
                        VecnaEffectManager.startFreeze(payload.entityId());
                        VecnaCurseEffects.lockVecnaKillTransform();

                        if (client.field_1690 != null) {
                            client.field_1690.method_31043(class_5498.field_26665);
                        }

                        if (client.field_1687 != null) {
                            class_1297 entity = client.field_1687.method_8469(payload.entityId());
                            if (entity instanceof VecnaDeadBodyEntity vecnaBody) {
                                vecnaBody.getVictimUUID().ifPresent(uuid ->
                                        VecnaDeadBodyModel.preloadSkin(uuid));
                            }
                        }
                    });
                });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // While nothing is frozen, the listener just keeps the state at rest each tick.
            if (!VecnaEffectManager.isFrozen()) {
                playerDiedDuringEffect = false;
                aliveTicksAfterDeath = 0;
                return;
            }

            class_746 clientPlayer = client.field_1724;

            if (clientPlayer == null) {
                endFreezeAndResetView(client);
                return;
            }

            boolean isDead = clientPlayer.method_29504();
            boolean hasHealth = clientPlayer.method_6032() > 0;

            // Either signal counts as death, and the counter restarts, so only ticks after the
            // latest death are counted.
            if (isDead || !hasHealth) {
                playerDiedDuringEffect = true;
                aliveTicksAfterDeath = 0;
            }

            if (playerDiedDuringEffect && hasHealth && !isDead) {
                aliveTicksAfterDeath++;
                if (aliveTicksAfterDeath >= 1) {
                    endFreezeAndResetView(client);
                    return;
                }
            }

            // The entity check is skipped while the player is dead, so a vanished tracked entity
            // cannot end the effect before the player is back. An id of -1 also skips the check.
            if (!isDead && hasHealth) {
                int trackedEntityId = VecnaEffectManager.getTrackedEntityId();
                if (trackedEntityId != -1 && client.field_1687 != null) {
                    class_1297 entity = client.field_1687.method_8469(trackedEntityId);
                    if (entity == null || entity.method_31481()) {
                        endFreezeAndResetView(client);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Ends the freeze effect and resets the camera back to normal.
     */
    private static void endFreezeAndResetView(class_310 client) {
        VecnaEffectManager.endFreeze();
        VecnaCurseEffects.endVecnaKillTransform();
        playerDiedDuringEffect = false;
        aliveTicksAfterDeath = 0;
        
        // Back to first person
        if (client.field_1690 != null) {
            client.field_1690.method_31043(class_5498.field_26664);
        }
    }
}
