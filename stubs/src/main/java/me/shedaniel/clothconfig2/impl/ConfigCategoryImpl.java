// Stand-in for Cloth Config's ConfigCategoryImpl.
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry;
import net.minecraft.class_2561;

public class ConfigCategoryImpl implements ConfigCategory {
    private final class_2561 categoryKey;
    private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

    public ConfigCategoryImpl(class_2561 categoryKey) {
        this.categoryKey = categoryKey;
    }

    @Override
    public class_2561 getCategoryKey() {
        return categoryKey;
    }

    @Override
    public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
        entries.add(entry);
        return this;
    }

    /**
     * This stub returns a read-only view, while Cloth Config hands back its own list.
     */
    @Override
    public List<AbstractConfigListEntry<?>> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
