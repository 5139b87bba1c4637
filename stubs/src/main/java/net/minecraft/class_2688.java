// Stand-in for Minecraft 1.21.1's state.State (intermediary class_2688): an immutable set of property values of an
// owner (a block or a fluid). Every combination exists once (its state manager made them all), so `with` and
// `cycle` hand back those same instances.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class class_2688<O, S> {
    protected final O field_24739;
    private final Map<class_2769<?>, Comparable<?>> entries;
    private Map<Map<class_2769<?>, Comparable<?>>, S> siblings = Map.of();

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.field_24739 = owner;
        this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    // Called by the state manager once all states of the owner exist.
    void setSiblings(Map<Map<class_2769<?>, Comparable<?>>, S> siblings) {
        this.siblings = siblings;
    }

    public Map<class_2769<?>, Comparable<?>> method_11656() {
        return entries;
    }

    public boolean method_28498(class_2769<?> property) {
        return entries.containsKey(property);
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = entries.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + field_24739);
        }
        return property.method_11902().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        Comparable<?> current = entries.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + field_24739);
        }
        if (current.equals(value)) {
            return self();
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_24739
                    + ", it is not an allowed value");
        }
        Map<class_2769<?>, Comparable<?>> key = new LinkedHashMap<>(entries);
        key.put(property, value);
        S state = siblings.get(key);
        if (state == null) {
            // An allowed value with no sibling state gets this shorter message here; the game
            // reports any combination missing from its table as not an allowed value.
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + field_24739);
        }
        return state;
    }

    public <T extends Comparable<T>> S method_28493(class_2769<T> property) {
        T current = method_11654(property);
        Collection<T> values = property.method_11898();
        Iterator<T> it = values.iterator();
        while (it.hasNext()) {
            if (it.next().equals(current)) {
                T next = it.hasNext() ? it.next() : values.iterator().next();
                return method_11657(property, next);
            }
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(field_24739));
        if (!entries.isEmpty()) {
            List<String> parts = new ArrayList<>();
            for (Map.Entry<class_2769<?>, Comparable<?>> e : entries.entrySet()) {
                parts.add(e.getKey().method_11899() + "=" + nameOf(e.getKey(), e.getValue()));
            }
            sb.append('[').append(String.join(",", parts)).append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }
}
