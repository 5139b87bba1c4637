/*
 * Carries one particle-spawn request from the server to a single client: a particle id string, a
 * position, a count, a speed and three spread values. The server calls registerServer once so the
 * S2C type is registered with CODEC. After that, send builds the record from loose arguments and
 * hands it to ServerPlayNetworking for that player.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record VecnaParticlePayload(
        String particleId,
        double x, double y, double z,
        int count, double speed,
        double deltaX, double deltaY, double deltaZ
) implements class_8710 {

    public static final class_8710.class_9154<VecnaParticlePayload> ID =
            new class_8710.class_9154(class_2960.method_60655("strangerthings", "vecna_particle"));

    /**
     * decode must read the fields in exactly the order encode writes them: a string, three
     * doubles, an int, then four doubles. Reordering one side alone shifts every later field.
     */
    public static final class_9139<class_2540, VecnaParticlePayload> CODEC =
            new class_9139<>() {
                @Override
                public VecnaParticlePayload decode(class_2540 buf) {
                    return new VecnaParticlePayload(
                            buf.method_19772(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble(),
                            buf.readInt(), buf.readDouble(),
                            buf.readDouble(), buf.readDouble(), buf.readDouble()
                    );
                }

                @Override
                public void encode(class_2540 buf, VecnaParticlePayload p) {
                    buf.method_10814(p.particleId());
                    buf.method_52940(p.x());
                    buf.method_52940(p.y());
                    buf.method_52940(p.z());
                    buf.method_53002(p.count());
                    buf.method_52940(p.speed());
                    buf.method_52940(p.deltaX());
                    buf.method_52940(p.deltaY());
                    buf.method_52940(p.deltaZ());
                }
            };

    /**
     * Returns the same ID that registerServer registers, which ties this record type to CODEC.
     */
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    /**
     * The dx, dy and dz arguments land in deltaX, deltaY and deltaZ. Only the one given player
     * receives the packet, so reaching several players takes one call per player.
     */
    public static void send(class_3222 player, String particleId,
                            double x, double y, double z,
                            int count, double speed,
                            double dx, double dy, double dz) {
        var payload = new VecnaParticlePayload(particleId, x, y, z, count, speed, dx, dy, dz);
        ServerPlayNetworking.send(player, payload);
    }
}
