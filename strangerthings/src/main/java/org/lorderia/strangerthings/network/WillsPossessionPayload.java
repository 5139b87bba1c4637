/*
 * Sends an entity id and a possessing flag from the server to one client under the
 * strangerthings:wills_possession ID. registerServer registers the S2C type with CODEC, and send
 * builds and sends the record in one step.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record WillsPossessionPayload(int entityId, boolean possessing) implements class_8710 {
    public static final class_8710.class_9154<WillsPossessionPayload> ID =
        new class_8710.class_9154(class_2960.method_60655("strangerthings", "wills_possession"));

    /**
     * The entity id is written as an int followed by the boolean. decode reads them in that same
     * order, so neither side can be reordered alone.
     */
    public static final class_9139<class_2540, WillsPossessionPayload> CODEC =
        new class_9139<class_2540, WillsPossessionPayload>() {
            @Override
            public WillsPossessionPayload decode(class_2540 buf) {
                return new WillsPossessionPayload(buf.readInt(), buf.readBoolean());
            }

            @Override
            public void encode(class_2540 buf, WillsPossessionPayload payload) {
                buf.method_53002(payload.entityId);
                buf.method_52964(payload.possessing);
            }
        };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
    }

    /**
     * entityId is sent as given with no check that such an entity exists. The receiving side gets
     * only the raw number.
     */
    public static void send(class_3222 player, int entityId, boolean possessing) {
        ServerPlayNetworking.send(player, new WillsPossessionPayload(entityId, possessing));
    }
}
