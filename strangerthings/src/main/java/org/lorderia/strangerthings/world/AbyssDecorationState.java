/*
 * Keeps, per world, the set of chunk positions that have been marked as prepared, each stored as a
 * long key. get fetches or creates the shared instance. markChunkPrepared records a chunk and
 * flags the state for saving. method_75 and fromNbt convert the set to and from a long array under
 * PreparedChunks.
 */
package org.lorderia.strangerthings.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

public class AbyssDecorationState extends class_18 {
    private static final String ID = "strangerthings_abyss_decoration";
    public static final class_18.class_8645<AbyssDecorationState> TYPE = new class_18.class_8645<>(
        AbyssDecorationState::new, AbyssDecorationState::fromNbt, null
    );
    private final Set<Long> preparedChunks = new HashSet<Long>();

    public static AbyssDecorationState get(class_3218 world) {
        return (AbyssDecorationState)world.method_17983().method_17924(TYPE, ID);
    }

    public boolean isChunkPrepared(class_1923 pos) {
        return this.preparedChunks.contains(pos.method_8324());
    }

    public void markChunkPrepared(class_1923 pos) {
        // Set.add returns false for a duplicate, so marking an already prepared chunk again does
        // not flag the state for saving a second time.
        if (this.preparedChunks.add(pos.method_8324())) {
            this.method_80();
        }
    }

    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        // The array follows HashSet iteration order, which is unspecified; fromNbt only rebuilds a
        // set, so the order never matters.
        long[] chunks = new long[this.preparedChunks.size()];
        int i = 0;
        for (long value : this.preparedChunks) {
            chunks[i++] = value;
        }
        nbt.method_10564("PreparedChunks", chunks);
        return nbt;
    }

    public static AbyssDecorationState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        AbyssDecorationState state = new AbyssDecorationState();
        // Type 12 requires the key to hold a long array; if it is absent or of another type, the
        // state loads with no prepared chunks.
        if (nbt.method_10573("PreparedChunks", 12)) {
            long[] chunks = nbt.method_10565("PreparedChunks");
            for (long value : chunks) {
                state.preparedChunks.add(value);
            }
        }
        return state;
    }
}
