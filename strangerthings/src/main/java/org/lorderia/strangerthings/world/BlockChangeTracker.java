package org.lorderia.strangerthings.world;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Per-server tracker of pending block changes, grouped by chunk.
 */
public class BlockChangeTracker {

    /**
     * Entries are dropped once a server is no longer strongly reachable. Neither this map nor the
     * tracker is synchronized.
     */
    private static final Map<MinecraftServer, BlockChangeTracker> INSTANCES = new WeakHashMap<>();
    private static final Logger LOGGER = StrangerThingsMod.LOGGER;

    /** Per-chunk map of pending block changes: {@code chunk -> {block position -> block state}} */
    private final Map<class_1923, Map<class_2338, class_2680>> changedBlocksByChunk = new HashMap<>();

    /** Chunks that have been marked as prepared */
    private final Set<class_1923> preparedChunks = new HashSet<>();

    public static BlockChangeTracker getServerState(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, s -> {
            StrangerThingsMod.LOGGER.debug("Creating block change tracker for server {}", s);
            return new BlockChangeTracker();
        });
    }

    /** Record {@code state} as the changed state at {@code pos}. */
    public void markBlockChanged(class_2338 pos, class_2680 state) {
        class_1923 chunkPos = new class_1923(pos);
        // A later change at the same position replaces the earlier state.
        changedBlocksByChunk.computeIfAbsent(chunkPos, cp -> new HashMap<>())
                .put(pos.method_10062(), state);
        LOGGER.debug("Recorded block change {} in chunk {}", state, chunkPos);
    }

    /**
     * Returns the current pending block changes for a chunk.
     */
    public Map<class_2338, class_2680> getChangedBlocks(class_1923 chunkPos) {
        // Returns the stored map, so writes through it change the pending set. The empty fallback
        // is immutable.
        return changedBlocksByChunk.getOrDefault(chunkPos, Map.of());
    }

    /** Returns all chunks that have pending block changes. */
    public Set<class_1923> getPendingChunks() {
        // Returns a copy, so callers can pop chunks while iterating.
        return new HashSet<>(changedBlocksByChunk.keySet());
    }

    /** Pop and return all pending block changes for a chunk. */
    public Map<class_2338, class_2680> popChangedBlocks(class_1923 chunkPos) {
        Map<class_2338, class_2680> removed = changedBlocksByChunk.remove(chunkPos);
        if (removed != null && !removed.isEmpty()) {
            LOGGER.info("[UpsideDown] Popping {} pending changes for chunk {}", removed.size(), chunkPos);
        }

        // Returns an immutable copy. Map.copyOf throws on a null state.
        return removed != null ? Map.copyOf(removed) : Map.of();
    }

    public boolean hasChanges(class_1923 pos) {
        return changedBlocksByChunk.containsKey(pos);
    }

    public boolean isChunkPrepared(class_1923 pos) {
        return preparedChunks.contains(pos);
    }

    /**
     * Flags are only ever added here. Popping changes does not clear them.
     */
    public void markChunkPrepared(class_1923 pos) {
        preparedChunks.add(pos);
    }
}
