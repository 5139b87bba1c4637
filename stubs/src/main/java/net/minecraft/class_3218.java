// Stand-in for Minecraft 1.21.1's server.world.ServerWorld (intermediary class_3218): a world of the server, with its
// save folder and persistent states, forced chunks, and the tick that runs its entities; it fires Fabric's world,
// chunk and entity events as the game does.
package net.minecraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class class_3218 extends class_1937 implements class_5281 {
    private final MinecraftServer server;
    private final long seed;
    private final class_26 persistentStateManager;
    private final class_3215 chunkManager;
    private final Set<Long> forcedChunks = new HashSet<>();
    private final List<class_2818> pendingChunkLoads = new ArrayList<>();
    private final Set<Long> decoratedChunks = new HashSet<>();
    private class_2338 spawnPos = new class_2338(0, 64, 0);
    private final java.util.Map<ScheduledTick, Long> scheduledTicks = new java.util.LinkedHashMap<>();

    private class_4966 generatedColumn;
    private final java.nio.file.Path regionDir;
    private final java.nio.file.Path entitiesDir;
    private final java.util.Map<java.nio.file.Path, class_2861> regionCache = new java.util.HashMap<>();
    private final java.util.Map<java.nio.file.Path, Long> regionModified = new java.util.HashMap<>();
    /** The chunks whose saved entities were read, and those whose entities the entity files hold, as last read or written. */
    private final Set<class_1923> entitiesRead = new HashSet<>();
    private final Set<class_1923> entityChunks = new HashSet<>();

    /**
     * The worker executor, properties, progress listener, debug flag, spawners, time flag and
     * random sequence state are ignored here, unlike Minecraft, whose world keeps and uses them.
     */
    public class_3218(MinecraftServer server, Executor workerExecutor, class_32.class_5143 session, class_5268 properties,
                      class_5321<class_1937> worldKey, class_5363 dimensionOptions, class_3949 worldGenerationProgressListener,
                      boolean debugWorld, long seed, List<?> spawners, boolean shouldTickTime, class_8565 randomSequencesState) {
        super(worldKey, dimensionOptions.comp_1012().comp_349(), biomeOf(dimensionOptions), false, seed);
        this.server = server;
        this.seed = seed;
        this.persistentStateManager = new class_26(session.method_27424(worldKey).resolve("data").toFile(), server.method_30611());
        this.chunkManager = new class_3215(this, dimensionOptions.comp_1013(), new class_7138());
        this.regionDir = session.method_27424(worldKey).resolve("region");
        this.entitiesDir = session.method_27424(worldKey).resolve("entities");
    }

    private static class_6880<class_1959> biomeOf(class_5363 dimensionOptions) {
        return dimensionOptions.comp_1013().field_12761.method_38109(0, 0, 0, null);
    }

    /** The flat world's layers come from this world's chunk generator (the same column everywhere). */
    @Override
    protected class_2680 layerState(int y) {
        if (generatedColumn == null) {
            generatedColumn = chunkManager.method_12129().method_26261(0, 0, this, chunkManager.method_41248());
        }
        return generatedColumn.method_32892(y);
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    @Override
    public class_3218 method_8410() {
        return this;
    }

    @Override
    public long method_8412() {
        return seed;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public class_26 method_17983() {
        return persistentStateManager;
    }

    public class_2338 method_43126() {
        // The spawn point is fixed at 0, 64, 0 and never changes here, unlike Minecraft, which
        // reads it from the world's properties.
        return spawnPos;
    }

    // ---- chunks ----

    /** A chunk saved in this world's region files is read back; any other is generated. */
    @Override
    protected class_2818 createChunk(int chunkX, int chunkZ) {
        try {
            class_2861 region = region(regionDir, chunkX >> 5, chunkZ >> 5);
            class_2487 saved = region == null ? null : region.read(new class_1923(chunkX, chunkZ));
            if (saved != null) {
                class_2818 generated = super.createChunk(chunkX, chunkZ);
                class_2826[] sections = class_2852.readSections(saved, this);
                for (int i = 0; i < sections.length; i++) {
                    if (sections[i] == null) {
                        sections[i] = generated.method_38259(i);
                    }
                }
                return new class_2818(this, new class_1923(chunkX, chunkZ), sections);
            }
        } catch (java.io.IOException e) {
            System.err.println("Could not read chunk [" + chunkX + ", " + chunkZ + "] of " + method_27983().method_29177() + ": " + e);
        }
        class_2818 generated = super.createChunk(chunkX, chunkZ);
        generated.method_12008(true);
        return generated;
    }

    private class_2861 region(java.nio.file.Path dir, int regionX, int regionZ) throws java.io.IOException {
        java.nio.file.Path file = dir.resolve("r." + regionX + "." + regionZ + ".mca");
        if (!java.nio.file.Files.exists(file)) {
            return null;
        }
        long modified = java.nio.file.Files.getLastModifiedTime(file).toMillis() ^ java.nio.file.Files.size(file);
        if (!regionCache.containsKey(file) || regionModified.get(file) != modified) {
            regionCache.put(file, new class_2861(file));
            regionModified.put(file, modified);
        }
        return regionCache.get(file);
    }

    /** The entities the entity files hold for the chunk (an empty list for none). */
    private class_2499 savedEntities(class_1923 pos) {
        try {
            class_2861 region = region(entitiesDir, pos.field_9181 >> 5, pos.field_9180 >> 5);
            class_2487 saved = region == null ? null : region.read(pos);
            return saved == null ? new class_2499() : saved.method_10554("Entities", 10);
        } catch (java.io.IOException e) {
            System.err.println("Could not read the entities of chunk " + pos + " of " + method_27983().method_29177() + ": " + e);
            return new class_2499();
        }
    }

    /**
     * The chunk's saved entities join the world, once: when the chunk loads, or when an entity is added there first,
     * as the game's entity manager does (those of a type that no installed mod has are left out).
     */
    private void loadEntities(class_1923 pos) {
        if (!entitiesRead.add(pos)) {
            return;
        }
        class_2499 entities = savedEntities(pos);
        if (!entities.isEmpty()) {
            entityChunks.add(pos);
        }
        for (int i = 0; i < entities.size(); i++) {
            class_1299.method_5892(entities.method_10602(i), this).ifPresent(entity -> {
                if (!entitiesByUuid.containsKey(entity.method_5667())) {
                    method_8649(entity);
                }
            });
        }
    }

    @Override
    protected void onChunkLoaded(class_2818 chunk) {
        chunkManager.field_17254.onChunkLoaded(chunk);
        pendingChunkLoads.add(chunk);
        loadEntities(chunk.method_12004());
        if (!decorating) {
            decorateAround(chunk.method_12004());
        }
    }

    /**
     * As in the game, a chunk gets its biome's features once the eight chunks around it are loaded; features write
     * only into loaded chunks.
     */
    private void decorateAround(class_1923 center) {
        for (int x = center.field_9181 - 1; x <= center.field_9181 + 1; x++) {
            for (int z = center.field_9180 - 1; z <= center.field_9180 + 1; z++) {
                if (method_8393(x, z) && !decoratedChunks.contains(class_1923.method_8331(x, z)) && neighboursLoaded(x, z)) {
                    decoratedChunks.add(class_1923.method_8331(x, z));
                    decorating = true;
                    try {
                        chunkManager.method_12129().method_12102(this, method_8497(x, z), new class_5138(this));
                    } finally {
                        decorating = false;
                    }
                }
            }
        }
    }

    private boolean neighboursLoaded(int chunkX, int chunkZ) {
        for (int x = chunkX - 1; x <= chunkX + 1; x++) {
            for (int z = chunkZ - 1; z <= chunkZ + 1; z++) {
                if (!method_8393(x, z)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Fires CHUNK_LOAD for the chunks loaded since the last call, in the order they were loaded. */
    public void firePendingChunkLoads() {
        while (!pendingChunkLoads.isEmpty()) {
            class_2818 chunk = pendingChunkLoads.remove(0);
            ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk);
        }
    }

    public boolean method_17988(int x, int z, boolean forced) {
        long key = class_1923.method_8331(x, z);
        // Forced chunks are kept only in this in-memory set, unlike Minecraft, which also records
        // them in the world's saved persistent chunk state.
        boolean changed = forced ? forcedChunks.add(key) : forcedChunks.remove(key);
        if (forced) {
            method_8497(x, z);
        }
        return changed;
    }

    // ---- entities and players ----

    @Override
    protected void onEntityAdded(class_1297 entity) {
        chunkManager.field_17254.method_18701(entity);
        if (entity instanceof class_3222 player) {
            chunkManager.field_17254.updateTrackers(player);
        }
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityRemoved(class_1297 entity) {
        chunkManager.field_17254.method_18716(entity);
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        boolean added = super.method_8649(entity);
        loadEntities(entity.method_31476());
        return added;
    }

    public class_1297 method_14190(UUID uuid) {
        return entitiesByUuid.get(uuid);
    }

    @Override
    public List<class_3222> method_18456() {
        return method_18766(player -> true);
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entitiesById.values()) {
            if (entity instanceof class_3222 player && predicate.test(player)) {
                players.add(player);
            }
        }
        return players;
    }

    /** Sends particles to the players close enough to see them; returns to how many it sent them. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double deltaX, double deltaY, double deltaZ, double speed) {
        // Nothing is sent: the particle, count, spread and speed are ignored, and only the players
        // within 32 blocks (squared distance under 1024) are counted, unlike Minecraft, which
        // sends each of them a particle packet.
        int sent = 0;
        for (class_3222 player : method_18456()) {
            if (player.method_5649(x, y, z) < 1024.0) {
                sent++;
            }
        }
        return sent;
    }

    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
        // The durations are ignored and only the two flags are kept, unlike Minecraft, which
        // stores the clear, rain and thunder times in the world's properties.
        this.raining = raining;
        this.thundering = thundering;
    }

    // ---- ticking and saving ----

    // ---- scheduled block ticks ----

    private record ScheduledTick(class_2338 pos, class_2248 block) {
    }

    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        scheduledTicks.putIfAbsent(new ScheduledTick(pos.method_10062(), block), time + delay);
    }

    /** Runs the block ticks that are due, for blocks still in place. */
    private void runBlockTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.entrySet().removeIf(entry -> entry.getValue() <= time && due.add(entry.getKey()));
        for (ScheduledTick tick : due) {
            class_2680 state = method_8320(tick.pos());
            if (state.method_27852(tick.block())) {
                tick.block().method_9588(state, this, tick.pos(), field_9229);
            }
        }
    }

    /** One game tick of this world: time, loaded chunks' events, block ticks, then every entity. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        ServerTickEvents.START_WORLD_TICK.invoker().onStartTick(this);
        time++;
        // The time of day always advances here, unlike Minecraft, where the doDaylightCycle game
        // rule can stop it.
        timeOfDay++;
        firePendingChunkLoads();
        runBlockTicks();
        chunkManager.method_12127(shouldKeepTicking, true);
        for (class_1297 entity : method_27909()) {
            if (!entity.method_31481() && entity.method_5854() == null) {
                entity.method_5773();
                tickPassengers(entity);
            }
        }
        ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(this);
    }

    /** As the game's tickPassenger: each passenger still riding ticks as riding, then its own passengers. */
    private void tickPassengers(class_1297 vehicle) {
        for (class_1297 passenger : new ArrayList<>(vehicle.method_5685())) {
            if (passenger.method_31481() || passenger.method_5854() != vehicle) {
                passenger.method_5848();
            } else {
                passenger.method_5842();
                tickPassengers(passenger);
            }
        }
    }

    /** Saves the chunks that changed into the region files, and the persistent states. */
    public void method_14176(class_3536 progressListener, boolean flush, boolean savingDisabled) {
        // The progress listener and flush are ignored, unlike Minecraft, which reports progress to
        // the listener and, with flush, waits for the chunk writes to finish.
        if (savingDisabled) {
            return;
        }
        java.util.Map<Long, List<class_2818>> byRegion = new java.util.HashMap<>();
        for (class_2818 chunk : chunks.values()) {
            if (chunk.method_12044()) {
                byRegion.computeIfAbsent(class_1923.method_8331(chunk.method_12004().field_9181 >> 5, chunk.method_12004().field_9180 >> 5),
                    k -> new ArrayList<>()).add(chunk);
            }
        }
        for (List<class_2818> regionChunks : byRegion.values()) {
            class_1923 first = regionChunks.get(0).method_12004();
            java.nio.file.Path file = regionDir.resolve("r." + (first.field_9181 >> 5) + "." + (first.field_9180 >> 5) + ".mca");
            try {
                class_2861 region = new class_2861(file);
                for (class_2818 chunk : regionChunks) {
                    region.write(chunk.method_12004(), class_2852.method_12410(this, chunk));
                    chunk.method_12008(false);
                }
                region.method_17914();
            } catch (java.io.IOException e) {
                System.err.println("Could not save chunks to " + file + ": " + e);
            }
        }
        saveEntities();
        persistentStateManager.method_125();
    }

    /**
     * Saves the entities (players aside) into the entity files, by the chunk they stand in, as the game does: each
     * chunk that holds entities or held them; for a chunk whose saved entities were never read, those are kept.
     */
    private void saveEntities() {
        java.util.Map<class_1923, class_2499> byChunk = new java.util.HashMap<>();
        for (class_1297 entity : entitiesById.values()) {
            class_2487 nbt = new class_2487();
            if (entity.method_5854() == null && entity.method_5662(nbt)) {
                byChunk.computeIfAbsent(entity.method_31476(), k -> new class_2499()).add(nbt);
            }
        }
        Set<class_1923> chunksToWrite = new HashSet<>(entityChunks);
        chunksToWrite.addAll(byChunk.keySet());
        java.util.Map<Long, List<class_1923>> byRegion = new java.util.HashMap<>();
        for (class_1923 chunk : chunksToWrite) {
            byRegion.computeIfAbsent(class_1923.method_8331(chunk.field_9181 >> 5, chunk.field_9180 >> 5), k -> new ArrayList<>()).add(chunk);
        }
        for (List<class_1923> regionChunks : byRegion.values()) {
            class_1923 first = regionChunks.get(0);
            java.nio.file.Path file = entitiesDir.resolve("r." + (first.field_9181 >> 5) + "." + (first.field_9180 >> 5) + ".mca");
            try {
                class_2861 region = new class_2861(file);
                for (class_1923 pos : regionChunks) {
                    class_2499 entities = byChunk.getOrDefault(pos, new class_2499());
                    if (!entitiesRead.contains(pos)) {
                        class_2499 saved = savedEntities(pos);
                        for (int i = 0; i < saved.size(); i++) {
                            if (!entitiesByUuid.containsKey(saved.method_10602(i).method_25926("UUID"))) {
                                entities.add(saved.method_10602(i));
                            }
                        }
                    }
                    class_2487 nbt = new class_2487();
                    nbt.method_10569("DataVersion", 3955);
                    nbt.method_10566("Position", new class_2495(new int[]{pos.field_9181, pos.field_9180}));
                    nbt.method_10566("Entities", entities);
                    region.write(pos, nbt);
                }
                region.method_17914();
            } catch (java.io.IOException e) {
                System.err.println("Could not save entities to " + file + ": " + e);
            }
        }
        entityChunks.clear();
        entityChunks.addAll(byChunk.keySet());
    }
}
