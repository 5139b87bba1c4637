// Stand-in for Minecraft 1.21.1's world.biome.GrassColors (intermediary class_1933).
// The game reads its colormap from grass.png; here the same triangle is interpolated from the texture's three corners.
package net.minecraft;

public class class_1933 {
    private static final int HOT_WET = 0x47CD33;
    private static final int HOT_DRY = 0xBFB755;
    private static final int COLD = 0x80B497;

    public static int method_8377(double temperature, double downfall) {
        return colormapColor(temperature, downfall, HOT_WET, HOT_DRY, COLD);
    }

    // Looks a (temperature, downfall) pair up in a colormap triangle as the game indexes its 256x256 colormaps:
    // column (1 - temperature) * 255, row (1 - temperature * downfall) * 255. Also used for the foliage colormap.
    static int colormapColor(double temperature, double downfall, int hotWet, int hotDry, int cold) {
        double t = Math.max(0.0, Math.min(1.0, temperature));
        double humidity = Math.max(0.0, Math.min(1.0, downfall)) * t;
        int column = (int) ((1.0 - t) * 255.0);
        int row = (int) ((1.0 - humidity) * 255.0);
        double coldWeight = column / 255.0;
        double wetWeight = (255 - row) / 255.0;
        double dryWeight = (row - column) / 255.0;
        int red = channel(hotWet, hotDry, cold, 16, wetWeight, dryWeight, coldWeight);
        int green = channel(hotWet, hotDry, cold, 8, wetWeight, dryWeight, coldWeight);
        int blue = channel(hotWet, hotDry, cold, 0, wetWeight, dryWeight, coldWeight);
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    private static int channel(int hotWet, int hotDry, int cold, int shift, double wet, double dry, double coldWeight) {
        double value = (hotWet >> shift & 0xFF) * wet + (hotDry >> shift & 0xFF) * dry + (cold >> shift & 0xFF) * coldWeight;
        return Math.max(0, Math.min(255, (int) Math.round(value)));
    }
}
