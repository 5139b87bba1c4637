// Stand-in for Minecraft 1.21.1's registry.DynamicRegistryManager (intermediary class_5455): the registries a world
// or server holds, found by registry key. ImmutableImpl holds a fixed list of them.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public interface class_5455 extends class_7225.class_7874 {
    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key);

    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_33310(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    @Override
    default <T> Optional<class_7225.class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> registryRef) {
        return this.<T>method_33310(registryRef).map(class_2378::method_46771);
    }

    public interface class_6890 extends class_5455 {
    }

    public static final class class_6891 implements class_6890 {
        private final Map<class_5321<? extends class_2378<?>>, class_2378<?>> registries = new LinkedHashMap<>();

        public class_6891(Collection<? extends class_2378<?>> registries) {
            for (class_2378<?> registry : registries) {
                // A later registry with the same key replaces an earlier one here, whereas the
                // game's ImmutableImpl fails on a duplicate key.
                this.registries.put(registry.method_30517(), registry);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
            return Optional.ofNullable((class_2378<E>) registries.get(key));
        }
    }
}
