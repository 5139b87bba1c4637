// Stand-in for Cloth Config's DoubleListEntry: a number option typed in, with its bounds.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public class DoubleListEntry extends TextFieldListEntry<Double> {
    private final double minimum;
    private final double maximum;

    public DoubleListEntry(class_2561 fieldName, double value, Double defaultValue, double minimum, double maximum,
            Consumer<Double> saveConsumer, class_2561[] tooltip) {
        super(fieldName, value, defaultValue, saveConsumer, tooltip);
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    protected String stripAddText(String text) {
        StringBuilder kept = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c) || c == '-' || c == '.') {
                kept.append(c);
            }
        }
        return kept.toString();
    }

    @Override
    public Double getValue() {
        try {
            return Double.valueOf(textFieldWidget.method_1882());
        } catch (NumberFormatException e) {
            return 0.0D;
        }
    }

    @Override
    public Optional<class_2561> getError() {
        try {
            double value = Double.parseDouble(textFieldWidget.method_1882());
            if (value > maximum) {
                return Optional.of(class_2561.method_43469("text.cloth-config.error.too_large", maximum));
            }
            if (value < minimum) {
                return Optional.of(class_2561.method_43469("text.cloth-config.error.too_small", minimum));
            }
        } catch (NumberFormatException e) {
            return Optional.of(class_2561.method_43471("text.cloth-config.error.not_valid_number_double"));
        }
        return Optional.empty();
    }
}
