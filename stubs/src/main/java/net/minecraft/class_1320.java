// Stand-in for Minecraft 1.21.1's entity.attribute.EntityAttribute (intermediary class_1320): an attribute's
// translation key and default value, with the range its values are clamped to.
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;
    private final double minValue;
    private final double maxValue;

    public class_1320(String translationKey, double fallback, double minValue, double maxValue) {
        this.translationKey = translationKey;
        this.fallback = fallback;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public double method_6143() {
        return fallback;
    }

    public double method_6165(double value) {
        return Double.isNaN(value) ? minValue : class_3532.method_15350(value, minValue, maxValue);
    }

}
