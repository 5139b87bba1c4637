// Stand-in for Cloth Config's BooleanListEntry: a yes/no option.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;

import net.minecraft.class_2561;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    private final boolean value;

    public BooleanListEntry(class_2561 fieldName, boolean value, Boolean defaultValue, Consumer<Boolean> saveConsumer, class_2561[] tooltip) {
        super(fieldName, defaultValue, saveConsumer, tooltip);
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }
}
