// Stand-in for Cloth Config's ClothConfigScreen: the built config screen, holding its categories and entries, with the
// game's two buttons: "Cancel" goes back to the parent, "Save & Quit" saves every entry, runs the saving action and
// goes back (while an entry has an error it shows "Error Cannot Save" and does nothing).
package me.shedaniel.clothconfig2.gui;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.entries.AbstractConfigListEntry;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ClothConfigScreen extends class_437 {
    private final class_437 parent;
    private final Map<class_2561, List<AbstractConfigListEntry<?>>> categorizedEntries = new LinkedHashMap<>();
    private final Runnable savingRunnable;

    public ClothConfigScreen(class_437 parent, class_2561 title, List<ConfigCategory> categories, Runnable savingRunnable) {
        super(title);
        this.parent = parent;
        this.savingRunnable = savingRunnable;
        for (ConfigCategory category : categories) {
            categorizedEntries.put(category.getCategoryKey(), category.getEntries());
        }
    }

    public Map<class_2561, List<AbstractConfigListEntry<?>>> getCategorizedEntries() {
        return Collections.unmodifiableMap(categorizedEntries);
    }

    @Override
    protected void method_25426() {
        int buttonWidth = Math.min(200, (field_22789 - 50 - 12) / 3);
        method_37063(class_4185.method_46430(class_2561.method_43471("text.cloth-config.cancel_discard"), button -> method_25419())
                .method_46434(field_22789 / 2 - buttonWidth - 3, field_22790 - 26, buttonWidth, 20)
                .method_46431());
        method_37063(new class_4185(field_22789 / 2 + 3, field_22790 - 26, buttonWidth, 20, class_2561.method_43470(""), button -> saveAll(true)) {
            @Override
            public class_2561 method_25369() {
                return class_2561.method_43471(hasErrors() ? "text.cloth-config.error_cannot_save" : "text.cloth-config.save_and_done");
            }

            @Override
            public void method_25306() {
                if (!hasErrors()) {
                    super.method_25306();
                }
            }
        });
    }

    private boolean hasErrors() {
        for (List<AbstractConfigListEntry<?>> entries : categorizedEntries.values()) {
            for (AbstractConfigListEntry<?> entry : entries) {
                if (entry.getError().isPresent()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Goes back to the parent even when a saved entry requires a restart; Cloth Config opens its
     * restart screen in that case instead.
     */
    public void saveAll(boolean openOtherScreens) {
        for (List<AbstractConfigListEntry<?>> entries : categorizedEntries.values()) {
            for (AbstractConfigListEntry<?> entry : entries) {
                entry.save();
            }
        }
        savingRunnable.run();
        if (openOtherScreens && field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }

    /**
     * Goes straight back to the parent and drops unsaved edits; Cloth Config first asks for
     * confirmation when the screen was edited.
     */
    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
