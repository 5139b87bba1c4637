// Stand-in for Cloth Config's IntFieldBuilder.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry;
import net.minecraft.class_2561;

public class IntFieldBuilder {
    private final class_2561 fieldNameKey;
    private final int value;
    private Integer defaultValue;
    private int minimum = Integer.MIN_VALUE;
    private int maximum = Integer.MAX_VALUE;
    private Consumer<Integer> saveConsumer;
    private class_2561[] tooltip;

    public IntFieldBuilder(class_2561 fieldNameKey, int value) {
        this.fieldNameKey = fieldNameKey;
        this.value = value;
    }

    public IntFieldBuilder setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IntFieldBuilder setMin(int minimum) {
        this.minimum = minimum;
        return this;
    }

    public IntFieldBuilder setMax(int maximum) {
        this.maximum = maximum;
        return this;
    }

    public IntFieldBuilder setSaveConsumer(Consumer<Integer> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public IntFieldBuilder setTooltip(class_2561... tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public IntegerListEntry build() {
        return new IntegerListEntry(fieldNameKey, value, defaultValue, minimum, maximum, saveConsumer, tooltip);
    }
}
