// Stand-in for Minecraft 1.21.1's registry.Registry (intermediary class_2378): values by id, by key and by raw id,
// in registration order.
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public interface class_2378<T> extends Iterable<T> {
    class_5321<? extends class_2378<T>> method_30517();

    class_2960 method_10221(T value);

    Optional<class_5321<T>> method_29113(T value);

    int method_10249(T value);

    T method_10200(int rawId);

    T method_29107(class_5321<T> key);

    T method_10223(class_2960 id);

    Optional<T> method_17966(class_2960 id);

    boolean method_10250(class_2960 id);

    Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

    class_6880<T> method_47983(T value);

    Stream<T> method_10220();

    class_7225.class_7226<T> method_46771();

    static <T> T method_10230(class_2378<? super T> registry, class_2960 id, T value) {
        return registerById(registry, id, value);
    }

    private static <V, T extends V> T registerById(class_2378<V> registry, class_2960 id, T value) {
        return method_39197(registry, class_5321.method_29179(registry.method_30517(), id), value);
    }

    /**
     * Registers by casting to class_2370, where the game casts to its MutableRegistry interface
     * and also passes default registration info; method_47984 below does the same.
     */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        ((class_2370<V>) registry).add(key, value);
        return value;
    }

    @SuppressWarnings("unchecked")
    static <T> class_6880.class_6883<T> method_47984(class_2378<T> registry, class_5321<T> key, T value) {
        return ((class_2370<T>) registry).add(key, value);
    }

    static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) {
        return method_47984(registry, class_5321.method_29179(registry.method_30517(), id), value);
    }
}
