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
 * Packet to trigger the upside-down scan animation on the client.
 */
public record UpsideDownScanPayload(
    int mode,           // Scan mode constant
    double centerX,     // Center X of the scan
    double centerY,     // Center Y of the scan
    double centerZ,     // Center Z of the scan
    int radius,         // Maximum scan radius in blocks
    int scanDurationTicks, // How long the scan takes (outward sweep)
    int transformDurationTicks // How long each block takes to transform
) implements class_8710 {

    // Scan modes
    public static final int MODE_STOP = 0;       // Stop current scan immediately
    /**
     * Mode values go on the wire as ints. The receiving side must use the same numbers.
     */
    public static final int MODE_START = 1;      // Start outward scan animation

    public static final class_8710.class_9154<UpsideDownScanPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "upside_down_scan"));

    /**
     * Layout is an int mode, three doubles for the center, then three ints for radius and the two
     * durations. Decode must read in exactly this order.
     */
    public static final class_9139<class_2540, UpsideDownScanPayload> CODEC = new class_9139<>() {
        @Override
        public UpsideDownScanPayload decode(class_2540 buf) {
            return new UpsideDownScanPayload(
                buf.readInt(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt()
            );
        }

        @Override
        public void encode(class_2540 buf, UpsideDownScanPayload payload) {
            buf.method_53002(payload.mode());
            buf.method_52940(payload.centerX());
            buf.method_52940(payload.centerY());
            buf.method_52940(payload.centerZ());
            buf.method_53002(payload.radius());
            buf.method_53002(payload.scanDurationTicks());
            buf.method_53002(payload.transformDurationTicks());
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
        StrangerThingsMod.LOGGER.info("Registered UpsideDownScanPayload S2C");
    }

    /**
     * Send a scan start packet to the player
     */
    public static void sendStart(class_3222 player, double x, double y, double z,
                                  int radius, int scanDuration, int transformDuration) {
        // Radius and durations are passed through unchecked. The durations are in ticks.
        ServerPlayNetworking.send(player, new UpsideDownScanPayload(
            MODE_START, x, y, z, radius, scanDuration, transformDuration
        ));
    }

    /**
     * Send a scan stop packet to stop any active animation
     */
    public static void sendStop(class_3222 player) {
        // Stop still writes all seven fields, as zeros, so the fixed layout decodes. Only the mode
        // carries meaning here.
        ServerPlayNetworking.send(player, new UpsideDownScanPayload(
            MODE_STOP, 0, 0, 0, 0, 0, 0
        ));
    }
}
