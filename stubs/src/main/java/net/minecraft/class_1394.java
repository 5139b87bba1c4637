// Stand-in for Minecraft 1.21.1's entity.ai.goal.WanderAroundFarGoal (intermediary class_1394): now and then walks to
// a random spot nearby.
package net.minecraft;

import java.util.EnumSet;

public class class_1394 extends class_1352 {
    private final class_1314 mob;
    private final double speed;

    public class_1394(class_1314 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        // Unlike the game, this ignores passengers and the despawn counter and starts walking
        // here, not in start.
        if (mob.method_59922().method_43048(120) != 0) {
            return false;
        }
        class_243 target = class_5532.method_31510(mob, 10, 7);
        return target != null && mob.method_5942().method_6337(target.field_1352, target.field_1351, target.field_1350, speed);
    }

    @Override
    public boolean method_6266() {
        return !mob.method_5942().method_6357();
    }

    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
    }
}
