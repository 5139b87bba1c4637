/*
 * Routes a single integer command from the client to TelekinesisManager on the server thread.
 * TYPE_ENABLE is handled first and works whether or not something is held: it toggles psychic mode
 * and reports the new state on the action bar. Every other type needs an active hold and is
 * dropped without one. TYPE_TOGGLE switches power mode with feedback, TYPE_BLAST calls blast, and
 * TYPE_RELEASE calls release with 0.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.ability.TelekinesisManager;

/**
 * Input packet for telekinesis (client -> server)
 */
public record TelekinesisInputPayload(int inputType) implements class_8710 {

    public static final class_8710.class_9154<TelekinesisInputPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "telekinesis_input"));

    /**
     * These four codes are the only values the receiver acts on. Any other int decoded from the
     * wire passes the holding check, matches no branch and does nothing.
     */
    public static final int TYPE_TOGGLE = 0;   // Toggle power mode
    public static final int TYPE_BLAST = 1;    // Blast
    public static final int TYPE_ENABLE = 2;   // Toggle psychic mode
    public static final int TYPE_RELEASE = 3;  // Normal release

    public static final class_9139<class_2540, TelekinesisInputPayload> CODEC = new class_9139<>() {
        @Override
        public TelekinesisInputPayload decode(class_2540 buf) {
            return new TelekinesisInputPayload(buf.readInt());
        }

        @Override
        public void encode(class_2540 buf, TelekinesisInputPayload payload) {
            buf.method_53002(payload.inputType());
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
            context.server().execute(() -> {
                // Handle enable toggle (works whether holding or not)
                if (payload.inputType() == TYPE_ENABLE) {
                    // togglePsychicMode yields a nullable Boolean. Null is reported as powers not
                    // unlocked; otherwise the value is the new state, so true prints the ON text
                    // and false prints the OFF text.
                    Boolean newState = TelekinesisManager.togglePsychicMode(context.player());
                    if (newState == null) {
                        // No powers unlocked
                        context.player().method_7353(class_2561.method_43470("§cTelekinesis not unlocked!"), true);
                    } else {
                        // State toggled - show local feedback
                        String mode = newState ? "§d§lPSYCHIC MODE: ON" : "§8Psychic Mode: OFF";
                        context.player().method_7353(class_2561.method_43470(mode), true);
                    }
                    // Returning here keeps the enable command away from the holding check below,
                    // so psychic mode can be switched even with nothing held.
                    return;
                }

                // Commands that need a hold are ignored without feedback when nothing is held, so
                // a stray blast or release from the client has no effect.
                if (!TelekinesisManager.isHolding(context.player())) {
                    return;
                }

                if (payload.inputType() == TYPE_TOGGLE) {
                    // Toggle power mode
                    boolean newState = TelekinesisManager.togglePowerMode(context.player());
                    String mode = newState ? "§c§lPOWER MODE" : "§7Normal mode";
                    context.player().method_7353(
                        class_2561.method_43470("Telekinesis: " + mode),
                        true  // Action bar
                    );
                } else if (payload.inputType() == TYPE_BLAST) {
                    // Blast
                    TelekinesisManager.blast(context.player());
                } else if (payload.inputType() == TYPE_RELEASE) {
                    // Normal release
                    TelekinesisManager.release(context.player(), 0);
                }
            });
        });

        StrangerThingsMod.LOGGER.info("Registered TelekinesisInputPayload C2S");
    }
}
