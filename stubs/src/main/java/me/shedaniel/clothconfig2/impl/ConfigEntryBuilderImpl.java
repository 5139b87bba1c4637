// Stand-in for Cloth Config's ConfigEntryBuilderImpl.
package me.shedaniel.clothconfig2.impl;

import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import net.minecraft.class_2561;

public class ConfigEntryBuilderImpl implements ConfigEntryBuilder {
    @Override
    public BooleanToggleBuilder startBooleanToggle(class_2561 fieldNameKey, boolean value) {
        return new BooleanToggleBuilder(fieldNameKey, value);
    }

    @Override
    public DoubleFieldBuilder startDoubleField(class_2561 fieldNameKey, double value) {
        return new DoubleFieldBuilder(fieldNameKey, value);
    }

    @Override
    public IntFieldBuilder startIntField(class_2561 fieldNameKey, int value) {
        return new IntFieldBuilder(fieldNameKey, value);
    }
}
