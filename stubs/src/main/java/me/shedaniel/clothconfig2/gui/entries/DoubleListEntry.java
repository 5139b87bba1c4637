// Stand-in for Cloth Config's DoubleListEntry: a number option with its bounds.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public class DoubleListEntry extends AbstractConfigListEntry<Double> {
    private final double value;
    private final double minimum;
    private final double maximum;

    public DoubleListEntry(class_2561 fieldName, double value, Double defaultValue, double minimum, double maximum,
            Consumer<Double> saveConsumer, class_2561[] tooltip) {
        super(fieldName, defaultValue, saveConsumer, tooltip);
        this.value = value;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    public Double getValue() {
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
