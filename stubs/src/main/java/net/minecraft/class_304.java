// Stand-in for Minecraft 1.21.1's client.option.KeyBinding (intermediary class_304): a named action bound to a key,
// with its held state and the presses not yet consumed. The statics are what the keyboard handler calls on a key event.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
    private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();
    private static final Map<class_3675.class_306, class_304> KEY_TO_BINDINGS = new HashMap<>();

    private final String translationKey;
    private final String category;
    // Protected in the game (Fabric's KeyBindingHelper reads it through an accessor).
    public class_3675.class_306 field_1655;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.field_1655 = type.method_1447(code);
        this.category = category;
        KEYS_BY_ID.put(translationKey, this);
        KEY_TO_BINDINGS.put(this.field_1655, this);
    }

    /** A key went down: one more press for the binding on it. */
    public static void method_1420(class_3675.class_306 key) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) {
            ++binding.timesPressed;
        }
    }

    /** A key went down or up: the binding on it is held or released. */
    public static void method_1416(class_3675.class_306 key, boolean pressed) {
        class_304 binding = KEY_TO_BINDINGS.get(key);
        if (binding != null) {
            binding.method_23481(pressed);
        }
    }

    public static void method_1426() {
        KEY_TO_BINDINGS.clear();
        for (class_304 binding : KEYS_BY_ID.values()) {
            KEY_TO_BINDINGS.put(binding.field_1655, binding);
        }
    }

    // Every binding made so far, in the order made (written to options.txt by class_315).
    static Collection<class_304> allBindings() {
        return Collections.unmodifiableCollection(KEYS_BY_ID.values());
    }

    public boolean method_1434() {
        return pressed;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        --timesPressed;
        return true;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public void method_1422(class_3675.class_306 boundKey) {
        this.field_1655 = boundKey;
    }

    public String method_1428() {
        return field_1655.method_1441();
    }

    public String method_1431() {
        return translationKey;
    }

    @Override
    public int compareTo(class_304 other) {
        int byCategory = category.compareTo(other.category);
        return byCategory != 0 ? byCategory : translationKey.compareTo(other.translationKey);
    }
}
