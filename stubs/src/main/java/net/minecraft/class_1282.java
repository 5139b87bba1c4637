// Stand-in for Minecraft 1.21.1's entity.damage.DamageSource (intermediary class_1282): a damage type with the
// entity that dealt it directly and the one behind it.
package net.minecraft;

/**
 * Message id here is the key's path, such as in_fire; the game uses the registered type's own,
 * inFire.
 */
public class class_1282 {
    private final class_5321<class_8110> typeKey;
    private final class_8110 type;
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(class_5321<class_8110> typeKey, class_1297 source, class_1297 attacker) {
        this.typeKey = typeKey;
        this.type = new class_8110(typeKey.method_29177().method_12832(), 0.1F);
        this.source = source;
        this.attacker = attacker;
    }

    public class_1297 method_5526() {
        return source;
    }

    public class_1297 method_5529() {
        return attacker;
    }

    public class_8110 method_48792() {
        return type;
    }

    public boolean method_48789(class_6862<class_8110> tag) {
        return class_8103.contains(tag, typeKey);
    }

    public boolean method_49708(class_5321<class_8110> key) {
        return typeKey.equals(key);
    }

    public String method_5525() {
        return type.comp_1242();
    }

    @Override
    public String toString() {
        return "DamageSource (" + type.comp_1242() + ")";
    }
}
