package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_5294;

/**
 * Custom dimension effects for the Upside Down.
 * Dark, eerie atmosphere with no clouds.
 */
@Environment(EnvType.CLIENT)
public class UpsideDownDimensionEffects extends class_5294 {

    // Eerie dark blue fog tint
    private static final double BASE_R = 0.04;
    private static final double BASE_G = 0.06;
    private static final double BASE_B = 0.14;

    public UpsideDownDimensionEffects() {
        // Use NaN cloud level to disable vanilla clouds
        super(Float.NaN, true, class_5294.class_5401.field_25639, false, true);
    }

    @Override
    public class_243 method_28112(class_243 color, float sunHeight) {
        // Mute the sky color into a muted, eerie tone
        class_243 base = new class_243(BASE_R, BASE_G, BASE_B);
        double mix = 0.15; // Only 15% of sky color bleeds through
        // This is a linear blend, 0.15 × color + 0.85 × base. For example, a sky red of 1.0 gives
        // 0.15 + 0.034 = 0.184.
        return color.method_1021(mix).method_1019(base.method_1021(1 - mix));
    }

    @Override
    public boolean method_28110(int camX, int camY) {
        // Thick fog everywhere
        return true;
    }
}
