// Stand-in for Minecraft 1.21.1's entity.ai.goal.SwimGoal (intermediary class_1347): jumps to stay afloat in water.
package net.minecraft;

import java.util.EnumSet;

public class class_1347 extends class_1352 {
    private final class_1308 mob;

    public class_1347(class_1308 mob) {
        this.mob = mob;
        method_6265(EnumSet.of(class_1352.class_4134.field_18407));
        mob.method_5942().method_6354(true);
    }

    @Override
    public boolean method_6264() {
        // Unlike the game, lava and water depth are ignored.
        return mob.method_5799();
    }

    @Override
    public void method_6268() {
        if (mob.method_59922().method_43057() < 0.8F) {
            mob.method_6100(true);
        }
    }
}
