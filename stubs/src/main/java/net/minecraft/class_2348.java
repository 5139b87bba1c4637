// Stand-in for Minecraft 1.21.1's registry.SimpleDefaultedRegistry (intermediary class_2348): a registry whose
// lookups of unknown ids or values answer with its default entry (air for blocks and items).
package net.minecraft;

public class class_2348<T> extends class_2370<T> implements class_7922<T> {
    private final class_2960 defaultId;

    public class_2348(String defaultId, class_5321<? extends class_2378<T>> key) {
        super(key);
        this.defaultId = class_2960.method_60654(defaultId);
    }

    @Override
    public class_2960 method_10221(T value) {
        class_2960 id = super.method_10221(value);
        return id != null ? id : defaultId;
    }

    @Override
    public T method_10223(class_2960 id) {
        T value = id != null ? super.method_10223(id) : null;
        return value != null ? value : super.method_10223(defaultId);
    }

    @Override
    public T method_29107(class_5321<T> key) {
        T value = key != null ? super.method_29107(key) : null;
        return value != null ? value : super.method_10223(defaultId);
    }

    @Override
    public int method_10249(T value) {
        int rawId = super.method_10249(value);
        return rawId != -1 ? rawId : super.method_10249(super.method_10223(defaultId));
    }

    @Override
    public T method_10200(int rawId) {
        T value = super.method_10200(rawId);
        return value != null ? value : super.method_10223(defaultId);
    }
}
