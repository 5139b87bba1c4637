// Stand-in for Minecraft 1.21.1's registry.RegistryBuilder (intermediary class_7877): collects bootstrap functions per
// registry and, when asked for a lookup, builds those registries by running them.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_7877 {
    private final Map<class_5321<? extends class_2378<?>>, class_7882<?>> bootstraps = new LinkedHashMap<>();

    public class_7877() {
    }

    // A registry is added once: the game's lookup is keyed by registry and refuses a second one.
    public <T> class_7877 method_46777(class_5321<? extends class_2378<T>> registryRef, class_7877.class_7882<T> bootstrap) {
        if (bootstraps.putIfAbsent(registryRef, bootstrap) != null) {
            throw new IllegalStateException("Duplicate registry " + registryRef);
        }
        return this;
    }

    @FunctionalInterface
    public interface class_7882<T> {
        void method_46783(class_7891<T> registerable);
    }
}
