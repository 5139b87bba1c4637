// Stand-in for Minecraft 1.21.1's client.gui.DrawContext (intermediary class_332): GUI drawing, which does nothing
// here; the text calls return the x after the text as the game's do.
package net.minecraft;

public class class_332 {
    private final class_4587 matrices = new class_4587();
    private final class_4597 vertexConsumers;

    public class_332(class_4597 vertexConsumers) {
        this.vertexConsumers = vertexConsumers;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25292(int x1, int x2, int y, int color) {
    }

    public void method_25301(int x, int y1, int y2, int color) {
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return x + textRenderer.method_1727(text) + 1;
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        // Odd widths land half a pixel left of the game's integer halving.
        textRenderer.method_30882(text, centerX - textRenderer.method_27525(text) / 2.0F, y, color, true,
                matrices.method_23760().method_23761(), vertexConsumers, class_327.class_6415.field_33993, 0, 0xF000F0);
    }
}
