// Stand-in for Minecraft 1.21.1's client.render.DimensionEffects (intermediary class_5294): how a dimension's sky,
// clouds and fog look, by the effects id of its dimension type (Fabric's registry adds the mods' own).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_5294 {
    public static final Map<class_2960, class_5294> field_24609 = new HashMap<>();
    private static final class_2960 OVERWORLD_ID = class_2960.method_60656("overworld");

    static {
        // Only the overworld entry is put here. The game's map also holds the nether and end
        // effects, so in this stub those ids fall back to the overworld effects.
        field_24609.put(OVERWORLD_ID, new class_5294.class_5297());
    }

    private final float cloudsHeight;
    private final boolean alternateSkyColor;
    private final class_5294.class_5401 skyType;
    private final boolean brightenLighting;
    private final boolean darkened;

    public class_5294(float cloudsHeight, boolean alternateSkyColor, class_5294.class_5401 skyType, boolean brightenLighting, boolean darkened) {
        this.cloudsHeight = cloudsHeight;
        this.alternateSkyColor = alternateSkyColor;
        this.skyType = skyType;
        this.brightenLighting = brightenLighting;
        this.darkened = darkened;
    }

    public static class_5294 method_29092(class_2874 dimensionType) {
        return field_24609.getOrDefault(dimensionType.comp_655(), field_24609.get(OVERWORLD_ID));
    }

    public abstract class_243 method_28112(class_243 color, float sunHeight);

    public abstract boolean method_28110(int camX, int camY);

    public class_5294.class_5401 method_28107() {
        return skyType;
    }

    public enum class_5401 {
        field_25639,
        field_25640,
        field_25641
    }

    public static class class_5297 extends class_5294 {
        public class_5297() {
            super(192.0F, true, class_5294.class_5401.field_25640, false, false);
        }

        @Override
        public class_243 method_28112(class_243 color, float sunHeight) {
            return new class_243(color.field_1352 * (sunHeight * 0.94F + 0.06F), color.field_1351 * (sunHeight * 0.94F + 0.06F),
                    color.field_1350 * (sunHeight * 0.91F + 0.09F));
        }

        @Override
        public boolean method_28110(int camX, int camY) {
            return false;
        }
    }
}
