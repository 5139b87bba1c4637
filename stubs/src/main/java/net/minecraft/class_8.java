// Stand-in for Minecraft 1.21.1's entity.ai.pathing.PathNodeMaker (intermediary class_8): tells what kind of node a
// block position is for the mob that walks.
package net.minecraft;

public abstract class class_8 {
    protected boolean canEnterOpenDoors;

    public void method_15(boolean canEnterOpenDoors) {
        this.canEnterOpenDoors = canEnterOpenDoors;
    }

    public abstract class_7 method_17(class_9316 context, int x, int y, int z);
}
