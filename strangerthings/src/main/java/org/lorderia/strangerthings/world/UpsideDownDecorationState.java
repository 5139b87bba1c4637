package org.lorderia.strangerthings.world;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/**
 * Persistent record of chunks that have already been prepared with the Upside Down
 * decoration, stored as packed chunk position longs.
 */
public class UpsideDownDecorationState extends class_18 {
    /**
     * get looks the state up under this key. Saved data stored under a different key would not be
     * found.
     */
    private static final String ID = "strangerthings_upside_down_decoration";

    /**
     * New worlds get an empty instance, and saved data is loaded through fromNbt.
     */
    public static final class_18.class_8645<UpsideDownDecorationState> TYPE = new class_18.class_8645<>(
            UpsideDownDecorationState::new,
            UpsideDownDecorationState::fromNbt,
            null
    );

    /**
     * Holds packed chunk keys. clearPreparedChunks expects keys in the same packed form.
     */
    private final Set<Long> preparedChunks = new HashSet<>();

    public static UpsideDownDecorationState get(class_3218 world) {
        return world.method_17983().method_17924(TYPE, ID);
    }

    /** Returns {@code true} if the given chunk has already been prepared. */
    public boolean isChunkPrepared(class_1923 pos) {
        return preparedChunks.contains(pos.method_8324());
    }

    /** Marks the given chunk as prepared and flags the state as dirty if it was new. */
    public void markChunkPrepared(class_1923 pos) {
        if (preparedChunks.add(pos.method_8324())) {
            // The state is flagged for saving only when the set actually changed.
            method_80();
        }
    }

    /** Removes the given chunk from the prepared set; returns whether it was present. */
    public boolean clearChunkPrepared(class_1923 pos) {
        boolean removed = preparedChunks.remove(pos.method_8324());
        if (removed) {
            method_80();
        }
        return removed;
    }

    /** Removes a batch of packed chunk keys from the prepared set; returns how many were removed. */
    public int clearPreparedChunks(Collection<Long> chunkKeys) {
        int removed = 0;
        for (Long chunkKey : chunkKeys) {
            // Null keys are ignored, and one save flag is raised for the whole batch.
            if (chunkKey != null && preparedChunks.remove(chunkKey.longValue())) {
                removed++;
            }
        }
        if (removed > 0) {
            method_80();
        }
        return removed;
    }

    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        // The set is written as one long array. Its order follows set iteration and carries no
        // meaning.
        long[] chunks = new long[preparedChunks.size()];
        int i = 0;
        for (long value : preparedChunks) {
            chunks[i++] = value;
        }
        nbt.method_10564("PreparedChunks", chunks);
        return nbt;
    }

    public static UpsideDownDecorationState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        UpsideDownDecorationState state = new UpsideDownDecorationState();
        // A missing or differently typed entry leaves the set empty.
        if (nbt.method_10573("PreparedChunks", 12)) {
            long[] chunks = nbt.method_10565("PreparedChunks");
            for (long value : chunks) {
                state.preparedChunks.add(value);
            }
        }
        return state;
    }
}
