// Stand-in for Cloth Config's TextFieldListEntry: an option typed into a text field, which keeps only the characters
// the entry takes (stripAddText).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_364;

public abstract class TextFieldListEntry<T> extends AbstractConfigListEntry<T> {
    protected final class_342 textFieldWidget;

    protected TextFieldListEntry(class_2561 fieldName, T original, T defaultValue, Consumer<T> saveConsumer, class_2561[] tooltip) {
        super(fieldName, defaultValue, saveConsumer, tooltip);
        this.textFieldWidget = new class_342(class_310.method_1551().field_1772, 0, 0, 148, 18, class_2561.method_43470("")) {
            @Override
            public void method_1867(String text) {
                super.method_1867(stripAddText(text));
            }
        };
        textFieldWidget.method_1852(String.valueOf(original));
    }

    protected abstract String stripAddText(String text);

    /**
     * Only the text field is a child here; Cloth Config's entry also has a reset button that
     * restores the default value.
     */
    @Override
    public List<? extends class_364> method_25396() {
        return List.of(textFieldWidget);
    }
}
