// Stand-in for Minecraft 1.21.1's entity.ai.goal.ActiveTargetGoal (intermediary class_1400): now and then picks the
// closest entity of a type it can see (and that passes its predicate) as its target.
package net.minecraft;

import java.util.EnumSet;
import java.util.function.Predicate;

public class class_1400<T extends class_1309> extends class_1352 {
    private final class_1308 mob;
    private final Class<T> targetClass;
    private final int reciprocalChance;
    private final boolean checkVisibility;
    private final Predicate<class_1309> targetPredicate;
    private class_1309 targetEntity;

    public class_1400(class_1308 mob, Class<T> targetClass, boolean checkVisibility) {
        this(mob, targetClass, 10, checkVisibility, false, null);
    }

    public class_1400(class_1308 mob, Class<T> targetClass, int reciprocalChance, boolean checkVisibility, boolean checkCanNavigate,
                      Predicate<class_1309> targetPredicate) {
        this.mob = mob;
        this.targetClass = targetClass;
        // Kept as given; the game halves it, rounding up, since goals are picked every other tick.
        this.reciprocalChance = reciprocalChance;
        this.checkVisibility = checkVisibility;
        this.targetPredicate = targetPredicate;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    @Override
    public boolean method_6264() {
        if (reciprocalChance > 0 && mob.method_59922().method_43048(reciprocalChance) != 0) {
            return false;
        }
        double range = mob.method_45325(class_5134.field_23717);
        targetEntity = null;
        double best = range * range;
        for (T candidate : mob.method_37908().method_8390(targetClass, mob.method_5829().method_1009(range, 4.0, range), e -> e != mob)) {
            if (!candidate.method_5805() || candidate instanceof class_1657 player && (player.method_7337() || player.method_7325())) {
                continue;
            }
            if (targetPredicate != null && !targetPredicate.test(candidate)) {
                continue;
            }
            if (checkVisibility && !mob.method_6057(candidate)) {
                continue;
            }
            double distance = mob.method_5858(candidate);
            if (distance < best) {
                best = distance;
                targetEntity = candidate;
            }
        }
        return targetEntity != null;
    }

    @Override
    public boolean method_6266() {
        // The game also drops the target when it is out of follow range, unseen too long, or on
        // the mob's team.
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public void method_6269() {
        mob.method_5980(targetEntity);
    }

    @Override
    public void method_6270() {
        mob.method_5980(null);
    }
}
