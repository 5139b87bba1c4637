// Stand-in for Minecraft 1.21.1's world.gen.feature.DefaultBiomeFeatures (intermediary class_3864): adds the game's
// vanilla carvers, placed features and spawn entries (by id) to biome builders.
package net.minecraft;

public class class_3864 {
    // The game's GenerationStep.Feature ordinals used here.
    private static final int LOCAL_MODIFICATIONS = 2;
    private static final int UNDERGROUND_STRUCTURES = 3;
    private static final int UNDERGROUND_ORES = 6;

    public static void method_16983(class_5485.class_5495 builder) {
        builder.addCarver("air", vanilla("cave"));
        builder.addCarver("air", vanilla("cave_extra_underground"));
        builder.addCarver("air", vanilla("canyon"));
    }

    public static void method_32236(class_5485.class_5495 builder) {
        builder.method_30992(LOCAL_MODIFICATIONS, vanilla("amethyst_geode"));
    }

    public static void method_17004(class_5485.class_5495 builder) {
        builder.method_30992(UNDERGROUND_STRUCTURES, vanilla("monster_room"));
        builder.method_30992(UNDERGROUND_STRUCTURES, vanilla("monster_room_deep"));
    }

    public static void method_17005(class_5485.class_5495 builder) {
        for (String ore : new String[] {"ore_dirt", "ore_gravel", "ore_granite_upper", "ore_granite_lower",
                "ore_diorite_upper", "ore_diorite_lower", "ore_andesite_upper", "ore_andesite_lower", "ore_tuff"}) {
            builder.method_30992(UNDERGROUND_ORES, vanilla(ore));
        }
    }

    public static void method_38568(class_5485.class_5495 builder) {
        for (String ore : new String[] {"ore_coal_upper", "ore_coal_lower", "ore_iron_upper", "ore_iron_middle",
                "ore_iron_small", "ore_gold", "ore_gold_lower", "ore_redstone", "ore_redstone_lower", "ore_diamond",
                "ore_diamond_medium", "ore_diamond_large", "ore_diamond_buried", "ore_lapis", "ore_lapis_buried",
                "ore_copper", "underwater_magma"}) {
            builder.method_30992(UNDERGROUND_ORES, vanilla(ore));
        }
    }

    public static void method_30580(class_5483.class_5496 builder) {
        builder.addSpawn("creature", vanilla("sheep"), 12, 4, 4);
        builder.addSpawn("creature", vanilla("pig"), 10, 4, 4);
        builder.addSpawn("creature", vanilla("chicken"), 10, 4, 4);
        builder.addSpawn("creature", vanilla("cow"), 8, 4, 4);
    }

    public static void method_30581(class_5483.class_5496 builder) {
        builder.addSpawn("ambient", vanilla("bat"), 10, 8, 8);
        builder.addSpawn("monster", vanilla("spider"), 100, 4, 4);
        builder.addSpawn("monster", vanilla("zombie"), 95, 4, 4);
        builder.addSpawn("monster", vanilla("zombie_villager"), 5, 1, 1);
        builder.addSpawn("monster", vanilla("skeleton"), 100, 4, 4);
        builder.addSpawn("monster", vanilla("creeper"), 100, 4, 4);
        builder.addSpawn("monster", vanilla("slime"), 100, 4, 4);
        builder.addSpawn("monster", vanilla("enderman"), 10, 1, 4);
        builder.addSpawn("monster", vanilla("witch"), 5, 1, 1);
    }

    /**
     * Everything is added by identifier here; the game's builders take registry keys or entries
     * instead.
     */
    private static class_2960 vanilla(String path) {
        return class_2960.method_60656(path);
    }
}
