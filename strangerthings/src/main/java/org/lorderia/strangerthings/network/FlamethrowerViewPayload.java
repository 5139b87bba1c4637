/*
 * Records, per player, whether their client last reported a first-person view. A client sends a
 * one-boolean payload, the receiver registered in registerServer queues a write into a shared
 * concurrent map, and isFirstPerson reads that map using the player's UUID as the key.
 */
package org.lorderia.strangerthings.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

/**
 * Client → Server: send current third/first-person mode for flamethrower rendering.
 */
public record FlamethrowerViewPayload(boolean firstPerson) implements class_8710 {
    public static final class_8710.class_9154<FlamethrowerViewPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "flamethrower_view"));

    public static final class_9139<class_2540, FlamethrowerViewPayload> CODEC = new class_9139<>() {
        @Override
        public FlamethrowerViewPayload decode(class_2540 buf) {
            return new FlamethrowerViewPayload(buf.readBoolean());
        }

        @Override
        public void encode(class_2540 buf, FlamethrowerViewPayload payload) {
            buf.method_52964(payload.firstPerson);
        }
    };

    /**
     * Keyed by the UUID from method_5667; a later report replaces the earlier one for the same
     * player.
     */
    private static final Map<UUID, Boolean> FIRST_PERSON_BY_PLAYER = new ConcurrentHashMap<>();

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        PayloadTypeRegistry.playC2S().register(ID, CODEC);
        // The handler defers the map write through the server's execute, so the update runs as a
        // server task rather than inside the network callback.
        ServerPlayNetworking.registerGlobalReceiver(ID, (payload, context) -> context.server().execute(() -> {
            FIRST_PERSON_BY_PLAYER.put(context.player().method_5667(), payload.firstPerson());
        }));
    }

    public static boolean isFirstPerson(class_3222 player) {
        // A player who has sent no report yet is treated as third person, because the lookup
        // defaults to false.
        return FIRST_PERSON_BY_PLAYER.getOrDefault(player.method_5667(), false);
    }
}
