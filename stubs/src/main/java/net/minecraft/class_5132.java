// Stand-in for Minecraft 1.21.1's entity.attribute.DefaultAttributeContainer (intermediary class_5132): the base
// value of each attribute an entity type has.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Clamps the base value on storing, unlike the game, which keeps it as given and clamps only
 * computed values.
 */
public class class_5132 {
    private final Map<class_6880<class_1320>, Double> baseValues;

    private class_5132(Map<class_6880<class_1320>, Double> baseValues) {
        this.baseValues = Map.copyOf(baseValues);
    }

    public boolean method_27310(class_6880<class_1320> attribute) {
        return baseValues.containsKey(attribute);
    }

    public double method_26864(class_6880<class_1320> attribute) {
        Double value = baseValues.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.method_55840());
        }
        return value;
    }

    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> baseValues = new HashMap<>();

        public class_5132.class_5133 method_26867(class_6880<class_1320> attribute) {
            return method_26868(attribute, attribute.comp_349().method_6143());
        }

        public class_5132.class_5133 method_26868(class_6880<class_1320> attribute, double baseValue) {
            baseValues.put(attribute, attribute.comp_349().method_6165(baseValue));
            return this;
        }

        public class_5132 method_26866() {
            return new class_5132(baseValues);
        }
    }
}
