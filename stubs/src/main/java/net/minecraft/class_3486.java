// Stand-in for Minecraft 1.21.1's registry.tag.FluidTags (intermediary class_3486): the fluid tags the mod asks about,
// bound to their vanilla members.
package net.minecraft;

import java.util.List;

public class class_3486 {
    public static final class_6862<class_3611> field_15517 = of("water", "water", "flowing_water");

    private static class_6862<class_3611> of(String id, String... members) {
        class_6862<class_3611> tag = class_6862.method_40092(class_7923.field_41173.method_30517(), class_2960.method_60656(id));
        ((class_2370<class_3611>) class_7923.field_41173).addTagMembers(tag,
                List.of(members).stream().map(class_2960::method_60656).toList());
        return tag;
    }
}
