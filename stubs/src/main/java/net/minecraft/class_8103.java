// Stand-in for Minecraft 1.21.1's registry.tag.DamageTypeTags (intermediary class_8103): the damage type tags the
// mod asks about, with their vanilla members.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public class class_8103 {
    public static final class_6862<class_8110> field_42246 = class_6862.method_40092(class_7924.field_42534, class_2960.method_60656("is_fire"));

    private static final Map<class_6862<class_8110>, Set<String>> MEMBERS = Map.of(
        field_42246, Set.of("in_fire", "on_fire", "campfire", "lava", "hot_floor", "lightning_bolt", "fireball", "unattributed_fireball"));

    static boolean contains(class_6862<class_8110> tag, class_5321<class_8110> type) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type.method_29177().method_12832());
    }
}
