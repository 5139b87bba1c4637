// Stand-in for Minecraft 1.21.1's server.world.ChunkHolder (intermediary class_3193): holds a loaded chunk.
package net.minecraft;

public class class_3193 {
    private final class_1923 pos;
    private final class_2818 chunk;

    public class_3193(class_1923 pos, class_2818 chunk) {
        this.pos = pos;
        this.chunk = chunk;
    }

    public class_2818 method_16144() {
        return chunk;
    }
}
