package org.lorderia.strangerthings.util;

/**
 * Utilidades para efectos de color del Upside Down
 */
public final class ColorUtils {
    private ColorUtils() {}

    /**
     * Aplica un tinte oscuro y azulado al color dado
     * Este tinte oscurece el color y refuerza el canal azul
     *
     * @param color el color original (0xRRGGBB); el canal alpha se descarta
     * @return el color con tinte de Upside Down, sin canal alpha
     */
    public static int upsideDownTint(int color) {
        // Extraer componentes RGB
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;

        // Reducir el brillo significativamente para simular oscuridad
        r *= 0.25f;
        g *= 0.32f;
        b *= 0.78f;

        // Agregar un pequeño desplazamiento de color
        r = Math.min(1.0f, r + 0.012f);
        g = Math.min(1.0f, g + 0.018f);
        b = Math.min(1.0f, b + 0.110f);

        // Reconstruir el color
        int outR = (int)(r * 255);
        int outG = (int)(g * 255);
        int outB = (int)(b * 255);

        // El canal alpha no se conserva
        return (outR << 16) | (outG << 8) | outB;
    }
}
