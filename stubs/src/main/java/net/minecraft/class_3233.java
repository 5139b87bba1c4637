// Stand-in for Minecraft 1.21.1's world.ChunkRegion (intermediary class_3233): the world view features and surface
// building work through during generation. The game limits it to the chunks around the one being generated; this one
// is a view over the whole server world it wraps and delegates every call to it.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

public class class_3233 implements class_5281 {
    private final class_3218 world;

    public class_3233(class_3218 world) {
        this.world = world;
    }

    @Override
    public long method_8412() {
        return world.method_8412();
    }

    @Override
    public class_3218 method_8410() {
        return world;
    }

    /**
     * Sounds go to the whole world here, while the game's ChunkRegion plays none during
     * generation.
     */
    @Override
    public void method_8396(class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume,
            float pitch) {
        world.method_8396(source, pos, sound, category, volume, pitch);
    }

    @Override
    public class_1266 method_8404(class_2338 pos) {
        return world.method_8404(pos);
    }

    /**
     * Particles go to the whole world here, while the game's ChunkRegion adds none.
     */
    @Override
    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY,
            double velocityZ) {
        world.method_8406(parameters, x, y, z, velocityX, velocityY, velocityZ);
    }

    @Override
    public class_5819 method_8409() {
        return world.method_8409();
    }

    @Override
    public net.minecraft.server.MinecraftServer method_8503() {
        return world.method_8503();
    }

    /**
     * Returns the world's entities in the box, while the game's ChunkRegion returns an empty list
     * here and for the typed lookup below.
     */
    @Override
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        return world.method_8333(except, box, predicate);
    }

    @Override
    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box,
            Predicate<? super T> predicate) {
        return world.method_18023(filter, box, predicate);
    }

    /**
     * The world's players, while the game's ChunkRegion returns an empty list.
     */
    @Override
    public List<? extends class_1657> method_18456() {
        return world.method_18456();
    }

    @Override
    public class_2791 method_8402(int chunkX, int chunkZ, class_2806 leastStatus, boolean create) {
        return world.method_8402(chunkX, chunkZ, leastStatus, create);
    }

    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        return world.method_8393(chunkX, chunkZ);
    }

    @Override
    public class_2874 method_8597() {
        return world.method_8597();
    }

    @Override
    public boolean method_8608() {
        return world.method_8608();
    }

    @Override
    public int method_8615() {
        return world.method_8615();
    }

    @Override
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        return world.method_8624(heightmap, x, z);
    }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return world.method_23753(pos);
    }

    @Override
    public class_5455 method_30349() {
        return world.method_30349();
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return world.method_8316(pos);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return world.method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return world.method_8321(pos);
    }

    @Override
    public int method_31605() {
        return world.method_31605();
    }

    @Override
    public int method_31607() {
        return world.method_31607();
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        return world.method_8649(entity);
    }

    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        world.method_39279(pos, block, delay);
    }

    // setBlockState without an update depth (the interface's default) comes here too, so the mod's mixin on this
    // method sees every block a feature places.
    @Override
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int maxUpdateDepth) {
        return world.method_30092(pos, state, flags, maxUpdateDepth);
    }

    @Override
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breakingEntity, int maxUpdateDepth) {
        return world.method_8651(pos, drop, breakingEntity, maxUpdateDepth);
    }
}
