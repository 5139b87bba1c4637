// Stand-in for Minecraft 1.21.1's entity.ai.pathing.PathContext (intermediary class_9316): the world a path is
// searched in, for the mob that searches it.
package net.minecraft;

public class class_9316 {
    private final class_1922 world;
    private final class_1308 entity;

    public class_9316(class_1922 world, class_1308 entity) {
        this.world = world;
        this.entity = entity;
    }

    public class_2680 method_57623(class_2338 pos) {
        return world.method_8320(pos);
    }

}
