// Stand-in for Minecraft 1.21.1's entity.ai.goal.SitGoal (intermediary class_1386): a tamed mob ordered to sit stays put.
package net.minecraft;

import java.util.EnumSet;

public class class_1386 extends class_1352 {
    private final class_1321 tameable;

    public class_1386(class_1321 tameable) {
        this.tameable = tameable;
        method_6265(EnumSet.of(class_1352.class_4134.field_18407, class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6266() {
        return tameable.method_24345();
    }

    @Override
    public boolean method_6264() {
        // The game also refuses in water or while a nearby owner is being attacked.
        return tameable.method_6181() && tameable.method_24345() && tameable.method_24828();
    }

    @Override
    public void method_6269() {
        tameable.method_5942().method_6340();
        tameable.method_6179(true);
    }

    @Override
    public void method_6270() {
        tameable.method_6179(false);
    }
}
