// Stand-in for Minecraft 1.21.1's registry.SimpleRegistry (intermediary class_2370): the registry that holds its
// entries by id, key, value and raw id in registration order, and the tags bound to its ids.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final List<class_6880.class_6883<T>> rawIdToEntry = new ArrayList<>();
    private final Map<class_2960, class_6880.class_6883<T>> idToEntry = new HashMap<>();
    private final Map<class_5321<T>, class_6880.class_6883<T>> keyToEntry = new HashMap<>();
    private final Map<T, class_6880.class_6883<T>> valueToEntry = new IdentityHashMap<>();
    private final Map<T, Integer> entryToRawId = new IdentityHashMap<>();
    private final Map<class_6862<T>, Set<class_2960>> tagMembers = new LinkedHashMap<>();
    private Runnable contentLoader;
    private Consumer<T> addListener;

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    // Run before every lookup so that the game's own entries (Blocks.X, Items.X ...) are there when asked for.
    void setContentLoader(Runnable loader) {
        this.contentLoader = loader;
    }

    // Told of every value added (the item registry tells BlockItems so that blocks know their item).
    void setAddListener(Consumer<T> listener) {
        this.addListener = listener;
    }

    private void ensureLoaded() {
        Runnable loader = contentLoader;
        if (loader != null) {
            loader.run();
        }
    }

    class_6880.class_6883<T> add(class_5321<T> entryKey, T value) {
        if (entryKey == null || value == null) {
            throw new NullPointerException("Registry entry key and value must not be null");
        }
        if (!"minecraft".equals(entryKey.method_29177().method_12836())) {
            // The game's own entries come first: a mod registering before anything looked them up loads them now.
            ensureLoaded();
        }
        // Adds are accepted at any time; the game's registry throws once frozen, and this stub has
        // no frozen state.
        if (idToEntry.containsKey(entryKey.method_29177())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (valueToEntry.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(this, entryKey, value);
        entryToRawId.put(value, rawIdToEntry.size());
        rawIdToEntry.add(entry);
        idToEntry.put(entryKey.method_29177(), entry);
        keyToEntry.put(entryKey, entry);
        valueToEntry.put(value, entry);
        if (addListener != null) {
            addListener.accept(value);
        }
        return entry;
    }

    /**
     * Tags here are sets of ids filled by this stub's own method; the game binds tags to registry
     * entries when tag data loads.
     */
    void addTagMembers(class_6862<T> tag, Collection<class_2960> ids) {
        tagMembers.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(ids);
    }

    boolean isInTag(class_6862<T> tag, class_2960 id) {
        ensureLoaded();
        Set<class_2960> members = tagMembers.get(tag);
        return members != null && members.contains(id);
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() {
        return key;
    }

    @Override
    public class_2960 method_10221(T value) {
        ensureLoaded();
        class_6880.class_6883<T> entry = valueToEntry.get(value);
        return entry != null ? entry.method_40237().method_29177() : null;
    }

    @Override
    public Optional<class_5321<T>> method_29113(T value) {
        ensureLoaded();
        class_6880.class_6883<T> entry = valueToEntry.get(value);
        return entry != null ? Optional.of(entry.method_40237()) : Optional.empty();
    }

    @Override
    public int method_10249(T value) {
        ensureLoaded();
        Integer rawId = entryToRawId.get(value);
        return rawId != null ? rawId : -1;
    }

    @Override
    public T method_10200(int rawId) {
        ensureLoaded();
        return rawId >= 0 && rawId < rawIdToEntry.size() ? rawIdToEntry.get(rawId).comp_349() : null;
    }

    @Override
    public T method_29107(class_5321<T> entryKey) {
        ensureLoaded();
        class_6880.class_6883<T> entry = keyToEntry.get(entryKey);
        return entry != null ? entry.comp_349() : null;
    }

    @Override
    public T method_10223(class_2960 id) {
        ensureLoaded();
        class_6880.class_6883<T> entry = idToEntry.get(id);
        return entry != null ? entry.comp_349() : null;
    }

    @Override
    public Optional<T> method_17966(class_2960 id) {
        ensureLoaded();
        class_6880.class_6883<T> entry = idToEntry.get(id);
        return entry != null ? Optional.of(entry.comp_349()) : Optional.empty();
    }

    @Override
    public boolean method_10250(class_2960 id) {
        ensureLoaded();
        return idToEntry.containsKey(id);
    }

    @Override
    public Optional<class_6880.class_6883<T>> method_40264(class_5321<T> entryKey) {
        ensureLoaded();
        return Optional.ofNullable(keyToEntry.get(entryKey));
    }

    @Override
    public class_6880<T> method_47983(T value) {
        ensureLoaded();
        class_6880.class_6883<T> entry = valueToEntry.get(value);
        return entry != null ? entry : class_6880.method_40223(value);
    }

    @Override
    public Stream<T> method_10220() {
        ensureLoaded();
        return rawIdToEntry.stream().map(class_6880.class_6883::comp_349).collect(Collectors.toList()).stream();
    }

    @Override
    public class_7225.class_7226<T> method_46771() {
        class_2370<T> registry = this;
        return new class_7225.class_7226<T>() {
            @Override
            public Optional<class_6880.class_6883<T>> method_46746(class_5321<T> entryKey) {
                return registry.method_40264(entryKey);
            }
        };
    }

    @Override
    public Iterator<T> iterator() {
        return method_10220().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
