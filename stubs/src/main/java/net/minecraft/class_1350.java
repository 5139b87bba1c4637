// Stand-in for Minecraft 1.21.1's entity.ai.goal.FollowOwnerGoal (intermediary class_1350): a tamed mob walks back to
// its owner when it strays too far.
package net.minecraft;

import java.util.EnumSet;

public class class_1350 extends class_1352 {
    private final class_1321 tameable;
    private final double speed;
    private final float minDistance;
    private final float maxDistance;
    private class_1309 owner;
    private int updateCountdown;

    public class_1350(class_1321 tameable, double speed, float minDistance, float maxDistance) {
        this.tameable = tameable;
        this.speed = speed;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        class_1309 owner = tameable.method_35057();
        if (owner == null || owner.method_7325() || tameable.method_24345() || tameable.method_5858(owner) < minDistance * minDistance) {
            return false;
        }
        this.owner = owner;
        return true;
    }

    @Override
    public boolean method_6266() {
        return !tameable.method_5942().method_6357() && !tameable.method_24345() && tameable.method_5858(owner) > maxDistance * maxDistance;
    }

    @Override
    public void method_6269() {
        // The game also clears the water pathfinding penalty here and restores it on stop.
        updateCountdown = 0;
    }

    @Override
    public void method_6270() {
        owner = null;
        tameable.method_5942().method_6340();
    }

    @Override
    public void method_6268() {
        tameable.method_5988().method_6226(owner, 10.0F, tameable.method_36455());
        if (--updateCountdown <= 0) {
            updateCountdown = 10;
            if (tameable.method_5858(owner) >= 144.0) {
                // Lands exactly on the owner; the game tries random safe spots around the owner
                // and stays put if none fits.
                tameable.method_5808(owner.method_23317(), owner.method_23318(), owner.method_23321(), tameable.method_36454(), tameable.method_36455());
                tameable.method_5942().method_6340();
            } else {
                tameable.method_5942().method_6335(owner, speed);
            }
        }
    }
}
