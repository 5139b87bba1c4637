/*
 * Records, per server world, which block positions were placed by players, keeping each one as a
 * packed long in a set that is saved and reloaded through the world's persistent state manager.
 * Callers get the instance with get, then query or update it; method_75 writes the set as one long
 * array and fromNbt rebuilds it.
 */
package org.lorderia.strangerthings.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_26;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * Persistent state to track blocks placed by players in the Upside Down dimension.
 * Uses a Set of BlockPos longs for efficient storage.
 */
public class UpsideDownPlayerPlacedBlockState extends class_18 {

    private static final String ID = "strangerthings_upside_down_player_placed_blocks";
    public static final class_18.class_8645<UpsideDownPlayerPlacedBlockState> TYPE =
        new class_18.class_8645<>(UpsideDownPlayerPlacedBlockState::new, UpsideDownPlayerPlacedBlockState::fromNbt, null);

    /**
     * Holds packed positions, so a lookup matches only the exact same block coordinates, and the
     * HashSet keeps each position once.
     */
    private final Set<Long> playerPlacedBlocks = new HashSet<>();

    /**
     * The state comes from the given world's own manager, so each world keeps a separate set under
     * the same ID.
     */
    public static UpsideDownPlayerPlacedBlockState get(class_3218 world) {
        class_26 manager = world.method_17983();
        return manager.method_17924(TYPE, ID);
    }

    public boolean isPlayerPlaced(class_2338 pos) {
        return playerPlacedBlocks.contains(pos.method_10063());
    }

    public void markPlaced(class_2338 pos) {
        // add returns false for a position already present, so re-marking a block does not call
        // method_80 again; unmarkPlaced uses remove the same way.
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
        long[] array = new long[playerPlacedBlocks.size()];
        int i = 0;
        // Array order follows HashSet iteration and carries no meaning, since fromNbt only
        // rebuilds membership.
        for (long pos : playerPlacedBlocks) {
            array[i++] = pos;
        }
        nbt.method_10564("PlayerPlacedBlocks", array);
        return nbt;
    }

    public static UpsideDownPlayerPlacedBlockState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        UpsideDownPlayerPlacedBlockState state = new UpsideDownPlayerPlacedBlockState();
        // 12 = long array tag type
        if (nbt.method_10573("PlayerPlacedBlocks", 12)) {
            long[] array = nbt.method_10565("PlayerPlacedBlocks");
            for (long pos : array) {
                state.playerPlacedBlocks.add(pos);
            }
        }
        return state;
    }
}
