// Part of the host launcher: reads the data packs on the class path (data/<namespace>/...) as the game loads them at
// server start: dimension types, biomes, dimensions and jukebox songs.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.minecraft.class_1299;
import net.minecraft.class_1959;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_3414;
import net.minecraft.class_6880;
import net.minecraft.class_9793;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_6792;
import net.minecraft.class_6795;
import net.minecraft.class_6796;
import net.minecraft.class_6797;
import net.minecraft.class_6799;
import net.minecraft.class_7923;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_4763;
import net.minecraft.class_5321;
import net.minecraft.class_5483;
import net.minecraft.class_5485;
import net.minecraft.class_6019;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

final class DataPack {
    private DataPack() {
    }

    /** Every data/<namespace>/<folder>/<name>.json on the class path, by id namespace:name, sorted. */
    static Map<class_2960, JsonObject> list(String folder) {
        Map<class_2960, JsonObject> result = new TreeMap<>();
        try {
            Enumeration<URL> roots = DataPack.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                            addEntry(result, entry.getName(), folder, () -> jar.getInputStream(entry));
                        }
                    }
                } else {
                    Path base = Path.of(root.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(base.resolve("data"))) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            addEntry(result, base.relativize(file).toString().replace('\\', '/'), folder, () -> Files.newInputStream(file));
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read the data packs", e);
        }
        return result;
    }

    private interface Opener {
        InputStream open() throws IOException;
    }

    private static void addEntry(Map<class_2960, JsonObject> result, String path, String folder, Opener opener) throws IOException {
        String[] parts = path.split("/", 3);
        if (parts.length < 3 || !parts[0].equals("data") || !parts[2].startsWith(folder + "/") || !parts[2].endsWith(".json")) {
            return;
        }
        // Files in subfolders are skipped, so an id with a slash in its name never appears here;
        // the game loads those nested files too.
        String name = parts[2].substring(folder.length() + 1, parts[2].length() - ".json".length());
        if (name.contains("/")) {
            return;
        }
        try (Reader reader = new InputStreamReader(opener.open(), StandardCharsets.UTF_8)) {
            result.put(class_2960.method_60655(parts[1], name), JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    static class_2874 dimensionType(JsonObject json) {
        // Only an object with min_inclusive and max_inclusive is read, and 0 to 7 is taken when
        // the key is absent; the game's codec requires the key and also accepts a plain integer or
        // other int providers.
        JsonObject lightTest = json.getAsJsonObject("monster_spawn_light_level");
        class_6019 monsterLight = lightTest == null ? class_6019.method_35017(0, 7)
            : class_6019.method_35017(lightTest.get("min_inclusive").getAsInt(), lightTest.get("max_inclusive").getAsInt());
        // A tag id is accepted with or without the leading #, while the game requires the # form.
        String infiniburn = json.get("infiniburn").getAsString();
        return new class_2874(
            json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty(),
            json.get("has_skylight").getAsBoolean(),
            json.get("has_ceiling").getAsBoolean(),
            json.get("ultrawarm").getAsBoolean(),
            json.get("natural").getAsBoolean(),
            json.get("coordinate_scale").getAsDouble(),
            json.get("bed_works").getAsBoolean(),
            json.get("respawn_anchor_works").getAsBoolean(),
            json.get("min_y").getAsInt(),
            json.get("height").getAsInt(),
            json.get("logical_height").getAsInt(),
            class_6862.method_40092(class_7924.field_41254, class_2960.method_60654(infiniburn.startsWith("#") ? infiniburn.substring(1) : infiniburn)),
            class_2960.method_60654(json.get("effects").getAsString()),
            json.get("ambient_light").getAsFloat(),
            new class_2874.class_7512(json.get("piglin_safe").getAsBoolean(), json.get("has_raids").getAsBoolean(),
                monsterLight, json.get("monster_spawn_block_light_limit").getAsInt()));
    }

    /** A configured feature: the registered feature of that type; the configs used here are all the default one. */
    static class_2975<?, ?> configuredFeature(JsonObject json) {
        class_3031<class_3111> feature = feature(class_2960.method_60654(json.get("type").getAsString()));
        return new class_2975<>(feature, class_3111.field_13603);
    }

    @SuppressWarnings("unchecked")
    private static class_3031<class_3111> feature(class_2960 id) {
        return (class_3031<class_3111>) class_7923.field_41144.method_10223(id);
    }

    /** A placed feature: its configured feature and the placement modifiers the data pack lists. */
    static class_6796 placedFeature(class_2960 id, JsonObject json, class_2378<class_2975<?, ?>> configured) {
        List<class_6797> modifiers = new ArrayList<>();
        for (com.google.gson.JsonElement element : json.getAsJsonArray("placement")) {
            JsonObject modifier = element.getAsJsonObject();
            // Only these three placement types are read, and height_range only with absolute
            // anchors; the game also accepts anchors such as above_bottom and below_top and many
            // more modifier types.
            switch (modifier.get("type").getAsString()) {
                case "minecraft:rarity_filter" -> modifiers.add(class_6799.method_39659(modifier.get("chance").getAsInt()));
                case "minecraft:height_range" -> {
                    JsonObject height = modifier.getAsJsonObject("height");
                    modifiers.add(class_6795.method_39634(height.getAsJsonObject("min_inclusive").get("absolute").getAsInt(),
                        height.getAsJsonObject("max_inclusive").get("absolute").getAsInt()));
                }
                case "minecraft:biome" -> modifiers.add(new class_6792(id));
                default -> throw new IllegalArgumentException("Unknown placement modifier " + modifier.get("type") + " in " + id);
            }
        }
        return new class_6796(configured.method_10223(class_2960.method_60654(json.get("feature").getAsString())), modifiers);
    }

    /** A jukebox song: its sound event (the registered one, else one by that id), description, length and comparator output. */
    static class_9793 jukeboxSong(JsonObject json) {
        // The sound event is read only as an id string, and the description only as a translate or
        // text object; the game also takes an inline sound event object and any text component
        // form.
        class_2960 soundId = class_2960.method_60654(json.get("sound_event").getAsString());
        class_3414 sound = class_7923.field_41172.method_10223(soundId);
        JsonObject description = json.getAsJsonObject("description");
        return new class_9793(
            sound != null ? class_7923.field_41172.method_47983(sound) : class_6880.method_40223(class_3414.method_47908(soundId)),
            description.has("translate") ? class_2561.method_43471(description.get("translate").getAsString())
                : class_2561.method_43470(description.get("text").getAsString()),
            json.get("length_in_seconds").getAsFloat(),
            json.get("comparator_output").getAsInt());
    }

    /** A biome: its weather, effects, features and spawners, with the spawns Fabric's BiomeModifications add to it. */
    static class_1959 biome(class_2960 id, JsonObject json) {
        JsonObject effects = json.getAsJsonObject("effects");
        class_4763.class_4764 effectsBuilder = new class_4763.class_4764()
            .method_24392(effects.get("fog_color").getAsInt())
            .method_24395(effects.get("water_color").getAsInt())
            .method_24397(effects.get("water_fog_color").getAsInt())
            .method_30820(effects.get("sky_color").getAsInt());
        if (effects.has("foliage_color")) {
            effectsBuilder.method_30821(effects.get("foliage_color").getAsInt());
        }
        if (effects.has("grass_color")) {
            effectsBuilder.method_30822(effects.get("grass_color").getAsInt());
        }
        // Only the feature lists are read; carvers, spawn costs, temperature_modifier and the
        // effects' grass colour modifier, particle, sounds and music in the JSON are ignored, all
        // of which the game's biome codec reads.
        class_5485.class_7868 generation = new class_5485.class_7868();
        com.google.gson.JsonArray steps = json.getAsJsonArray("features");
        for (int step = 0; steps != null && step < steps.size(); step++) {
            for (com.google.gson.JsonElement feature : steps.get(step).getAsJsonArray()) {
                generation.method_30992(step, class_2960.method_60654(feature.getAsString()));
            }
        }
        return new class_1959.class_1960()
            .method_48164(json.get("has_precipitation").getAsBoolean())
            .method_8747(json.get("temperature").getAsFloat())
            .method_8727(json.get("downfall").getAsFloat())
            .method_24379(effectsBuilder.method_24391())
            .method_30974(spawnSettings(id, json.getAsJsonObject("spawners")))
            .method_30973(generation.method_46671())
            .method_30972();
    }

    /** The biome's spawners, then the spawns Fabric's BiomeModifications add (in the game, once the biomes are loaded). */
    private static class_5483 spawnSettings(class_2960 id, JsonObject spawners) {
        class_5483.class_5496 settings = new class_5483.class_5496();
        if (spawners != null) {
            for (Map.Entry<String, com.google.gson.JsonElement> group : spawners.entrySet()) {
                for (com.google.gson.JsonElement element : group.getValue().getAsJsonArray()) {
                    JsonObject entry = element.getAsJsonObject();
                    settings.addSpawn(group.getKey(), class_2960.method_60654(entry.get("type").getAsString()), entry.get("weight").getAsInt(),
                        entry.get("minCount").getAsInt(), entry.get("maxCount").getAsInt());
                }
            }
        }
        Map<class_2960, JsonObject> dimensions = list("dimension");
        BiomeSelectionContext context = new BiomeSelectionContext() {
            @Override
            public class_5321<class_1959> getBiomeKey() {
                return class_5321.method_29179(class_7924.field_41236, id);
            }

            // The dimension's fixed biome source gives this biome (the host's superflat Overworld: plains).
            @Override
            public boolean canGenerateIn(class_5321<?> dimension) {
                JsonObject json = dimensions.get(dimension.method_29177());
                return json != null ? id.equals(fixedBiome(json.getAsJsonObject("generator")))
                    : dimension.method_29177().equals(class_2960.method_60656("overworld")) && id.equals(class_2960.method_60656("plains"));
            }
        };
        for (BiomeModifications.SpawnAddition spawn : BiomeModifications.spawnsFor(context)) {
            settings.addSpawn(spawn.spawnGroup().method_6133(), class_1299.method_5890(spawn.entityType()), spawn.weight(),
                spawn.minGroupSize(), spawn.maxGroupSize());
        }
        return settings.method_31007();
    }

    /** The biome of a generator's fixed biome source (plains when it names none, as the host's superflat Overworld). */
    static class_2960 fixedBiome(JsonObject generator) {
        JsonObject biomeSource = generator.getAsJsonObject("biome_source");
        return biomeSource != null && biomeSource.has("biome")
            ? class_2960.method_60654(biomeSource.get("biome").getAsString()) : class_2960.method_60656("plains");
    }
}
