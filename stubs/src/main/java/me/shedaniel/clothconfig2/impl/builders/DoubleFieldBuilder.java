// Stand-in for Cloth Config's DoubleFieldBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.DoubleListEntry;
import net.minecraft.class_2561;

public class DoubleFieldBuilder {
    private final class_2561 fieldNameKey;
    private final double value;
    private Double defaultValue;
    private double minimum = -Double.MAX_VALUE;
    private double maximum = Double.MAX_VALUE;
    private Consumer<Double> saveConsumer;
    private class_2561[] tooltip;

    public DoubleFieldBuilder(class_2561 fieldNameKey, double value) {
        this.fieldNameKey = fieldNameKey;
        this.value = value;
    }

    public DoubleFieldBuilder setDefaultValue(double defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public DoubleFieldBuilder setMin(double minimum) {
        this.minimum = minimum;
        return this;
    }

    public DoubleFieldBuilder setMax(double maximum) {
        this.maximum = maximum;
        return this;
    }

    public DoubleFieldBuilder setSaveConsumer(Consumer<Double> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public DoubleFieldBuilder setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public DoubleListEntry build() {
        return new DoubleListEntry(fieldNameKey, value, defaultValue, minimum, maximum, saveConsumer, tooltip);
    }
}
