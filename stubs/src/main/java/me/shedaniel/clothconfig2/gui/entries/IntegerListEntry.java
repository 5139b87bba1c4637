// Stand-in for Cloth Config's IntegerListEntry: a whole-number option typed in, with its bounds.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public class IntegerListEntry extends TextFieldListEntry<Integer> {
    private final int minimum;
    private final int maximum;

    public IntegerListEntry(class_2561 fieldName, int value, Integer defaultValue, int minimum, int maximum,
            Consumer<Integer> saveConsumer, class_2561[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    protected String stripAddText(String text) {
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c) || c == '-') {
                kept.append(c);
            }
        }
        return kept.toString();
    }

    @Override
    public Integer getValue() {
        try {
            return Integer.valueOf(textFieldWidget.method_1882());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Optional<class_2561> getError() {
        try {
            int value = Integer.parseInt(textFieldWidget.method_1882());
            if (value > maximum) {
                return Optional.of(class_2561.method_43469("text.cloth-config.error.too_large", maximum));
            }
            if (value < minimum) {
                return Optional.of(class_2561.method_43469("text.cloth-config.error.too_small", minimum));
            }
        } catch (NumberFormatException e) {
            return Optional.of(class_2561.method_43471("text.cloth-config.error.not_valid_number_int"));
        }
        return Optional.empty();
    }
}
