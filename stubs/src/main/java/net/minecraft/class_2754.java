// Stand-in for Minecraft 1.21.1's state.property.EnumProperty (intermediary class_2754): some constants of an enum,
// named as the game names them ("north", "bottom", "upper" ...).
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class class_2754<T extends Enum<T>> extends class_2769<T> {
    private static final String[] DIRECTION_NAMES = {"down", "up", "north", "south", "west", "east"};
    private static final String[] AXIS_NAMES = {"x", "y", "z"};

    private final List<T> values;

    protected class_2754(String name, Class<T> type, Collection<T> values) {
        super(name, type);
        if (values.isEmpty()) {
            throw new IllegalArgumentException("Trying to make empty EnumProperty '" + name + "'");
        }
        // Two values with the same name are let through here, where the game's EnumProperty
        // throws.
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
    }

    public static <T extends Enum<T>> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    @Override
    public Collection<T> method_11898() {
        return values;
    }

    @Override
    public String method_11901(T value) {
        return nameOf(value);
    }

    @Override
    public Optional<T> method_11900(String name) {
        for (T value : values) {
            if (nameOf(value).equals(name)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    static String nameOf(Enum<?> value) {
        if (value instanceof class_2350) {
            return DIRECTION_NAMES[value.ordinal()];
        }
        if (value instanceof class_2350.class_2351) {
            return AXIS_NAMES[value.ordinal()];
        }
        // Any other enum is named by its toString here, while the game names each value by its
        // StringIdentifiable asString.
        return value.toString();
    }
}
