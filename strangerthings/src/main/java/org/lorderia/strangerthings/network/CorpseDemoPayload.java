/*
 * Carries a start or stop command for a path visualization from the server to one player.
 * registerServer must run before either send helper so the S2C codec is registered; sendStart
 * packs MODE_START with an anchor position and sendStop packs MODE_STOP. The record always travels
 * as one int followed by three doubles.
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
 * Payload to trigger the corpse path demo.
 * Server -> Client: Start/stop the path visualization.
 */
public record CorpseDemoPayload(int mode, double anchorX, double anchorY, double anchorZ) implements class_8710 {
    public static final class_8710.class_9154<CorpseDemoPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "corpse_demo"));

    public static final int MODE_STOP = 0;
    public static final int MODE_START = 1;

    /**
     * Field order here is the wire format: decode reads mode, anchorX, anchorY and anchorZ in that
     * order, so encode must write them in the same order or every value after the first mismatch
     * is misread.
     */
    public static final class_9139<class_2540, CorpseDemoPayload> CODEC = new class_9139<>() {
        @Override
        public CorpseDemoPayload decode(class_2540 buf) {
            return new CorpseDemoPayload(buf.readInt(), buf.readDouble(), buf.readDouble(), buf.readDouble());
        }

        @Override
        public void encode(class_2540 buf, CorpseDemoPayload payload) {
            buf.method_53002(payload.mode);
            buf.method_52940(payload.anchorX);
            buf.method_52940(payload.anchorY);
            buf.method_52940(payload.anchorZ);
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered CorpseDemoPayload S2C");
    }

    public static void sendStart(class_3222 player, double anchorX, double anchorY, double anchorZ) {
        ServerPlayNetworking.send(player, new CorpseDemoPayload(MODE_START, anchorX, anchorY, anchorZ));
    }

    public static void sendStop(class_3222 player) {
        // A stop needs no anchor, so zeros fill the three coordinate slots and keep the fixed-size
        // layout.
        ServerPlayNetworking.send(player, new CorpseDemoPayload(MODE_STOP, 0, 0, 0));
    }
}
