// Stand-in for Minecraft 1.21.1's util.math.intprovider.UniformIntProvider (intermediary class_6019): an int drawn
// uniformly from min..max.
package net.minecraft;

public class class_6019 extends class_6017 {
    private final int min;
    private final int max;

    private class_6019(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static class_6019 method_35017(int min, int max) {
        // This stub throws here when max is below min, whereas the game's factory accepts such a
        // range and only its codec rejects it.
        if (max < min) {
            throw new IllegalArgumentException("Max must be at least min, min_inclusive: " + min + ", max_inclusive: " + max);
        }
        return new class_6019(min, max);
    }

    @Override
    public int method_35008(class_5819 random) {
        return min + random.method_43048(max - min + 1);
    }

    @Override
    public String toString() {
        return "[" + min + "-" + max + "]";
    }
}
