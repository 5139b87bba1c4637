// Stand-in for Cloth Config's ConfigEntryBuilder: starts the builder of each kind of entry.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import net.minecraft.class_2561;

public interface ConfigEntryBuilder {
    BooleanToggleBuilder startBooleanToggle(class_2561 fieldNameKey, boolean value);

    DoubleFieldBuilder startDoubleField(class_2561 fieldNameKey, double value);

    IntFieldBuilder startIntField(class_2561 fieldNameKey, int value);
}
