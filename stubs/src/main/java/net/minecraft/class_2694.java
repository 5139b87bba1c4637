// Stand-in for Minecraft 1.21.1's block.pattern.CachedBlockPosition (intermediary class_2694): a block of a world.
package net.minecraft;

public class class_2694 {
    private final class_4538 world;
    private final class_2338 pos;

    public class_2694(class_4538 world, class_2338 pos) {
        this.world = world;
        this.pos = pos;
    }

    public class_2680 method_11681() {
        return world.method_8320(pos);
    }
}
