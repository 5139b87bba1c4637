/*
 * Stores, for each player UUID, a return position and a dimension id string in a map saved into
 * the overworld's persistent state. get fetches the shared instance, setReturnLocation and
 * clearReturnLocation change entries and call method_80 only on a real change, and method_75 and
 * fromNbt convert the map to and from a list of compound tags.
 */
package org.lorderia.strangerthings.world;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Persistent state to track where players should be returned to.
 * Stores a position and a dimension id per player.
 */
public class VoidReturnState extends class_18 {

    private static final String ID = "strangerthings_void_return_state";
    public static final class_18.class_8645<VoidReturnState> TYPE =
        new class_18.class_8645<>(VoidReturnState::new, VoidReturnState::fromNbt, null);

    // Map of Player UUID -> ReturnLocation
    private final Map<UUID, ReturnData> returnLocations = new HashMap<>();

    /**
     * Looked up through the overworld so the data is the same whichever dimension the caller is
     * dealing with.
     */
    public static VoidReturnState get(MinecraftServer server) {
        // We need a world to access the persistent state manager
        class_3218 world = server.method_3847(class_1937.field_25179);
        if (world == null) return new VoidReturnState(); // Fallback (won't persist properly)
        return world.method_17983().method_17924(TYPE, ID);
    }

    /**
     * Returns null when no location is recorded for the player.
     */
    public ReturnData getReturnLocation(UUID playerUuid) {
        return returnLocations.get(playerUuid);
    }

    public void setReturnLocation(UUID playerUuid, class_243 pos, String dimensionId) {
        ReturnData next = new ReturnData(pos, dimensionId);
        ReturnData previous = returnLocations.put(playerUuid, next);
        // ReturnData is a record, so equals compares position and dimension; a first entry
        // (previous null) always differs, while writing the same position and dimension again
        // leaves the state unchanged and skips method_80.
        if (!next.equals(previous)) {
            method_80();
        }
    }

    public void clearReturnLocation(UUID playerUuid) {
        if (returnLocations.remove(playerUuid) != null) {
            method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 list = new class_2499();
        // Each entry becomes one compound holding the UUID, the three coordinates as separate
        // doubles and the dimension string; fromNbt reads back exactly these keys.
        for (Map.Entry<UUID, ReturnData> entry : returnLocations.entrySet()) {
            class_2487 tag = new class_2487();
            tag.method_25927("PlayerUUID", entry.getKey());
            tag.method_10549("X", entry.getValue().position().field_1352);
            tag.method_10549("Y", entry.getValue().position().field_1351);
            tag.method_10549("Z", entry.getValue().position().field_1350);
            tag.method_10582("Dimension", entry.getValue().dimensionId());
            list.add(tag);
        }
        nbt.method_10566("ReturnLocations", list);
        return nbt;
    }

    public static VoidReturnState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        VoidReturnState state = new VoidReturnState();
        // 9 = list tag type, 10 = compound tag type
        if (nbt.method_10573("ReturnLocations", 9)) {
            class_2499 list = nbt.method_10554("ReturnLocations", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 tag = list.method_10602(i);
                UUID uuid = tag.method_25926("PlayerUUID");
                class_243 pos = new class_243(tag.method_10574("X"), tag.method_10574("Y"), tag.method_10574("Z"));
                String dimId = tag.method_10558("Dimension");
                // An entry whose UUID appeared earlier in the list replaces the earlier one.
                state.returnLocations.put(uuid, new ReturnData(pos, dimId));
            }
        }
        return state;
    }

    public record ReturnData(class_243 position, String dimensionId) {}
}
