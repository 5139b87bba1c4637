// Part of the host launcher: the Minecraft server's part. It makes the registries the data packs fill, the command
// tree (with the game's own commands, GameCommands), the Overworld and one world for each dimension of the data packs
// (saved under <run folder>/world), connects the operator player and ticks 20 times a second, firing Fabric's events
// where the game fires them.
package host;

import com.google.gson.JsonObject;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2088;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2370;
import net.minecraft.class_2378;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_2897;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_6796;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_32;
import net.minecraft.class_3754;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5455;
import net.minecraft.class_6880;
import net.minecraft.class_7157;
import net.minecraft.class_7924;
import net.minecraft.class_8565;
import net.minecraft.server.MinecraftServer;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

/**
 * Stands in for the Minecraft server. The constructor fills five registries from the data packs
 * and builds the command tree. start() makes the worlds on the calling thread and fires the
 * starting and started events. connectPlayer() then adds one operator player whose packets go to
 * the sink given to the constructor. tick() and call() run work on that same thread, and stop()
 * fires the stopping events, removes the player and saves each world.
 */
public class HostServer extends MinecraftServer {
    static final UUID PLAYER_UUID = UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(java.nio.charset.StandardCharsets.UTF_8));
    /**
     * A fixed seed for every world, where the game takes the seed from the level's settings or
     * picks one at random.
     */
    private static final long SEED = 1984L;
    /**
     * Chunks are loaded in a 5 by 5 square of chunks around a point, where the game loads them by
     * the view distance.
     */
    private static final int CHUNK_RADIUS = 2;

    private final class_32.class_5143 session;
    private final class_2370<class_2874> dimensionTypes = new class_2370<>(class_7924.field_41241);
    private final class_2370<class_1959> biomes = new class_2370<>(class_7924.field_41236);
    private final class_2370<class_2975<?, ?>> configuredFeatures = new class_2370<>(class_7924.field_41239);
    private final class_2370<class_6796> placedFeatures = new class_2370<>(class_7924.field_41245);
    private final class_2370<net.minecraft.class_9793> jukeboxSongs = new class_2370<>(class_7924.field_52176);
    private final Consumer<class_2596<?>> packetSink;
    private class_3222 player;
    private int deadTicks;

    HostServer(Path runDir, Consumer<class_2596<?>> packetSink) {
        this.packetSink = packetSink;
        this.worldDir = runDir.resolve("world");
        this.session = new class_32(runDir).method_27002("world");
        readDataPacks();
        this.registryManager = new class_5455.class_6891(List.of(dimensionTypes, biomes, configuredFeatures, placedFeatures, jukeboxSongs));
        this.playerManager = new class_3324(this);
        class_7157 commandAccess = class_7157.method_46722(new class_5455.class_6891(List.of(dimensionTypes, biomes, configuredFeatures, placedFeatures, jukeboxSongs, net.minecraft.class_7923.field_41177)));
        this.commandManager = new class_2170(class_2170.class_5364.field_25421, commandAccess);
        GameCommands.register(commandManager.method_9235(), commandAccess);
    }

    private void readDataPacks() {
        class_2378.method_39197(dimensionTypes, key(class_7924.field_41241, "minecraft:overworld"), overworldType());
        class_2378.method_39197(biomes, key(class_7924.field_41236, "minecraft:plains"), plainsBiome());
        DataPack.list("dimension_type").forEach((id, json) ->
            class_2378.method_39197(dimensionTypes, class_5321.method_29179(class_7924.field_41241, id), DataPack.dimensionType(json)));
        DataPack.list("worldgen/configured_feature").forEach((id, json) ->
            class_2378.method_39197(configuredFeatures, class_5321.method_29179(class_7924.field_41239, id), DataPack.configuredFeature(json)));
        DataPack.list("worldgen/placed_feature").forEach((id, json) ->
            class_2378.method_39197(placedFeatures, class_5321.method_29179(class_7924.field_41245, id), DataPack.placedFeature(id, json, configuredFeatures)));
        DataPack.list("jukebox_song").forEach((id, json) ->
            class_2378.method_39197(jukeboxSongs, class_5321.method_29179(class_7924.field_52176, id), DataPack.jukeboxSong(json)));
        DataPack.list("worldgen/biome").forEach((id, json) ->
            class_2378.method_39197(biomes, class_5321.method_29179(class_7924.field_41236, id), DataPack.biome(id, json)));
    }

    private static <T> class_5321<T> key(class_5321<? extends class_2378<T>> registry, String id) {
        return class_5321.method_29179(registry, class_2960.method_60654(id));
    }

    private static class_2874 overworldType() {
        JsonObject json = new JsonObject();
        json.addProperty("has_skylight", true);
        json.addProperty("has_ceiling", false);
        json.addProperty("ultrawarm", false);
        json.addProperty("natural", true);
        json.addProperty("coordinate_scale", 1.0);
        json.addProperty("bed_works", true);
        json.addProperty("respawn_anchor_works", false);
        json.addProperty("min_y", -64);
        json.addProperty("height", 384);
        json.addProperty("logical_height", 384);
        json.addProperty("infiniburn", "#minecraft:infiniburn_overworld");
        json.addProperty("effects", "minecraft:overworld");
        json.addProperty("ambient_light", 0.0);
        json.addProperty("piglin_safe", false);
        json.addProperty("has_raids", true);
        json.addProperty("monster_spawn_block_light_limit", 0);
        return DataPack.dimensionType(json);
    }

    private static class_1959 plainsBiome() {
        JsonObject effects = new JsonObject();
        effects.addProperty("fog_color", 12638463);
        effects.addProperty("water_color", 4159204);
        effects.addProperty("water_fog_color", 329011);
        effects.addProperty("sky_color", 7907327);
        JsonObject json = new JsonObject();
        json.addProperty("has_precipitation", true);
        json.addProperty("temperature", 0.8);
        json.addProperty("downfall", 0.4);
        json.add("effects", effects);
        return DataPack.biome(class_2960.method_60656("plains"), json);
    }

    /** The Overworld is superflat: bedrock at the bottom, stone, three dirt and grass at y 63. */
    private class_2794 overworldGenerator() {
        // Unlike the game's noise-generated Overworld, every chunk here has the same layers, one
        // list entry per block layer from min_y -64 up: bedrock at -64, stone from -63 to 59, dirt
        // from 60 to 62 and grass at 63.
        List<class_2680> layers = new ArrayList<>();
        layers.add(class_2246.field_9987.method_9564());
        for (int y = -63; y < 60; y++) {
            layers.add(class_2246.field_10340.method_9564());
        }
        for (int y = 60; y < 63; y++) {
            layers.add(class_2246.field_10566.method_9564());
        }
        layers.add(class_2246.field_10219.method_9564());
        return new class_2897(new class_2088(biomes.method_47983(biomes.method_10223(class_2960.method_60656("plains")))), layers);
    }

    private class_2794 generator(JsonObject json) {
        class_6880<class_1959> biome = biomes.method_47983(biomes.method_10223(DataPack.fixedBiome(json)));
        // Only a noise generator is built, with the dimension's one fixed biome. Any other
        // generator type gets the superflat Overworld layers, where the game builds the type the
        // dimension names.
        if (json.get("type").getAsString().equals("minecraft:noise")) {
            return new class_3754(new class_2088(biome), class_6880.method_40223(new class_5284(class_2246.field_10382.method_9564(), true)));
        }
        return overworldGenerator();
    }

    private class_5363 options(String typeId, class_2794 generator) {
        class_2874 type = dimensionTypes.method_10223(class_2960.method_60654(typeId));
        return new class_5363(dimensionTypes.method_47983(type), generator);
    }

    private void createWorld(class_5321<class_1937> key, class_5363 options) {
        class_3218 world = new class_3218(this, Runnable::run, session, null, key, options, null, false, SEED, List.of(), true, new class_8565(SEED));
        worlds.put(key, world);
        ServerWorldEvents.LOAD.invoker().onWorldLoad(this, world);
    }

    /** Starts the server: worlds, spawn chunks, then the started event. Runs on the calling thread, its server thread. */
    void start() {
        serverThread = Thread.currentThread();
        running = true;
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        createWorld(class_1937.field_25179, options("minecraft:overworld", overworldGenerator()));
        for (Map.Entry<class_2960, JsonObject> dimension : DataPack.list("dimension").entrySet()) {
            JsonObject json = dimension.getValue();
            createWorld(class_5321.method_29179(class_7924.field_41223, dimension.getKey()),
                options(json.get("type").getAsString(), generator(json.getAsJsonObject("generator"))));
        }
        loadChunksAround(method_30002(), method_30002().method_43126());
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    private static void loadChunksAround(class_3218 world, class_2338 center) {
        int cx = center.method_10263() >> 4;
        int cz = center.method_10260() >> 4;
        for (int x = cx - CHUNK_RADIUS; x <= cx + CHUNK_RADIUS; x++) {
            for (int z = cz - CHUNK_RADIUS; z <= cz + CHUNK_RADIUS; z++) {
                world.method_8497(x, z);
            }
        }
        world.firePendingChunkLoads();
    }

    /** Connects the operator player "Player" (level 4) at the Overworld's spawn point. */
    void connectPlayer() {
        class_3218 overworld = method_30002();
        class_2338 spawn = overworld.method_43126();
        player = new class_3222(this, overworld, PLAYER_UUID, "Player");
        playerManager.setOpLevel(PLAYER_UUID, 4);
        player.method_5808(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
        class_3244 handler = new class_3244(new class_2535(packetSink), player);
        playerManager.addPlayer(player);
        overworld.method_8649(player);
        loadChunksAround(overworld, spawn);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), this);
    }

    class_3222 player() {
        return player;
    }

    /** One game tick: the tasks handed in, the chunks around the player, then every world, between the server tick events. */
    void tick() {
        runTasks();
        if (player != null) {
            loadChunksAround(player.method_51469(), player.method_24515());
        }
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (class_3218 world : new ArrayList<>(worlds.values())) {
            world.method_18765(() -> true);
        }
        ticks++;
        if (ticks % 6000 == 0) {
            for (class_3218 world : worlds.values()) {
                world.method_14176(null, false, false);
            }
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        runTasks();
        respawnIfDead();
    }

    /** The player's client presses "Respawn" a second after the death screen shows. */
    private void respawnIfDead() {
        if (player == null || !player.method_29504()) {
            deadTicks = 0;
            return;
        }
        // The game respawns a player only when the client asks for it. Here the server does it by
        // itself after 20 dead ticks, one second at 20 ticks a second.
        if (++deadTicks >= 20) {
            deadTicks = 0;
            playerManager.method_14556(player, method_30002());
            method_43496(net.minecraft.class_2561.method_43470(player.method_5477().getString() + " respawned"));
        }
    }

    /** Runs a task on the server thread and waits for it. */
    <T> T call(java.util.function.Supplier<T> task) {
        if (Thread.currentThread() == serverThread) {
            return task.get();
        }
        CompletableFuture<T> result = new CompletableFuture<>();
        execute(() -> {
            try {
                result.complete(task.get());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Stops as the game does: stopping event, players leave, worlds and their states are saved, stopped event. */
    void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        if (player != null) {
            ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, this);
            playerManager.removePlayer(player);
            player.method_31472();
        }
        for (class_3218 world : worlds.values()) {
            world.method_14176(null, true, false);
        }
        running = false;
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }
}
