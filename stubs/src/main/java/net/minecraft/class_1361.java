// Stand-in for Minecraft 1.21.1's entity.ai.goal.LookAtEntityGoal (intermediary class_1361): looks at the closest
// entity of a type within range for a while.
package net.minecraft;

import java.util.EnumSet;

public class class_1361 extends class_1352 {
    private final class_1308 mob;
    private final Class<? extends class_1309> targetType;
    private final float range;
    private class_1297 target;
    private int lookTime;

    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {
        this.mob = mob;
        this.targetType = targetType;
        this.range = range;
        method_6265(EnumSet.of(class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        // Unlike the game's goal, which first takes the mob's current attack target when it has
        // one, this stub only ever picks the nearest living entity of the type.
        if (mob.method_59922().method_43057() >= 0.02F) {
            return false;
        }
        target = null;
        double best = range * range;
        for (class_1309 candidate : mob.method_37908().method_8390(targetType, mob.method_5829().method_1009(range, 3.0, range), e -> e != mob && e.method_5805())) {
            double distance = mob.method_5858(candidate);
            if (distance < best) {
                best = distance;
                target = candidate;
            }
        }
        return target != null;
    }

    @Override
    public boolean method_6266() {
        return target.method_5805() && mob.method_5858(target) <= range * range && lookTime > 0;
    }

    @Override
    public void method_6269() {
        lookTime = 40 + mob.method_59922().method_43048(40);
    }

    @Override
    public void method_6270() {
        target = null;
    }

    @Override
    public void method_6268() {
        mob.method_5988().method_6226(target, 10.0F, 40.0F);
        lookTime--;
    }
}
