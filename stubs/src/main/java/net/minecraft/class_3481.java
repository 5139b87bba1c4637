// Stand-in for Minecraft 1.21.1's registry.tag.BlockTags (intermediary class_3481): the block tags the mod asks
// about, bound to their vanilla members (those of the game's data pack that exist among the stand-in blocks).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes each tag key and binds its listed block ids straight into the block registry; in the game,
 * tags get members only when data packs load.
 */
public class class_3481 {
    public static final class_6862<class_2248> field_15466 = of("sand", "sand", "red_sand");
    public static final class_6862<class_2248> field_15475 = of("logs", "oak_log", "spruce_log", "birch_log", "jungle_log",
            "acacia_log", "dark_oak_log", "mangrove_log", "cherry_log");
    public static final class_6862<class_2248> field_15503 = of("leaves", "jungle_leaves", "oak_leaves", "spruce_leaves",
            "dark_oak_leaves", "acacia_leaves", "birch_leaves", "azalea_leaves", "flowering_azalea_leaves",
            "mangrove_leaves", "cherry_leaves");
    public static final class_6862<class_2248> field_21952 = of("fire", "fire", "soul_fire");
    public static final class_6862<class_2248> field_25588 = of("infiniburn_overworld", "netherrack");
    public static final class_6862<class_2248> field_29822 = of("dirt", "dirt", "grass_block", "podzol", "coarse_dirt",
            "mycelium", "rooted_dirt", "moss_block", "mud", "muddy_mangrove_roots");

    private static class_6862<class_2248> of(String id, String... members) {
        class_6862<class_2248> tag = class_6862.method_40092(class_7923.field_41175.method_30517(), class_2960.method_60656(id));
        List<class_2960> ids = new ArrayList<>();
        for (String member : members) {
            ids.add(class_2960.method_60656(member));
        }
        ((class_2370<class_2248>) class_7923.field_41175).addTagMembers(tag, ids);
        return tag;
    }
}
