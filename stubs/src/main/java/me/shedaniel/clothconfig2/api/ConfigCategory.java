// Stand-in for Cloth Config's ConfigCategory: one tab of a config screen and its entries, in order.
package me.shedaniel.clothconfig2.api;

import java.util.List;

import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry;
import net.minecraft.class_2561;

public interface ConfigCategory {
    class_2561 getCategoryKey();

    ConfigCategory addEntry(AbstractConfigListEntry<?> entry);

    List<AbstractConfigListEntry<?>> getEntries();
}
