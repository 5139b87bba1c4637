// Stand-in for Minecraft 1.21.1's state.StateManager (intermediary class_2689): an owner's properties and every
// combination of their values as one state each, made once.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class class_2689<O, S extends class_2688<O, S>> {
    private final O owner;
    private final Map<String, class_2769<?>> properties;
    private final List<S> states;

    private class_2689(O owner, class_2689.class_2691<O, S> factory, Map<String, class_2769<?>> properties) {
        this.owner = owner;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
        List<Map<class_2769<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (class_2769<?> property : this.properties.values()) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> map = new LinkedHashMap<>(partial);
                    map.put(property, value);
                    next.add(map);
                }
            }
            combinations = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> byEntries = new HashMap<>();
        List<S> all = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> combination : combinations) {
            S state = factory.create(owner, combination);
            byEntries.put(combination, state);
            all.add(state);
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> shared = Collections.unmodifiableMap(byEntries);
        for (S state : all) {
            state.setSiblings(shared);
        }
        this.states = Collections.unmodifiableList(all);
    }

    public S method_11664() {
        return states.get(0);
    }

    public class_2769<?> method_11663(String name) {
        return properties.get(name);
    }

    @Override
    public String toString() {
        return "StateManager{owner=" + owner + ", properties=" + properties.keySet() + "}";
    }

    @FunctionalInterface
    public interface class_2691<O, S> {
        S create(O owner, Map<class_2769<?>, Comparable<?>> entries);
    }

    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /**
         * Only duplicate names are rejected here, while the game's builder also rejects names with
         * anything but lower-case letters, digits and underscores, and any property with fewer
         * than two values.
         */
        public class_2689.class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                if (properties.containsKey(property.method_11899())) {
                    throw new IllegalArgumentException("Duplicate property: " + property.method_11899());
                }
                properties.put(property.method_11899(), property);
            }
            return this;
        }

        /**
         * The default state getter is ignored here, while the game uses it to build the states'
         * codec.
         */
        public class_2689<O, S> method_11668(Function<O, S> defaultStateGetter, class_2689.class_2691<O, S> factory) {
            return new class_2689<>(owner, factory, properties);
        }
    }
}
