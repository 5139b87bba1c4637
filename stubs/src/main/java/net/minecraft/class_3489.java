// Stand-in for Minecraft 1.21.1's registry.tag.ItemTags (intermediary class_3489): the item tags the mod asks about,
// bound to their vanilla members.
package net.minecraft;

import java.util.List;

public class class_3489 {
    public static final class_6862<class_1792> field_48803 = of("dyeable", "leather_helmet", "leather_chestplate",
            "leather_leggings", "leather_boots", "leather_horse_armor", "wolf_armor");

    private static class_6862<class_1792> of(String id, String... members) {
        class_6862<class_1792> tag = class_6862.method_40092(class_7923.field_41178.method_30517(), class_2960.method_60656(id));
        ((class_2370<class_1792>) class_7923.field_41178).addTagMembers(tag,
                List.of(members).stream().map(class_2960::method_60656).toList());
        return tag;
    }
}
