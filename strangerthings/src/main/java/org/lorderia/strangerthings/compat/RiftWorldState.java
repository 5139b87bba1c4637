/*
 * Keeps a list of rift records, each a dimension key, block position and creation tick, and moves
 * it to and from an NBT compound under a "Rifts" list. getOrCreate fetches the one shared instance
 * from the overworld's storage by STATE_NAME. TYPE uses the empty constructor for a new state and
 * fromNbt for a saved one. The register, unregister, cleanup and clear methods change the list and
 * call method_80 only when something actually changed. Readers get copies of the list, either in
 * insertion order or sorted by age.
 */
package org.lorderia.strangerthings.compat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Persistent world state for tracking rift portal locations.
 */
public class RiftWorldState extends class_18 {
    
    /**
     * getOrCreate stores and finds this state under this key, so changing it leaves earlier saved
     * rifts unreachable.
     */
    private static final String STATE_NAME = "strangerthings_rifts";
    
    public static final class_18.class_8645<RiftWorldState> TYPE = new class_18.class_8645<>(
            RiftWorldState::new,
            RiftWorldState::fromNbt,
            null  // DataFixType
    );
    
    /**
     * Kept in insertion order. registerRift allows one record per dimension and position, but
     * fromNbt adds loaded entries without that check.
     */
    private final List<RiftRecord> rifts = new ArrayList<>();
    
    /**
     * A record of a single rift portal for persistent storage.
     */
    public static class RiftRecord {
        public final class_5321<class_1937> worldKey;
        public final class_2338 pos;
        public final long creationTick;
        
        public RiftRecord(class_5321<class_1937> worldKey, class_2338 pos, long creationTick) {
            this.worldKey = worldKey;
            this.pos = pos;
            this.creationTick = creationTick;
        }
    }
    
    /**
     * Get or create the RiftWorldState from the server.
     * Stored in the overworld's persistent state.
     */
    public static RiftWorldState getOrCreate(MinecraftServer server) {
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        // The fallback state returned below is not attached to any world storage, so rifts
        // registered on it are not kept.
        if (overworld == null) {
            StrangerThingsMod.LOGGER.error("[RiftWorldState] Could not access overworld!");
            return new RiftWorldState();
        }
        
        return overworld.method_17983()
                .method_17924(TYPE, STATE_NAME);
    }
    
    /**
     * Create from NBT (deserialization/load).
     */
    public static RiftWorldState fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        RiftWorldState state = new RiftWorldState();
        
        class_2499 riftsList = nbt.method_10554("Rifts", 10); // 10 = NbtCompound type
        for (int i = 0; i < riftsList.size(); i++) {
            class_2487 riftNbt = riftsList.method_10602(i);
            
            String worldIdStr = riftNbt.method_10558("World");
            int x = riftNbt.method_10550("X");
            int y = riftNbt.method_10550("Y");
            int z = riftNbt.method_10550("Z");
            long creationTick = riftNbt.method_10537("CreationTick");
            
            // Parse world identifier
            class_2960 worldId = class_2960.method_12829(worldIdStr);
            
            // An entry whose World string does not parse as an identifier is dropped, along with
            // the coordinates and tick already read for it.
            if (worldId != null) {
                class_5321<class_1937> worldKey = class_5321.method_29179(class_7924.field_41223, worldId);
                class_2338 pos = new class_2338(x, y, z);
                state.rifts.add(new RiftRecord(worldKey, pos, creationTick));
            }
        }
        
