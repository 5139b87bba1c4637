// Stand-in for Minecraft 1.21.1's entity.mob.HostileEntity (intermediary class_1588): a monster, with the game's
// "dark enough to spawn" rule.
package net.minecraft;

public abstract class class_1588 extends class_1314 implements class_1569 {
    protected class_1588(class_1299<? extends class_1588> type, class_1937 world) {
        super(type, world);
        this.field_6194 = 5;
    }

    public static class_5132.class_5133 method_26918() {
        return class_1308.method_26828().method_26867(class_5134.field_23721);
    }

    /** The game's check, with the dimension's monster spawn light test (the stand-in's sky does not darken at night). */
    public static boolean method_20679(class_5425 world, class_2338 pos, class_5819 random) {
        int sky = world.method_8314(class_1944.field_9284, pos);
        if (sky > random.method_43048(32)) {
            return false;
        }
        class_2874 dimension = world.method_8597();
        int block = world.method_8314(class_1944.field_9282, pos);
        int limit = dimension.method_44221();
        if (limit < 15 && block > limit) {
            return false;
        }
        return Math.max(sky, block) <= dimension.method_44220().method_35008(random);
    }

    public static boolean method_20680(class_1299<? extends class_1308> type, class_5425 world, class_3730 spawnReason, class_2338 pos, class_5819 random) {
        return method_20679(world, pos, random) && world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074());
    }
}
