/*
 * Sends four boolean flags from the server to one client under the strangerthings:visual_disguise
 * ID. The flags form two enabled/update pairs, one for a filter and one for terrain.
 * registerServer registers the S2C type with CODEC and logs it, and send wraps the flags in a
 * record for a single player.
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

public record VisualDisguisePayload(boolean filterEnabled, boolean terrainEnabled, boolean updateFilter, boolean updateTerrain) implements class_8710 {
    public static final class_8710.class_9154<VisualDisguisePayload> ID = new class_8710.class_9154(
            class_2960.method_60655("strangerthings", "visual_disguise")
    );
    /**
     * Each boolean is written and read in the same fixed order: filterEnabled, terrainEnabled,
     * updateFilter, updateTerrain. Swapping any pair on one side only would silently exchange
     * their meanings.
     */
    public static final class_9139<class_2540, VisualDisguisePayload> CODEC = new class_9139<class_2540, VisualDisguisePayload>() {

        public VisualDisguisePayload decode(class_2540 buf) {
            return new VisualDisguisePayload(
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean()
            );
        }

        public void encode(class_2540 buf, VisualDisguisePayload payload) {
            buf.method_52964(payload.filterEnabled());
            buf.method_52964(payload.terrainEnabled());
            buf.method_52964(payload.updateFilter());
            buf.method_52964(payload.updateTerrain());
        }
    };

    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Must run before send is used, because Fabric only sends payload types that are registered
     * for the S2C direction.
     */
    public static void registerServer() {
        PayloadTypeRegistry.playS2C().register(ID, CODEC);
        StrangerThingsMod.LOGGER.info("Registered VisualDisguisePayload S2C");
    }

    /**
     * All four flags are sent every time. The record has no way to leave a value unset.
     */
    public static void send(class_3222 player, boolean filterEnabled, boolean terrainEnabled, boolean updateFilter, boolean updateTerrain) {
        VisualDisguisePayload payload = new VisualDisguisePayload(filterEnabled, terrainEnabled, updateFilter, updateTerrain);
        ServerPlayNetworking.send(player, payload);
    }
}
