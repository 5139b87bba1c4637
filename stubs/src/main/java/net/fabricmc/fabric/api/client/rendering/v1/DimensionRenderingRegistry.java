// Stand-in for Fabric API's DimensionRenderingRegistry: dimension effects by effects id (read by class_5294) and
// cloud renderers by world (used by the world renderer instead of the vanilla clouds).
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_5294;
import net.minecraft.class_5321;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class DimensionRenderingRegistry {
    private static final Map<class_5321<class_1937>, CloudRenderer> CLOUD_RENDERERS = new HashMap<>();

    private DimensionRenderingRegistry() {
    }

    public static void registerDimensionEffects(class_2960 key, class_5294 effects) {
        Objects.requireNonNull(key, "key may not be null");
        Objects.requireNonNull(effects, "effects may not be null");
        if (class_5294.field_24609.putIfAbsent(key, effects) != null) {
            throw new IllegalStateException("Dimension effects for " + key + " are already registered");
        }
    }

    public static void registerCloudRenderer(class_5321<class_1937> key, CloudRenderer renderer) {
        Objects.requireNonNull(key, "key may not be null");
        Objects.requireNonNull(renderer, "renderer may not be null");
        if (CLOUD_RENDERERS.putIfAbsent(key, renderer) != null) {
            throw new IllegalStateException("Cloud renderer for " + key.method_29177() + " is already registered");
        }
    }

    public static CloudRenderer getCloudRenderer(class_5321<class_1937> key) {
        return CLOUD_RENDERERS.get(key);
    }

    @FunctionalInterface
    public interface CloudRenderer {
        void render(WorldRenderContext context);
    }
}
