// Stand-in for Minecraft 1.21.1's registry.RegistryBuilder (intermediary class_7877): collects bootstrap functions per
// registry and, when asked for a lookup, builds those registries by running them.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public class class_7877 {
    private final Map<class_5321<? extends class_2378<?>>, List<class_7882<?>>> bootstraps = new LinkedHashMap<>();

    public class_7877() {
    }

    // Adding the same registry twice runs both functions into one registry.
    public <T> class_7877 method_46777(class_5321<? extends class_2378<T>> registryRef, class_7877.class_7882<T> bootstrap) {
        bootstraps.computeIfAbsent(registryRef, k -> new ArrayList<>()).add(bootstrap);
        return this;
    }

    public class_7225.class_7874 method_46781(class_5455 base) {
        Map<class_5321<? extends class_2378<?>>, class_2370<?>> built = new LinkedHashMap<>();
        for (class_5321<? extends class_2378<?>> key : bootstraps.keySet()) {
            built.put(key, newRegistry(key));
        }
        class_7225.class_7874 lookup = new class_7225.class_7874() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Optional<class_7225.class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> registryRef) {
                class_2370<?> registry = built.get(registryRef);
                if (registry != null) {
                    return Optional.of(((class_2370<T>) registry).method_46771());
                }
                return base != null ? base.method_46759(registryRef) : Optional.empty();
            }
        };
        for (Map.Entry<class_5321<? extends class_2378<?>>, List<class_7882<?>>> entry : bootstraps.entrySet()) {
            for (class_7882<?> bootstrap : entry.getValue()) {
                runBootstrap(bootstrap, built.get(entry.getKey()), lookup);
            }
        }
        return lookup;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2370<?> newRegistry(class_5321<? extends class_2378<?>> key) {
        return new class_2370(key);
    }

    @SuppressWarnings("unchecked")
    private static <T> void runBootstrap(class_7882<?> bootstrap, class_2370<?> registry, class_7225.class_7874 lookup) {
        class_2370<T> target = (class_2370<T>) registry;
        ((class_7882<T>) bootstrap).method_46783(new class_7891<T>() {
            @Override
            public class_6880.class_6883<T> method_46838(class_5321<T> key, T value) {
                return class_2378.method_47984(target, key, value);
            }

            @Override
            public <S> class_7871<S> method_46799(class_5321<? extends class_2378<? extends S>> registryRef) {
                Optional<class_7225.class_7226<S>> wrapper = lookup.method_46759(registryRef);
                if (wrapper.isPresent()) {
                    return wrapper.get();
                }
                // A registry nobody built or loaded: a lookup that finds nothing.
                return new class_7225<S>() {
                    @Override
                    public Stream<class_6880.class_6883<S>> method_42017() {
                        return Stream.empty();
                    }

                    @Override
                    public Optional<class_6880.class_6883<S>> method_46746(class_5321<S> key) {
                        return Optional.empty();
                    }
                };
            }
        });
    }

    @FunctionalInterface
    public interface class_7882<T> {
        void method_46783(class_7891<T> registerable);
    }
}
