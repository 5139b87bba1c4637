// Stand-in for Minecraft 1.21.1's client.render.TexturedRenderLayers (intermediary class_4722): the armour trims atlas
// and its layers.
package net.minecraft;

public class class_4722 {
    public static final class_2960 field_42071 = class_2960.method_60656("textures/atlas/armor_trims.png");

    public static class_1921 method_48480(boolean decal) {
        return decal ? class_1921.of("armor_decal_cutout_no_cull", field_42071) : class_1921.method_25448(field_42071);
    }
}
