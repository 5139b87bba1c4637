/*
 * Sends one boolean, isPlaying, from the server to a single client under the
 * strangerthings:walkman_play ID. registerServer registers the S2C type and logs it, and
 * sendToPlayer wraps the flag for one player.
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

public record WalkmanPlayPayload(boolean isPlaying) implements class_8710 {
    public static final class_8710.class_9154<WalkmanPlayPayload> ID = new class_8710.class_9154(
            class_2960.method_60655("strangerthings", "walkman_play")
    );
    /**
     * The whole wire format is one boolean, so encode and decode only need to agree on that single
     * read and write.
     */
    public static final class_9139<class_2540, WalkmanPlayPayload> CODEC = new class_9139<class_2540, WalkmanPlayPayload>(){

        public WalkmanPlayPayload decode(class_2540 buf) {
            return new WalkmanPlayPayload(buf.readBoolean());
        }

        public void encode(class_2540 buf, WalkmanPlayPayload payload) {
            buf.method_52964(payload.isPlaying());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered WalkmanPlayPayload S2C");
    }

    /**
     * Each call sends a full state value rather than a toggle, so repeating the same value twice
     * is harmless.
     */
    public static void sendToPlayer(class_3222 player, boolean isPlaying) {
        WalkmanPlayPayload payload = new WalkmanPlayPayload(isPlaying);
        ServerPlayNetworking.send(player, payload);
    }
}
