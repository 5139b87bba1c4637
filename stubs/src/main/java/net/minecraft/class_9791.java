// Stand-in for Minecraft 1.21.1's registry.entry.RegistryPair (intermediary class_9791): a registry entry known either
// directly or only by its key, resolved against the registries when asked.
package net.minecraft;

import java.util.Optional;

public record class_9791<T>(Optional<class_6880<T>> comp_2831, class_5321<T> comp_2832) {
    public class_9791(class_6880<T> entry) {
        this(Optional.of(entry), entry.method_40230().orElse(null));
    }

    public class_9791(class_5321<T> key) {
        this(Optional.empty(), key);
    }

    public Optional<class_6880<T>> method_60739(class_7225.class_7874 registries) {
        if (comp_2831.isPresent()) {
            return comp_2831;
        }
        class_5321<class_2378<T>> registryRef = comp_2832.method_58273();
        return registries.<T>method_46759(registryRef).flatMap(wrapper -> wrapper.method_46746(comp_2832)).map(entry -> entry);
    }
}
