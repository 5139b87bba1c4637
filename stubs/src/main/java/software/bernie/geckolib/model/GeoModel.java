// Stand-in for GeckoLib 4's GeoModel: the model, texture and animation files of an animatable, and its render type.
// The baked model (bones only; cubes are only drawing) is read from the .geo.json in the class path's assets, once
// per file, and a missing file is an error as in GeckoLib.
package software.bernie.geckolib.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<class_2960, BakedGeoModel> BAKED_MODELS = new ConcurrentHashMap<>();

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    public class_1921 getRenderType(T animatable, class_2960 texture) {
        return class_1921.method_23578(texture);
    }

    /**
     * The stub reads the .geo.json from the class path on first request and keeps it until the
     * program ends; GeckoLib instead fills its model cache when resources reload and fails on a
     * location that is not in it.
     */
    public BakedGeoModel getBakedModel(class_2960 location) {
        return BAKED_MODELS.computeIfAbsent(location, GeoModel::loadModel);
    }

    private static BakedGeoModel loadModel(class_2960 location) {
        String path = "assets/" + location.method_12836() + "/" + location.method_12832();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : GeoModel.class.getClassLoader()).getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException(location + ": Unable to find model");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject geometry = JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
                Map<String, GeoBone> bones = new HashMap<>();
                List<GeoBone> topLevel = new ArrayList<>();
                List<JsonObject> pending = new ArrayList<>();
                if (geometry.has("bones")) {
                    for (JsonElement bone : geometry.getAsJsonArray("bones")) {
                        pending.add(bone.getAsJsonObject());
                    }
                }
                // Bones may name a parent listed after them: place them as their parents appear.
                while (!pending.isEmpty()) {
                    boolean placed = false;
                    for (JsonObject bone : new ArrayList<>(pending)) {
                        String parentName = bone.has("parent") ? bone.get("parent").getAsString() : null;
                        GeoBone parent = parentName == null ? null : bones.get(parentName);
                        if (parentName != null && parent == null) {
                            continue;
                        }
                        // Only the bone's name and parent are kept; pivots, rotations and cubes,
                        // which GeckoLib's bones hold, are dropped.
                        GeoBone geoBone = new GeoBone(parent, bone.get("name").getAsString());
                        bones.put(geoBone.getName(), geoBone);
                        (parent == null ? topLevel : parent.getChildBones()).add(geoBone);
                        pending.remove(bone);
                        placed = true;
                    }
                    if (!placed) {
                        throw new IllegalStateException(location + ": bone " + pending.get(0).get("name") + " has a parent that is not in the model");
                    }
                }
                return new BakedGeoModel(topLevel);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(location + ": Unable to read model", e);
        }
    }
}
