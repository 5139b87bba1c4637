package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_5294;

/**
 * Client-side dimension effects for the Abyss.
 * Tints the fog toward warm gold/amber.
 */
@Environment(EnvType.CLIENT)
public class AbyssDimensionEffects extends class_5294 {

    // Warm gold/amber target color
    private static final double FOG_R = 0.75;
    private static final double FOG_G = 0.58;
    private static final double FOG_B = 0.16;

    public AbyssDimensionEffects() {
        super(192.0F, true, class_5294.class_5401.field_25640, false, false);
    }

    @Override
    public class_243 method_28112(class_243 color, float sunHeight) {
        // Keep 25% of the original color, the rest comes from warm gold
        class_243 gold = new class_243(FOG_R, FOG_G, FOG_B);
        double blend = 0.25;
        // A white input (1, 1, 1) comes out at about (0.81, 0.69, 0.37); black comes out at
        // exactly 0.75 times the gold.
        return color.method_1021(blend).method_1019(gold.method_1021(1 - blend));
    }

    @Override
    public boolean method_28110(int camX, int camY) {
        return false;
    }
}
