// Stand-in for Minecraft 1.21.1's server.world.ServerChunkManager (intermediary class_3215): a server world's chunk
// generator and its chunk loading manager, and the chunk tick that spawns monsters naturally near players.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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

    /** The game's tick of the chunks: natural spawning in the loaded chunks near a player, in random order. */
    public void method_12127(BooleanSupplier shouldKeepTicking, boolean tickChunks) {
        List<class_3222> players = world.method_18766(player -> !player.method_7325());
        List<class_2818> spawning = new ArrayList<>();
        for (class_2818 chunk : world.chunks.values()) {
            if (players.stream().anyMatch(player -> class_1948.isNearPlayer(player, chunk.method_12004()))) {
                spawning.add(chunk);
            }
        }
        class_1948.class_5262 info = class_1948.method_27821(spawning.size(), world.method_27909(), players);
        for (int i = spawning.size() - 1; i > 0; i--) {
            Collections.swap(spawning, i, world.field_9229.method_43048(i + 1));
        }
        for (class_2818 chunk : spawning) {
            class_1948.method_27822(world, chunk, info, false, true, false);
        }
    }

    @Override
    public boolean method_12123(int x, int z) {
        return world.method_8393(x, z);
    }
}
