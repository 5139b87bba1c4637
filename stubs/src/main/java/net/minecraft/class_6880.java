// Stand-in for Minecraft 1.21.1's registry.entry.RegistryEntry (intermediary class_6880): a value, either bare
// (Direct) or held by a registry under a key (Reference) with the tags the registry gave it.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    T comp_349();

    Optional<class_5321<T>> method_40230();

    boolean method_40220(class_6862<T> tag);

    default String method_55840() {
        return method_40230().map(key -> key.method_29177().toString()).orElse("[unregistered]");
    }

    static <T> class_6880<T> method_40223(T value) {
        return new class_6881<>(value);
    }

    public static final class class_6881<T> implements class_6880<T> {
        private final T value;

        class_6881(T value) {
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.empty();
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            return false;
        }

        @Override
        public String toString() {
            return "Direct{" + value + "}";
        }
    }

    public static class class_6883<T> implements class_6880<T> {
        private final class_2370<T> owner;
        private final class_5321<T> key;
        private T value;

        class_6883(class_2370<T> owner, class_5321<T> key, T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public class_5321<T> method_40237() {
            return key;
        }

        @Override
        public T comp_349() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            }
            return value;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            // Asks the owning registry on each call, where the game's reference reads the tag set
            // bound to it.
            return owner.isInTag(tag, key.method_29177());
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
