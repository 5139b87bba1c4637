// Stand-in for Minecraft 1.21.1's world.World (intermediary class_1937): keeps its block states in chunks of a flat
// world (bedrock at the bottom, stone, dirt, grass at y 63, air above), its block entities, its entities, its
// time and weather.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Unlike the game's World, this one makes each chunk from fixed flat layers on its first read or
 * write, and keeps its chunks, entities, time and weather in plain maps and fields.
 */
public abstract class class_1937 implements class_1936, AutoCloseable {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public static final class_5321<class_1937> field_25180 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_nether"));
    public static final class_5321<class_1937> field_25181 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("the_end"));

    private static final int SEA_LEVEL = 63;

    private final class_5321<class_1937> registryKey;
    private final class_2874 dimensionType;
    private final int bottomY;
    private final int height;
    private final class_6880<class_1959> biome;
    public final class_5819 field_9229;
    public final boolean field_9236;
    protected final Map<Long, class_2818> chunks = new HashMap<>();
    protected final Map<Integer, class_1297> entitiesById = new LinkedHashMap<>();
    protected final Map<UUID, class_1297> entitiesByUuid = new HashMap<>();
    private final class_8109 damageSources = new class_8109();
    /** While true (a chunk being decorated), positions in chunks that are not loaded are neither read nor made. */
    protected boolean decorating;
    protected long time;
    protected long timeOfDay;
    protected boolean raining;
    protected boolean thundering;
    private int lightningTicksLeft;

    protected class_1937(class_5321<class_1937> registryKey, class_2874 dimensionType, class_6880<class_1959> biome, boolean isClient, long seed) {
        this.registryKey = registryKey;
        this.dimensionType = dimensionType;
        this.bottomY = dimensionType.comp_651();
        this.height = dimensionType.comp_652();
        this.biome = biome;
        this.field_9236 = isClient;
        // The random is seeded from the seed and the dimension's id, so runs repeat; the game's
        // world random is not seeded this way.
        this.field_9229 = class_5819.method_43049(seed ^ registryKey.method_29177().hashCode());
    }

    @Override
    public void close() {
    }

    // ---- identity ----

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    @Override
    public class_2874 method_8597() {
        return dimensionType;
    }

    @Override
    public boolean method_8608() {
        return field_9236;
    }

    @Override
    public int method_31607() {
        return bottomY;
    }

    @Override
    public int method_31605() {
        return height;
    }

    @Override
    public int method_8615() {
        // This is always 63 here, in every dimension, while in the game the sea level comes from
        // the world's generator.
        return SEA_LEVEL;
    }

    @Override
    public class_5819 method_8409() {
        return field_9229;
    }

    public class_8109 method_48963() {
        return damageSources;
    }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        // Every position gets the same biome, unlike the game, where the biome depends on the
        // position.
        return biome;
    }

    @Override
    public class_5455 method_30349() {
        // This is null when there is no server, where the game's World keeps its own registry
        // manager.
        return method_8503() == null ? null : method_8503().method_30611();
    }

    // ---- time and weather ----

    public long method_8510() {
        return time;
    }

    public long method_8532() {
        return timeOfDay;
    }

    public boolean method_8419() {
        return raining;
    }

    public void method_8509(int lightningTicksLeft) {
        this.lightningTicksLeft = lightningTicksLeft;
    }

    public int method_23789() {
        return lightningTicksLeft;
    }

    // ---- chunks and blocks ----

    /** Makes a new chunk of the flat world for this dimension's height. */
    protected class_2818 createChunk(int chunkX, int chunkZ) {
        class_2826[] sections = new class_2826[method_32890()];
        for (int i = 0; i < sections.length; i++) {
            int sectionBottom = method_31604(i) << 4;
            class_2680[] layers = new class_2680[16];
            for (int y = 0; y < 16; y++) {
                layers[y] = layerState(sectionBottom + y);
            }
            sections[i] = new class_2826(layers);
        }
        return new class_2818(this, new class_1923(chunkX, chunkZ), sections);
    }

    /** The state of the world's layer at this height, before anything was changed. */
    protected class_2680 layerState(int y) {
        if (y == bottomY) {
            return class_2246.field_9987.method_9564();
        }
        if (y < SEA_LEVEL - 3) {
            return class_2246.field_10340.method_9564();
        }
        if (y < SEA_LEVEL) {
            return class_2246.field_10566.method_9564();
        }
        return y == SEA_LEVEL ? class_2246.field_10219.method_9564() : class_2246.field_10124.method_9564();
    }

    /** Called when a chunk has been made and put into this world. */
    protected void onChunkLoaded(class_2818 chunk) {
    }

    @Override
    public class_2791 method_8402(int chunkX, int chunkZ, class_2806 leastStatus, boolean create) {
        class_2818 chunk = chunks.get(class_1923.method_8331(chunkX, chunkZ));
        if (chunk == null && create) {
            chunk = createChunk(chunkX, chunkZ);
            chunks.put(class_1923.method_8331(chunkX, chunkZ), chunk);
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    public class_2818 method_8497(int chunkX, int chunkZ) {
        return (class_2818) method_8402(chunkX, chunkZ, class_2806.field_12803, true);
    }

    public class_2818 method_8500(class_2338 pos) {
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        return chunks.containsKey(class_1923.method_8331(chunkX, chunkZ));
    }

    public boolean method_24794(class_2338 pos) {
        return !method_31606(pos) && Math.abs(pos.method_10263()) < 30000000 && Math.abs(pos.method_10260()) < 30000000;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (method_31606(pos)) {
            // A position out of the height range gives plain air here, while the game gives void
            // air.
            return class_2246.field_10124.method_9564();
        }
        if (decorating && !method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) {
            return layerState(pos.method_10264());
        }
        return method_8500(pos).method_8320(pos);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return method_31606(pos) ? null : method_8500(pos).method_8321(pos);
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /** Sets the block and keeps its block entity in step: a new one for a block that has one, none otherwise. */
    @Override
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
        // The flags and update depth are not used, so there are no neighbour or shape updates, no
        // lighting and no client sync, unlike the game.
        if (!method_24794(pos) || decorating && !method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) {
            return false;
        }
        class_2818 chunk = method_8500(pos);
        class_2338 immutable = pos.method_10062();
        class_2680 old = chunk.method_12010(immutable, state, false);
        if (old == null) {
            return false;
        }
        if (old.method_26204() != state.method_26204() || !state.method_31709()) {
            chunk.method_12041(immutable);
        }
        if (!field_9236 && old.method_26204() != state.method_26204()) {
            state.method_26204().method_9615(state, this, immutable, old, false);
        }
        if (state.method_31709() && chunk.method_8321(immutable) == null && state.method_26204() instanceof class_2343 provider) {
            class_2586 blockEntity = provider.method_10123(immutable, state);
            if (blockEntity != null) {
                blockEntity.method_31662(this);
                chunk.method_12007(blockEntity);
            }
        }
        return true;
    }

    @Override
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breakingEntity, int maxUpdateDepth) {
        class_2680 state = method_8320(pos);
        if (state.method_26215()) {
            return false;
        }
        if (drop) {
            class_2248.method_9511(state, this, pos, method_8321(pos), breakingEntity, class_1799.field_8037);
        }
        class_3610 fluid = state.method_26227();
        return method_30092(pos, fluid.method_15759(), 3, maxUpdateDepth);
    }

    @Override
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        Predicate<class_2680> stops = heightmap.method_16402();
        for (int y = method_31600() - 1; y >= bottomY; y--) {
            if (stops.test(method_8320(new class_2338(x, y, z)))) {
                return y + 1;
            }
        }
        return bottomY;
    }

    /**
     * An explosion at the position, as the server's world makes one: its destroyed blocks are worked out, then
     * destroyed (a TNT explosion destroys blocks, as the game rules have it by default).
     */
    public class_1927 method_8437(class_1297 entity, double x, double y, double z, float power, class_1937.class_7867 sourceType) {
        // The entity and source type are not used, and entities are neither hurt nor pushed,
        // unlike the game.
        class_1927 explosion = new class_1927(this, x, y, z, power);
        explosion.method_8348();
        explosion.method_8350(false);
        return explosion;
    }

    // ---- entities ----

    /** Adds the entity to this world's entities. */
    @Override
    public boolean method_8649(class_1297 entity) {
        if (entity.method_31481() || entitiesById.containsKey(entity.method_5628())) {
            return false;
        }
        entity.method_51502(this);
        entitiesById.put(entity.method_5628(), entity);
        entitiesByUuid.put(entity.method_5667(), entity);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(class_1297 entity) {
    }

    /** Takes a removed entity (or one that left for another world) out of this world. */
    public void removeEntity(class_1297 entity, class_1297.class_5529 reason) {
        if (entitiesById.remove(entity.method_5628()) != null) {
            entitiesByUuid.remove(entity.method_5667());
            onEntityRemoved(entity);
        }
    }

    protected void onEntityRemoved(class_1297 entity) {
    }

    public class_1297 method_8469(int id) {
        return entitiesById.get(id);
    }

    public Iterable<class_1297> method_27909() {
        return new ArrayList<>(entitiesById.values());
    }

    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : entitiesById.values()) {
            if (entity != except && entity.method_5829().method_994(box) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : entitiesById.values()) {
            T cast = filter.method_31796(entity);
            if (cast != null && entity.method_5829().method_994(box) && predicate.test(cast)) {
                result.add(cast);
            }
        }
        return result;
    }

    public void method_8421(class_1297 entity, byte status) {
    }

    // ---- sounds and particles: nothing to play or draw here ----

    @Override
    public void method_8396(class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_60511(class_1657 source, double x, double y, double z, class_6880<class_3414> sound, class_3419 category, float volume, float pitch) {
    }

    @Override
    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + registryKey.method_29177() + "]";
    }

    /** What set off an explosion: TNT is the one made here. */
    public enum class_7867 {
        field_40891
    }
}
