// Stand-in for Minecraft 1.21.1's entity.damage.DamageSources (intermediary class_8109): makes damage sources.
package net.minecraft;

public class class_8109 {
    private static class_5321<class_8110> key(String id) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(id));
    }

    /**
     * Each call makes a new source here; the game's damage sources build fixed sources such as
     * this one once and return the same object every time.
     */
    public class_1282 method_48813() {
        return new class_1282(key("on_fire"), null, null);
    }

    public class_1282 method_48825() {
        return new class_1282(key("starve"), null, null);
    }

    public class_1282 method_48831() {
        return new class_1282(key("magic"), null, null);
    }

    public class_1282 method_48827() {
        return new class_1282(class_8111.field_42345, null, null);
    }

    public class_1282 method_48812(class_1309 attacker) {
        return new class_1282(key("mob_attack"), attacker, attacker);
    }

    public class_1282 method_48802(class_1657 attacker) {
        return new class_1282(key("player"), attacker, attacker);
    }

    public class_1282 method_51847() {
        return new class_1282(key("generic_kill"), null, null);
    }

    public class_1282 method_48830() {
        return new class_1282(key("out_of_world"), null, null);
    }

}
