// Stand-in for Cloth Config's AbstractConfigListEntry: one option on a config screen, with its value, default, tooltip
// and save action; save() hands the value to the save consumer. Its children are the widgets the player edits it with.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_364;

public abstract class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private final T defaultValue;
    private final Consumer<T> saveConsumer;
    private final class_2561[] tooltip;

    protected AbstractConfigListEntry(class_2561 fieldName, T defaultValue, Consumer<T> saveConsumer, class_2561[] tooltip) {
        this.fieldName = fieldName;
        this.defaultValue = defaultValue;
        this.saveConsumer = saveConsumer;
        this.tooltip = tooltip;
    }

    public class_2561 getFieldName() {
        return fieldName;
    }

    public abstract T getValue();

    /** Why the value cannot be saved, if it cannot. */
    public Optional<class_2561> getError() {
        return Optional.empty();
    }

    public abstract List<? extends class_364> method_25396();

    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(getValue());
        }
    }
}
