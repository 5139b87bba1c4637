// Stand-in for Cloth Config's ConfigBuilderImpl: keeps what it is given and builds the screen that holds it.
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ConfigBuilderImpl implements ConfigBuilder {
    private class_437 parent;
    private class_2561 title = class_2561.method_43471("text.cloth-config.config");
    private final List<ConfigCategory> categories = new ArrayList<>();
    private Runnable savingRunnable = () -> { };

    @Override
    public ConfigBuilder setParentScreen(class_437 parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public ConfigBuilder setTitle(class_2561 title) {
        this.title = title;
        return this;
    }

    @Override
    public ConfigEntryBuilder entryBuilder() {
        return new ConfigEntryBuilderImpl();
    }

    /** The category with this key (the same text), made and added the first time. */
    @Override
    public ConfigCategory getOrCreateCategory(class_2561 categoryKey) {
        for (ConfigCategory category : categories) {
            // Categories match by plain string, so texts that read alike share one, unlike Cloth
            // Config, which keys categories by Text.
            if (category.getCategoryKey().getString().equals(categoryKey.getString())) {
                return category;
            }
        }
        ConfigCategory category = new ConfigCategoryImpl(categoryKey);
        categories.add(category);
        return category;
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    @Override
    public class_437 build() {
        if (categories.isEmpty()) {
            throw new NullPointerException("There cannot be no categories or fallback category!");
        }
        return new ClothConfigScreen(parent, title, categories, savingRunnable);
    }
}
