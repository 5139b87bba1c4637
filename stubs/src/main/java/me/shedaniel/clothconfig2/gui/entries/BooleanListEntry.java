// Stand-in for Cloth Config's BooleanListEntry: a yes/no option, toggled by clicking its button.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_364;
import net.minecraft.class_4185;

public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    private final AtomicBoolean bool;
    private final class_4185 buttonWidget;

    public BooleanListEntry(class_2561 fieldName, boolean value, Boolean defaultValue, Consumer<Boolean> saveConsumer, class_2561[] tooltip) {
        super(fieldName, defaultValue, saveConsumer, tooltip);
        this.bool = new AtomicBoolean(value);
        this.buttonWidget = class_4185.method_46430(getYesNoText(value), widget -> {
            bool.set(!bool.get());
            widget.method_25355(getYesNoText(bool.get()));
        }).method_46434(0, 0, 150, 20).method_46431();
    }

    public class_2561 getYesNoText(boolean bool) {
        return class_2561.method_43471("text.cloth-config.boolean.value." + bool);
    }

    @Override
    public Boolean getValue() {
        return bool.get();
    }

    /**
     * Only the toggle button is a child here; Cloth Config's entry also has a reset button that
     * restores the default value.
     */
    @Override
    public List<? extends class_364> method_25396() {
        return List.of(buttonWidget);
    }
}
