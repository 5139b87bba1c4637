// Stand-in for Minecraft 1.21.1's entity.damage.DamageTypes (intermediary class_8111): keys of the damage types.
package net.minecraft;

public interface class_8111 {
    class_5321<class_8110> field_42345 = class_5321.method_29179(class_7924.field_42534, class_2960.method_60656("fall"));
}
