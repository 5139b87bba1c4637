// Stand-in for Minecraft 1.21.1's client.color.world.BiomeColors (intermediary class_1163): the grass, foliage and
// water colours of the biome at a place, or the game's defaults where the view has no biomes.
package net.minecraft;

public class class_1163 {
    private static final int DEFAULT_FOLIAGE_COLOR = 0x48B518;
    private static final int DEFAULT_WATER_COLOR = 0x3F76E4;

    public static int method_4962(class_1920 world, class_2338 pos) {
        class_1959 biome = biomeAt(world, pos);
        return biome != null ? biome.method_8711(pos.method_10263(), pos.method_10260()) : class_1933.method_8377(0.5, 1.0);
    }

    public static int method_4966(class_1920 world, class_2338 pos) {
        class_1959 biome = biomeAt(world, pos);
        return biome != null ? biome.method_8698() : DEFAULT_FOLIAGE_COLOR;
    }

    public static int method_4961(class_1920 world, class_2338 pos) {
        class_1959 biome = biomeAt(world, pos);
        return biome != null ? biome.method_8687() : DEFAULT_WATER_COLOR;
    }

    // A chunk render region reads its world's biomes; a world its own.
    private static class_1959 biomeAt(class_1920 view, class_2338 pos) {
        if (view instanceof class_853 region) {
            view = region.field_4490;
        }
        return view instanceof class_1937 world ? world.method_23753(pos).comp_349() : null;
    }
}
