/*
 * Carries an action code from a client to the server and runs the matching WillsPowerManager
 * operation for the sending player. registerServer both registers the C2S type and installs the
 * global receiver. Each packet is handed to the server thread, then dispatched on the int code.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.ability.WillsPowerManager;

public record WillsActionPayload(int action) implements class_8710 {
    public static final class_8710.class_9154<WillsActionPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("strangerthings", "wills_action"));

    public static final class_9139<class_2540, WillsActionPayload> CODEC =
        new class_9139<class_2540, WillsActionPayload>() {
            @Override
            public WillsActionPayload decode(class_2540 buf) {
                return new WillsActionPayload(buf.readInt());
            }

            @Override
            public void encode(class_2540 buf, WillsActionPayload payload) {
                buf.method_53002(payload.action);
            }
        };

    /**
     * These codes are the only values the receiver acts on. Any other int decodes fine but
     * triggers no action.
     */
    public static final int ACTION_POSSESS = 0;
    public static final int ACTION_CYCLE = 1;
    public static final int ACTION_EXIT = 2;
    public static final int ACTION_ATTACK = 3;

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        // Uses playC2S, unlike the other payloads here, because this packet travels from client to
        // server.
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> {
            // The body is queued with context.server().execute, so the WillsPowerManager calls run
            // on the server thread instead of the thread the receiver is called on.
            context.server().execute(() -> {
                // Compares the raw int against each constant in turn. At most one branch runs, and
                // an unknown code falls through all four branches.
                if (payload.action == ACTION_POSSESS) {
                    WillsPowerManager.tryPossess(context.player());
                } else if (payload.action == ACTION_CYCLE) {
                    WillsPowerManager.cyclePossession(context.player());
                } else if (payload.action == ACTION_EXIT) {
                    WillsPowerManager.endPossession(context.player());
                } else if (payload.action == ACTION_ATTACK) {
                    WillsPowerManager.performAttack(context.player());
                }
            });
        });
    }
}
