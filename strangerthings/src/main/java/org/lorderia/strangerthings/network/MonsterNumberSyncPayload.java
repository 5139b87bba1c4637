/*
 * Declares a one-boolean server-to-client payload for the monster number enabled state, with its
 * identifier, codec and S2C registration; this file builds and sends no instances itself.
 */
package org.lorderia.strangerthings.network;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Network payload for syncing monster number state from server to clients.
 */
public record MonsterNumberSyncPayload(boolean enabled) implements class_8710 {
    public static final class_8710.class_9154<MonsterNumberSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("strangerthings", "monster_number_sync"));

    /**
     * The wire form is a single boolean; decode reads it with readBoolean, so encode must write
     * exactly one boolean.
     */
    public static final class_9139<class_2540, MonsterNumberSyncPayload> CODEC = new class_9139<>() {
        @Override
        public MonsterNumberSyncPayload decode(class_2540 buf) {
            return new MonsterNumberSyncPayload(buf.readBoolean());
        }

        @Override
        public void encode(class_2540 buf, MonsterNumberSyncPayload payload) {
            buf.method_52964(payload.enabled());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Register the server-side (sender) portion of this payload.
     * S2C = Server to Client
     */
    public static void registerServer() {
        // Must run before any instance is sent, so the networking layer has a codec for this
        // identifier.
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered MonsterNumberSyncPayload S2C");
    }

}
