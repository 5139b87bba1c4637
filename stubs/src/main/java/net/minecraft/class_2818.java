// Stand-in for Minecraft 1.21.1's world.chunk.WorldChunk (intermediary class_2818): a loaded chunk of a world.
package net.minecraft;

public class class_2818 extends class_2791 {
    private final class_1937 world;

    public class_2818(class_1937 world, class_1923 pos, class_2826[] sections) {
        super(pos, world, sections);
        this.world = world;
    }

}
