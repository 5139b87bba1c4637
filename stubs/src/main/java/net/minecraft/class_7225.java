// Stand-in for Minecraft 1.21.1's registry.RegistryWrapper (intermediary class_7225): a read-only view of a registry's
// entries; WrapperLookup finds those views by registry key.
package net.minecraft;

import java.util.Optional;
import java.util.stream.Stream;

public interface class_7225<T> extends class_7871<T> {
    public interface class_7226<T> extends class_7225<T> {
    }

    public interface class_7874 {
        <T> Optional<class_7225.class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> registryRef);
    }
}
