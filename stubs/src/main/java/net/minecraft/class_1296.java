// Stand-in for Minecraft 1.21.1's entity.passive.PassiveEntity (intermediary class_1296): has an age; a baby below zero.
package net.minecraft;

public abstract class class_1296 extends class_1314 {
    protected class_1296(class_1299<? extends class_1296> type, class_1937 world) {
        super(type, world);
    }

    public abstract class_1296 method_5613(class_3218 world, class_1296 entity);

}
