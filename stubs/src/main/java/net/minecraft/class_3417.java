// Stand-in for Minecraft 1.21.1's sound.SoundEvents (intermediary class_3417): the game's sound events the mod
// plays, registered under their vanilla ids (some as registry references, as the game has them).
package net.minecraft;

/**
 * Each listed sound event is made from its id and registered in the sound event registry as the
 * static fields load: plain ones through register, registry-reference ones through
 * registerReference. Unlike the game's class, which declares every vanilla sound, this stub
 * declares only these few.
 */
public class class_3417 {
    public static final class_3414 field_14545 = register("block.beacon.power_select");
    public static final class_6880.class_6883<class_3414> field_14564 = registerReference("ambient.cave");
    public static final class_3414 field_14579 = register("entity.spider.death");
    public static final class_3414 field_14669 = register("block.portal.trigger");
    public static final class_3414 field_14703 = register("block.beacon.activate");
    public static final class_3414 field_14706 = register("entity.player.attack.sweep");
    public static final class_3414 field_14760 = register("entity.spider.ambient");
    public static final class_3414 field_14812 = register("entity.illusioner.mirror_move");
    public static final class_3414 field_14813 = register("entity.zombie.ambient");
    public static final class_3414 field_14865 = register("entity.lightning_bolt.thunder");
    public static final class_3414 field_14879 = register("entity.enderman.teleport");
    public static final class_3414 field_14981 = register("block.portal.travel");
    public static final class_3414 field_14999 = register("entity.player.attack.knockback");
    public static final class_3414 field_15013 = register("block.lever.click");
    public static final class_6880.class_6883<class_3414> field_15015 = registerReference("ui.button.click");
    public static final class_3414 field_15019 = register("block.enchantment_table.use");
    public static final class_3414 field_15026 = register("block.stone.hit");
    public static final class_6880.class_6883<class_3414> field_15152 = registerReference("entity.generic.explode");
    public static final class_3414 field_15170 = register("entity.silverfish.ambient");
    public static final class_3414 field_15178 = register("block.portal.ambient");
    public static final class_3414 field_15195 = register("ui.toast.challenge_complete");
    public static final class_3414 field_17265 = register("block.bell.resonate");
    public static final class_3414 field_19167 = register("entity.evoker.cast_spell");
    public static final class_3414 field_19197 = register("entity.fox.teleport");
    public static final class_3414 field_19344 = register("block.beacon.deactivate");
    public static final class_6880.class_6883<class_3414> field_23117 = registerReference("block.respawn_anchor.deplete");
    public static final class_3414 field_28973 = register("block.pointed_dripstone.land");
    public static final class_3414 field_38062 = register("entity.warden.ambient");
    public static final class_3414 field_38066 = register("entity.warden.dig");
    public static final class_3414 field_38068 = register("entity.warden.heartbeat");
    public static final class_3414 field_38075 = register("entity.warden.roar");
    public static final class_3414 field_38830 = register("entity.warden.sonic_boom");
    public static final class_3414 field_49045 = register("entity.wind_charge.wind_burst");

    private static class_3414 register(String id) {
        class_2960 identifier = class_2960.method_60656(id);
        return class_2378.method_10230(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }

    private static class_6880.class_6883<class_3414> registerReference(String id) {
        class_2960 identifier = class_2960.method_60656(id);
        return class_2378.method_47985(class_7923.field_41172, identifier, class_3414.method_47908(identifier));
    }
}
