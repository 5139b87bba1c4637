// Stand-in for Minecraft 1.21.1's server.world.ServerChunkManager (intermediary class_3215): a server world's chunk
// generator and its chunk loading manager.
package net.minecraft;

public class class_3215 extends class_2802 {
    private final class_3218 world;
    private final class_2794 generator;
    public final class_3898 field_17254;

    public class_3215(class_3218 world, class_2794 generator, class_7138 noiseConfig) {
        this.world = world;
        this.generator = generator;
        this.field_17254 = new class_3898(world, generator, noiseConfig);
    }

    public class_2794 method_12129() {
        return generator;
    }

    public class_7138 method_41248() {
        return field_17254.method_41244();
    }

    @Override
    public boolean method_12123(int x, int z) {
        return world.method_8393(x, z);
    }
}
