/*
 * Handles a client's request to start a telekinetic hold on an entity that the client names by its
 * network id. registerServer registers the codec for client-to-server play and installs a receiver
 * that moves the work onto the server thread. The receiver then applies its gates in order:
 * psychic mode on, powers still unlocked, not on cooldown, not already holding. Only when all of
 * these pass is the id resolved in the player's own world. A living entity that is not a
 * MeatMonsterEntity goes to TelekinesisManager.startHolding, and a sound plays at the player's
 * position.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.ability.TelekinesisManager;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;

/**
 * Sync packet for initial telekinesis activation (client -> server)
 */
public record TelekinesisActivatePayload(int targetEntityId) implements class_8710 {

    public static final class_8710.class_9154<TelekinesisActivatePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "telekinesis_activate"));

    public static final class_9139<class_2540, TelekinesisActivatePayload> CODEC = new class_9139<>() {
        @Override
        public TelekinesisActivatePayload decode(class_2540 buf) {
            return new TelekinesisActivatePayload(buf.readInt());
        }

        @Override
        public void encode(class_2540 buf, TelekinesisActivatePayload payload) {
            buf.method_53002(payload.targetEntityId());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register server side receiver for C2S packets
     */
    public static void registerServer() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);

        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            // Fabric invokes receivers on the network thread, so the handler is queued with
            // execute before it touches player or world state.
            context.server().execute(() -> {
                class_3222 player = context.player();

                // Check if psychic mode enabled
                if (!TelekinesisManager.isPsychicModeEnabled(player)) {
                    return;
                }

                // Re-verify the player still has telekinesis powers
                if (!TelekinesisManager.hasTelekinesisPowers(player)) {
                    // Switching psychic mode off here means that later activation packets stop
                    // silently at the psychic-mode check above, instead of showing this message
                    // again.
                    TelekinesisManager.disablePsychicMode(player);
                    player.method_7353(class_2561.method_43470("§cTelekinesis not unlocked!"), true);
                    return;
                }

                // Check cooldowns
                if (TelekinesisManager.isOnCooldown(player)) {
                    return;
                }

                // Check if already holding something
                if (TelekinesisManager.isHolding(player)) {
                    return;
                }

                // Get target from the entity id sent by the client
                class_1297 entity = player.method_37908().method_8469(payload.targetEntityId());
                if (entity instanceof class_1309 target) {
                    // Don't allow grabbing meat monsters
                    if (target instanceof MeatMonsterEntity) {
                        player.method_7353(class_2561.method_43470("§cThis creature resists your powers!"), true);
                        return;
                    }

                    // Start the hold!
                    TelekinesisManager.startHolding(player, target);

                    // Play activation sound
                    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                        class_3417.field_14545, class_3419.field_15248, 1.0f, 0.5f);
                }
            });
        });

        StrangerThingsMod.LOGGER.info("Registered TelekinesisActivatePayload C2S");
    }
}
