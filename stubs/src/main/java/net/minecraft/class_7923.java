// Stand-in for Minecraft 1.21.1's registry.Registries (intermediary class_7923): the game's static registries. The
// first lookup in any of them loads the game's own content (sounds, particles, fluids, blocks, items, components,
// entity types, effects, attributes and the tags), so vanilla entries come first and the mod's are added after them.
package net.minecraft;

import java.util.List;

public class class_7923 {
    private static final List<String> CONTENT_CLASSES = List.of(
            "net.minecraft.class_3417", "net.minecraft.class_2398", "net.minecraft.class_3612",
            "net.minecraft.class_2246", "net.minecraft.class_1802", "net.minecraft.class_9334",
            "net.minecraft.class_1299", "net.minecraft.class_1294", "net.minecraft.class_5134",
            "net.minecraft.class_3481", "net.minecraft.class_3486", "net.minecraft.class_3489");
    private static boolean contentLoaded;

    public static final class_7922<class_2248> field_41175 = defaulted("block", "minecraft:air");
    public static final class_7922<class_1792> field_41178 = items();
    public static final class_7922<class_1299<?>> field_41177 = defaulted("entity_type", "minecraft:pig");
    public static final class_7922<class_3611> field_41173 = defaulted("fluid", "minecraft:empty");
    public static final class_2378<class_3414> field_41172 = simple("sound_event");
    public static final class_2378<class_2396<?>> field_41180 = simple("particle_type");
    public static final class_2378<class_1291> field_41174 = simple("mob_effect");
    public static final class_2378<class_1320> field_41190 = simple("attribute");
    public static final class_2378<class_9331<?>> field_49658 = simple("data_component_type");
    public static final class_2378<class_3031<?>> field_41144 = simple("worldgen/feature");
    public static final class_2378<class_1761> field_44687 = simple("item_group");

    private static <T> class_7922<T> defaulted(String id, String defaultId) {
        class_2348<T> registry = new class_2348<>(defaultId, class_5321.method_29180(class_2960.method_60656(id)));
        registry.setContentLoader(class_7923::loadContent);
        return registry;
    }

    // Registering a block item lets its blocks know their item (what the Fabric loader's block item tracking does).
    private static class_7922<class_1792> items() {
        class_2348<class_1792> registry = new class_2348<>("minecraft:air", class_5321.method_29180(class_2960.method_60656("item")));
        registry.setContentLoader(class_7923::loadContent);
        registry.setAddListener(item -> {
            if (item instanceof class_1747 blockItem) {
                blockItem.method_7713(class_1792.field_8003, item);
            }
        });
        return registry;
    }

    private static <T> class_2378<T> simple(String id) {
        class_2370<T> registry = new class_2370<>(class_5321.method_29180(class_2960.method_60656(id)));
        registry.setContentLoader(class_7923::loadContent);
        return registry;
    }

    private static void loadContent() {
        if (contentLoaded) {
            return;
        }
        contentLoaded = true;
        ClassLoader loader = class_7923.class.getClassLoader();
        for (String name : CONTENT_CLASSES) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                // That content is not part of the stand-ins.
            }
        }
    }
}
