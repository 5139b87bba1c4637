// Stand-in for Fabric API's ServerPlayNetworking: sends payloads to players and keeps the server's receivers.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadTransport;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import java.util.HashMap;
import java.util.Map;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().isRegistered(type.comp_2242())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.comp_2242() + "\" for C2S play");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        // The payload is encoded and decoded at once and handed to the host's toClient hook,
        // rather than sent over the player's network connection as in Fabric API.
        class_8710 delivered = PayloadTransport.roundTrip(PayloadTypeRegistry.playS2C(), payload);
        PayloadTransport.toClient.accept(player, delivered);
    }

    /** Hands a payload that a client sent to the receiver registered for its id; false if there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean receive(class_3222 player, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479().comp_2242());
        if (handler == null) {
            return false;
        }
        MinecraftServer server = player.method_5682();
        handler.receive(payload, new Context() {
            @Override
            public MinecraftServer server() {
                return server;
            }

            @Override
            public class_3222 player() {
                return player;
            }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Offers no responseSender(), unlike Fabric API's context.
     */
    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}
