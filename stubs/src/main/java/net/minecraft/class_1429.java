// Stand-in for Minecraft 1.21.1's entity.passive.AnimalEntity (intermediary class_1429).
package net.minecraft;

public abstract class class_1429 extends class_1296 {
    protected class_1429(class_1299<? extends class_1429> type, class_1937 world) {
        super(type, world);
    }

    public abstract boolean method_6481(class_1799 stack);
}
