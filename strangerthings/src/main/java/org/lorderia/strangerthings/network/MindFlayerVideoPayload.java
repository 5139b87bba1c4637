/*
 * Sends movement-pattern commands for the mind flayer video to one player. Every mode shares one
 * fixed layout of an int mode, two points as six doubles and two floats, and each factory method
 * fills only the slots its mode uses and leaves the rest zero. registerServer must register the
 * S2C codec before any factory is called. The mode value alone tells the receiver which slots are
 * meaningful.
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
 * Payload for syncing mind flayer video formations to clients.
 * Contains position and parameter information for movement patterns.
 */
public record MindFlayerVideoPayload(
        int mode,
        double x1, double y1, double z1,  // Start or center position
        double x2, double y2, double z2,  // End position (x2 carries the length for sine mode)
        float param1, float param2         // Additional params (amplitude, frequency)
) implements class_8710 {
    public static final class_8710.class_9154<MindFlayerVideoPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "mind_flayer_video"));

    // Mode constants
    public static final int MODE_STOP = 0;
    public static final int MODE_VECTOR = 1;       // Move from point A to point B
    public static final int MODE_SINE = 2;         // Sine wave
    public static final int MODE_BEZIER = 3;       // Curved path
    public static final int MODE_FORMATION = 4;    // Formation
    public static final int MODE_DEMO = 5;         // Demo sequence

    /**
     * Decode reads an int, six doubles, then two floats; encode writes mode, x1 through z2, param1
     * and param2 in that same order, so reordering either side breaks the other.
     */
    public static final class_9139<class_2540, MindFlayerVideoPayload> CODEC = new class_9139<>() {
        @Override
        public MindFlayerVideoPayload decode(class_2540 buf) {
            return new MindFlayerVideoPayload(
                    buf.readInt(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readFloat(), buf.readFloat()
            );
        }

        @Override
        public void encode(class_2540 buf, MindFlayerVideoPayload payload) {
            buf.method_53002(payload.mode());
            buf.method_52940(payload.x1());
            buf.method_52940(payload.y1());
            buf.method_52940(payload.z1());
            buf.method_52940(payload.x2());
            buf.method_52940(payload.y2());
            buf.method_52940(payload.z2());
            buf.method_52941(payload.param1());
            buf.method_52941(payload.param2());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register the server-side (sender) portion of this payload.
     */
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered MindFlayerVideoPayload S2C");
    }

    // --- Factory methods ---

    public static void sendStop(class_3222 player) {
        // Stop ignores every position and parameter, so all eight slots after the mode are zero.
        ServerPlayNetworking.send(player, new MindFlayerVideoPayload(
                MODE_STOP, 0, 0, 0, 0, 0, 0, 0, 0));
    }

    public static void sendVector(class_3222 player,
            double x1, double y1, double z1,
            double x2, double y2, double z2) {
        // Vector is the only mode that fills both points; the two params stay zero.
        ServerPlayNetworking.send(player, new MindFlayerVideoPayload(
                MODE_VECTOR, x1, y1, z1, x2, y2, z2, 0, 0));
    }

    public static void sendSine(class_3222 player,
            double centerX, double centerY, double centerZ,
            float length, float amplitude, float frequency) {
        // Sine reuses x2 for the float length, widened to double, and puts amplitude and frequency
        // into param1 and param2; for example sendSine(p, 10, 64, -5, 20f, 3f, 0.5f) sends mode 2,
        // point (10, 64, -5), x2 20.0, y2 and z2 0, param1 3.0 and param2 0.5.
        ServerPlayNetworking.send(player, new MindFlayerVideoPayload(
                MODE_SINE, centerX, centerY, centerZ, length, 0,0, amplitude, frequency));
    }

    public static void sendBezier(class_3222 player,
            double centerX, double centerY, double centerZ) {
        // Bezier, formation and demo each send only a center point; the second point and both
        // params are zeroed.
        ServerPlayNetworking.send(player, new MindFlayerVideoPayload(
                MODE_BEZIER, centerX, centerY, centerZ, 0, 0, 0, 0, 0));
    }

    public static void sendFormation(class_3222 player,
            double centerX, double centerY, double centerZ) {
        ServerPlayNetworking.send(player, new MindFlayerVideoPayload(
                MODE_FORMATION, centerX, centerY, centerZ, 0, 0, 0, 0, 0));
    }

    public static void sendDemo(class_3222 player,
            double centerX, double centerY, double centerZ) {
        // Demo uses the same center-only layout as bezier and formation, so only mode 5 tells the
        // receiver it apart.
        ServerPlayNetworking.send(player, new MindFlayerVideoPayload(
                MODE_DEMO, centerX, centerY, centerZ, 0, 0, 0, 0, 0));
    }
}
