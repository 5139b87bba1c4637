// Stand-in for Cloth Config's IntegerListEntry: a whole-number option with its bounds.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public class IntegerListEntry extends AbstractConfigListEntry<Integer> {
    private final int value;
    private final int minimum;
    private final int maximum;

    public IntegerListEntry(class_2561 fieldName, int value, Integer defaultValue, int minimum, int maximum,
            Consumer<Integer> saveConsumer, class_2561[] tooltip) {
        super(fieldName, defaultValue, saveConsumer, tooltip);
        this.value = value;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    public Integer getValue() {
        return value;
    }

    @Override
    public Optional<class_2561> getError() {
        if (value < minimum) {
            return Optional.of(class_2561.method_43469("text.cloth-config.error.too_small", minimum));
        }
        if (value > maximum) {
            return Optional.of(class_2561.method_43469("text.cloth-config.error.too_large", maximum));
        }
        return Optional.empty();
    }
}
