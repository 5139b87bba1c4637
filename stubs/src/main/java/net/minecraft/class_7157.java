// Stand-in for Minecraft 1.21.1's command.CommandRegistryAccess (intermediary class_7157): the registries commands read.
package net.minecraft;

import java.util.Optional;

public interface class_7157 extends class_7225.class_7874 {
    static class_7157 method_46722(class_7225.class_7874 lookup) {
        return new class_7157() {
            @Override
            public <T> Optional<class_7225.class_7226<T>> method_46759(class_5321<? extends class_2378<? extends T>> registryRef) {
                return lookup.method_46759(registryRef);
            }
        };
    }
}
