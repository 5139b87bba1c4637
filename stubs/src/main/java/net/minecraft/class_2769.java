// Stand-in for Minecraft 1.21.1's state.property.Property (intermediary class_2769): a named block state property
// with its allowed values.
package net.minecraft;

import java.util.Collection;
import java.util.Optional;

/**
 * Unlike the game, equality here is identity, not same name and value type.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final Class<T> type;
    private final String name;

    protected class_2769(String name, Class<T> type) {
        this.type = type;
        this.name = name;
    }

    public String method_11899() {
        return name;
    }

    public Class<T> method_11902() {
        return type;
    }

    public abstract Collection<T> method_11898();

    public abstract String method_11901(T value);

    public abstract Optional<T> method_11900(String name);

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + type + ", values=" + method_11898() + "}";
    }
}
