/*
 * Keeps a per-world set of block positions, each packed into a long, and saves it as one long
 * array under PlayerPlacedBlocks. get() fetches or creates the instance through the world's state
 * manager using TYPE and ID, and callers then query, add or remove positions.
 */
package org.lorderia.strangerthings.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class OverworldPlayerPlacedBlockState extends class_18 {
    private static final String ID = "strangerthings_overworld_player_placed_blocks";
    public static final class_18.class_8645<OverworldPlayerPlacedBlockState> TYPE =
            new class_18.class_8645<>(OverworldPlayerPlacedBlockState::new, OverworldPlayerPlacedBlockState::fromNbt, null);

    /**
     * Positions are held only as packed longs, so duplicates collapse and lookups compare long
     * values.
     */
    private final Set<Long> playerPlacedBlocks = new HashSet<>();

    public static OverworldPlayerPlacedBlockState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, ID);
    }

    public boolean isPlayerPlaced(class_2338 pos) {
        return playerPlacedBlocks.contains(pos.method_10063());
    }

    public void markPlaced(class_2338 pos) {
        // method_80 runs only when the set changed: marking one position twice calls it once, on
        // the first add.
        if (playerPlacedBlocks.add(pos.method_10063())) {
            method_80();
        }
    }

    public void unmarkPlaced(class_2338 pos) {
        if (playerPlacedBlocks.remove(pos.method_10063())) {
            method_80();
        }
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        // The array order follows HashSet iteration, so it can differ between saves, and loading
        // ignores order anyway.
        long[] values = new long[playerPlacedBlocks.size()];
        int i = 0;
        for (long value : playerPlacedBlocks) {
            values[i++] = value;
        }

        nbt.method_10564("PlayerPlacedBlocks", values);
        return nbt;
    }

    public static OverworldPlayerPlacedBlockState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        // A missing or differently typed PlayerPlacedBlocks entry leaves the returned state empty
        // instead of failing.
        OverworldPlayerPlacedBlockState state = new OverworldPlayerPlacedBlockState();
        // 12 is the NBT long array tag type
        if (nbt.method_10573("PlayerPlacedBlocks", 12)) {
            for (long value : nbt.method_10565("PlayerPlacedBlocks")) {
                state.playerPlacedBlocks.add(value);
            }
        }

        return state;
    }
}
