// Stand-in for Minecraft 1.21.1's client.render.RenderLayer (intermediary class_1921): a named way of drawing, with the
// texture it draws with; the game's factories hand out one layer per name and texture.
package net.minecraft;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class class_1921 {
    private static final Map<String, class_1921> LAYERS = new ConcurrentHashMap<>();

    private final String name;
    private final Optional<class_2960> texture;

    private class_1921(String name, Optional<class_2960> texture) {
        this.name = name;
        this.texture = texture;
    }

    // The layer of this name (and texture, if any), made on first use.
    static class_1921 of(String name, class_2960 texture) {
        String key = texture == null ? name : name + "[" + texture + "]";
        return LAYERS.computeIfAbsent(key, k -> new class_1921(name, Optional.ofNullable(texture)));
    }

    public static class_1921 method_23581() {
        return of("cutout", null);
    }

    public static class_1921 method_23594() {
        return of("lines", null);
    }

    public static class_1921 method_23574() {
        return of("end_portal", null);
    }

    public static class_1921 method_27949() {
        return of("armor_entity_glint", null);
    }

    public static class_1921 method_23580(class_2960 texture) {
        return of("entity_translucent", Objects.requireNonNull(texture));
    }

    public static class_1921 method_23578(class_2960 texture) {
        return of("entity_cutout_no_cull", Objects.requireNonNull(texture));
    }

    public static class_1921 method_25448(class_2960 texture) {
        return of("armor_cutout_no_cull", Objects.requireNonNull(texture));
    }

    @Override
    public String toString() {
        return "RenderLayer[" + name + texture.map(t -> ":" + t).orElse("") + "]";
    }
}
