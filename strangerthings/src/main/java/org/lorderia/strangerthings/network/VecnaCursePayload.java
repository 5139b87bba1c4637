package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.curse.NightmareEffectHandler;

/**
 * Packet for Vecna curse effects.
 */
public record VecnaCursePayload(
    int type,                // 0=start curse, 1=end curse, 2=nightmare effect
    long durationTicks,      // Duration of curse effect (for type 0)
    boolean debugMode,       // Debug mode enabled (for type 0)
    int nightmareType        // Nightmare effect type (for type 2) - see NightmareType enum
) implements class_8710 {

    public static final class_8710.class_9154<VecnaCursePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "vecna_curse"));

    /**
     * Layout is an int type, a long duration, a boolean debug flag, then an int nightmare type.
     * Every packet carries all four fields, whatever its type.
     */
    public static final class_9139<class_2540, VecnaCursePayload> CODEC = new class_9139<>() {
        @Override
        public VecnaCursePayload decode(class_2540 buf) {
            return new VecnaCursePayload(
                buf.readInt(),
                buf.readLong(),
                buf.readBoolean(),
                buf.readInt()
            );
        }

        @Override
        public void encode(class_2540 buf, VecnaCursePayload payload) {
            buf.method_53002(payload.type());
            buf.method_52974(payload.durationTicks());
            buf.method_52964(payload.debugMode());
            buf.method_53002(payload.nightmareType());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register the server-side payload (S2C)
     */
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered VecnaCursePayload S2C");
    }

    /**
     * Send a curse start packet to the player
     */
    public static void sendCurseStart(class_3222 player, long duration, boolean debugMode) {
        // Type 0 uses the duration and the debug flag. nightmareType is filled with 0 only to
        // complete the fixed layout.
        VecnaCursePayload payload = new VecnaCursePayload(0, duration, debugMode, 0);
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Send a curse end packet to the player
     */
    public static void sendCurseEnd(class_3222 player) {
        // Type 1 carries no data. Every other field is zero or false.
        VecnaCursePayload payload = new VecnaCursePayload(1, 0, false, 0);
        ServerPlayNetworking.send(player, payload);
    }

    /**
     * Send a nightmare effect to the player
     */
    public static void sendNightmareEffect(class_3222 player, NightmareEffectHandler.NightmareType type) {
        // The nightmare type is sent as the enum ordinal. Reordering or inserting NightmareType
        // constants changes the numbers on the wire, and a side with a different order decodes the
        // wrong effect.
        VecnaCursePayload payload = new VecnaCursePayload(2, 0, false, type.ordinal());
        ServerPlayNetworking.send(player, payload);
    }
}