        StrangerThingsMod.LOGGER.info("[RiftWorldState] Loaded {} rift records from NBT", state.rifts.size());
        return state;
    }
    
    /**
     * Write to NBT (serialization/save).
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        class_2499 riftsList = new class_2499();
        
        for (RiftRecord record : rifts) {
            class_2487 riftNbt = new class_2487();
            // The dimension is written as its identifier string, which fromNbt parses back into a
            // key.
            riftNbt.method_10582("World", record.worldKey.method_29177().toString());
            riftNbt.method_10569("X", record.pos.method_10263());
            riftNbt.method_10569("Y", record.pos.method_10264());
            riftNbt.method_10569("Z", record.pos.method_10260());
            riftNbt.method_10544("CreationTick", record.creationTick);
            riftsList.add(riftNbt);
        }
        
        nbt.method_10566("Rifts", riftsList);
        return nbt;
    }
    
    /**
     * Register a rift for persistent tracking.
     * Marks the state as dirty so it will be saved.
     */
    public void registerRift(class_5321<class_1937> worldKey, class_2338 pos, long creationTick) {
        // Avoid duplicates
        for (RiftRecord record : rifts) {
            // Only dimension and position are compared. Registering the same spot again with a new
            // tick keeps the old creationTick and does not call method_80.
            if (record.worldKey.equals(worldKey) && record.pos.equals(pos)) {
                return; // Already tracked
            }
        }
        
        rifts.add(new RiftRecord(worldKey, pos, creationTick));
        method_80(); // Schedule save
        
        StrangerThingsMod.LOGGER.debug("[RiftWorldState] Registered rift at {} in {} (total: {})", 
                pos, worldKey.method_29177(), rifts.size());
    }
    
    /**
     * Unregister a rift when it closes.
     */
    public void unregisterRift(class_5321<class_1937> worldKey, class_2338 pos) {
        // removeIf drops every matching record, including duplicates that came in from loaded
        // data.
        boolean removed = rifts.removeIf(r -> 
                r.worldKey.equals(worldKey) && r.pos.equals(pos));
        
        if (removed) {
            method_80();
            StrangerThingsMod.LOGGER.debug("[RiftWorldState] Unregistered rift at {} in {} (remaining: {})", 
                    pos, worldKey.method_29177(), rifts.size());
        }
    }
    
    /**
     * Get all tracked rifts.
     */
    public List<RiftRecord> getAllRifts() {
        // A copy, so callers can iterate while the state changes. The RiftRecord objects are
        // shared, but their fields are final.
        return new ArrayList<>(rifts);
    }
    
    /**
     * Get rifts sorted by age (oldest first).
     */
    public List<RiftRecord> getRiftsSortedByAge() {
        List<RiftRecord> sorted = new ArrayList<>(rifts);
        // Sorts by ascending creationTick; ticks 300, 100, 200 become 100, 200, 300. Equal ticks
        // keep their list order because List.sort is stable.
        sorted.sort((a, b) -> Long.compare(a.creationTick, b.creationTick));
        return sorted;
    }
    
    /**
     * Get the total number of tracked rifts.
     */
    public int getRiftCount() {
        return rifts.size();
    }
    
    /**
     * Remove rifts that are too old (stale entries).
     */
    public void cleanupStaleEntries(MinecraftServer server, long currentTick, long maxAgeTicks) {
        // The explicit iterator allows removal during the loop, where a for-each calling
        // rifts.remove would throw ConcurrentModificationException.
        Iterator<RiftRecord> iterator = rifts.iterator();
        int cleaned = 0;
        
        while (iterator.hasNext()) {
            RiftRecord record = iterator.next();
            long age = currentTick - record.creationTick;
            
            // The test is strictly greater than. With currentTick 10000 and maxAgeTicks 6000, a
            // rift created at 4000 (age 6000) stays and one created at 3999 (age 6001) goes. A
            // creationTick after currentTick gives a negative age and is kept.
            if (age > maxAgeTicks) {
                iterator.remove();
                cleaned++;
            }
        }
        
        if (cleaned > 0) {
            method_80();
            StrangerThingsMod.LOGGER.info("[RiftWorldState] Cleaned up {} stale rift records", cleaned);
        }
    }
    
    /**
     * Clear all rift records.
     */
    public void clear() {
        // The guard skips method_80 when the list is already empty, so clearing an empty state
        // does not mark it for saving.
        if (!rifts.isEmpty()) {
            rifts.clear();
            method_80();
        }
    }
}
