// Part of the host launcher: Fabric Loader's part. It finds the mods by the fabric.mod.json files on the class path and
// the optional mods the user names (-Dmods=...), answers FabricLoader's questions from them, and names each mod's
// entrypoints.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class HostLoader implements FabricLoader {
    private static HostLoader instance;

    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private final EnvType environment;
    private final Path gameDir;

    private HostLoader(EnvType environment, Path gameDir) {
        this.environment = environment;
        this.gameDir = gameDir;
        try {
            Enumeration<URL> files = HostLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.put(mod.get("id").getAsString(), mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the mods' fabric.mod.json files", e);
        }
        // The optional mods the user installed (-Dmods=immersive_portals,modmenu,cloth-config), as in a mods folder.
        // A mod whose stand-in has parts of its own to start has its fabric.mod.json in host/mods/<id>.json.
        for (String id : System.getProperty("mods", "").split(",")) {
            if (!id.isBlank() && !mods.containsKey(id.trim())) {
                URL standIn = HostLoader.class.getClassLoader().getResource("host/mods/" + id.trim() + ".json");
                JsonObject mod = new JsonObject();
                if (standIn != null) {
                    try (Reader reader = new InputStreamReader(standIn.openStream(), StandardCharsets.UTF_8)) {
                        mod = JsonParser.parseReader(reader).getAsJsonObject();
                    } catch (IOException e) {
                        throw new UncheckedIOException("Could not read " + standIn, e);
                    }
                }
                mod.addProperty("id", id.trim());
                mod.addProperty("version", "stand-in");
                mods.put(id.trim(), mod);
            }
        }
    }

    /** Sets up the loader for a game run in the given folder, on the given side. */
    public static HostLoader init(EnvType environment, Path gameDir) {
        instance = new HostLoader(environment, gameDir);
        return instance;
    }

    public static HostLoader get() {
        if (instance == null) {
            throw new IllegalStateException("The host has not started the loader");
        }
        return instance;
    }

    /** The class names every mod lists under an entrypoint key, in the order the mods were found. */
    public List<String> entrypoints(String key) {
        List<String> classes = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            JsonArray list = entrypoints == null ? null : entrypoints.getAsJsonArray(key);
            if (list != null) {
                for (JsonElement entry : list) {
                    classes.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
                }
            }
        }
        return classes;
    }

    /** Creates each entrypoint class named under the key, as the given type. */
    public <T> List<T> createEntrypoints(String key, Class<T> type) {
        List<T> instances = new ArrayList<>();
        for (String className : entrypoints(key)) {
            try {
                instances.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create entrypoint " + className + " (" + key + ")", e);
            }
        }
        return instances;
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        JsonObject mod = mods.get(id);
        if (mod == null) {
            return Optional.empty();
        }
        String version = mod.get("version").getAsString();
        ModMetadata metadata = new ModMetadata() {
            @Override
            public Version getVersion() {
                return () -> version;
            }
        };
        return Optional.of(() -> metadata);
    }

    @Override
    public EnvType getEnvironmentType() {
        return environment;
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
