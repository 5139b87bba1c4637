/*
 * A server-to-client signal with no fields: the packet carries only its ID, so receiving it is the
 * whole message. registerServer adds ID and CODEC to Fabric's server-to-client play registry.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Packet to prompt player to sync or decline
 */
public record SyncPromptPayload() implements class_8710 {

    public static final class_8710.class_9154<SyncPromptPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "sync_prompt"));

    /**
     * Neither side of CODEC touches the buffer, so encode and decode stay symmetric at zero bytes.
     * decode returns a fresh empty record each time.
     */
    public static final class_9139<class_2540, SyncPromptPayload> CODEC = new class_9139<>() {
        @Override
        public SyncPromptPayload decode(class_2540 buf) {
            return new SyncPromptPayload();
        }

        @Override
        public void encode(class_2540 buf, SyncPromptPayload payload) {
            // No data needed
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register server side
     */
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered SyncPromptPayload S2C");
    }

}
