// Stand-in for Minecraft 1.21.1's client.font.TextRenderer (intermediary class_327): text widths with the advances of
// the game's default font; drawing does nothing.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    public int method_1727(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
            } else {
                width += advance(c);
            }
        }
        return width;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** Draws nothing; returns the x after the text, as the game does (one more with a shadow). */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 vertexConsumers, class_327.class_6415 layerType, int backgroundColor, int light) {
        return (int) x + method_27525(text) + (shadow ? 1 : 0);
    }

    // Glyph advance in the default font (glyph width plus one pixel of spacing).
    private static int advance(char c) {
        return switch (c) {
            case '!', '\'', ',', '.', ':', ';', 'i', '|' -> 2;
            case '`', 'l' -> 3;
            case ' ', '"', '(', ')', '*', 'I', '[', ']', 't', '{', '}' -> 4;
            case '<', '>', 'f', 'k' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    public enum class_6415 {
        field_33993,
        field_33994,
        field_33995
    }
}
