/*
 * Tells one client to start or end the void effect's fade, using an int type code and a duration
 * in ticks. registerServer registers the S2C type with CODEC. sendFadeIn and sendFadeOut then pick
 * the type constant, so callers only supply the player and the duration.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Payload para controlar el fade in/out del efecto void.
 */
public record VoidFadePayload(int type, int durationTicks) implements class_8710 {
    public static final class_8710.class_9154<VoidFadePayload> ID = new class_8710.class_9154(
            class_2960.method_60655("strangerthings", "void_fade")
    );
    
    // Tipos de fade
    public static final int FADE_IN = 0;   // Aparece (normal -> void)
    /**
     * type is a plain int, so any value other than FADE_IN or FADE_OUT would still be encoded and
     * sent unchanged. Only the two helpers below guarantee a known code.
     */
    public static final int FADE_OUT = 1;  // Desaparece (void -> normal)
    
    /**
     * Writes two ints, type first and durationTicks second, and decode reads them back in that
     * order.
     */
    public static final class_9139<class_2540, VoidFadePayload> CODEC = new class_9139<class_2540, VoidFadePayload>() {
        
        public VoidFadePayload decode(class_2540 buf) {
            return new VoidFadePayload(
                    buf.readInt(),
                    buf.readInt()
            );
        }
        
        public void encode(class_2540 buf, VoidFadePayload payload) {
            buf.method_53002(payload.type());
            buf.method_53002(payload.durationTicks());
        }
    };
    
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
    
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered VoidFadePayload S2C");
    }
    
    /**
     * Envía instrucción de fade in (aparece el efecto)
     */
    public static void sendFadeIn(class_3222 player, int durationTicks) {
        // durationTicks is passed on unchecked, so zero or a negative value reaches the client as
        // given. For example, sendFadeIn(player, 40) sends type 0 with duration 40.
        VoidFadePayload payload = new VoidFadePayload(FADE_IN, durationTicks);
        ServerPlayNetworking.send(player, payload);
    }
    
    /**
     * Envía instrucción de fade out (desaparece el efecto)
     */
    public static void sendFadeOut(class_3222 player, int durationTicks) {
        // Same as sendFadeIn but with type 1. The payload carries no starting state, so each
        // packet describes only the direction and length of one fade.
        VoidFadePayload payload = new VoidFadePayload(FADE_OUT, durationTicks);
        ServerPlayNetworking.send(player, payload);
    }
}
