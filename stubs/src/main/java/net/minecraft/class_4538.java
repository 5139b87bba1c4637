// Stand-in for Minecraft 1.21.1's world.WorldView (intermediary class_4538).
package net.minecraft;

public interface class_4538 extends class_1920, class_1941 {
    class_2791 method_8402(int chunkX, int chunkZ, class_2806 leastStatus, boolean create);

    boolean method_8393(int chunkX, int chunkZ);

    class_2874 method_8597();

    boolean method_8608();

    int method_8615();

    int method_8624(class_2902.class_2903 heightmap, int x, int z);

    class_6880<class_1959> method_23753(class_2338 pos);

    class_5455 method_30349();

    default class_2338 method_8598(class_2902.class_2903 heightmap, class_2338 pos) {
        return new class_2338(pos.method_10263(), method_8624(heightmap, pos.method_10263(), pos.method_10260()), pos.method_10260());
    }

    default boolean method_22340(class_2338 pos) {
        return method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    default boolean method_22347(class_2338 pos) {
        return method_8320(pos).method_26215();
    }
}
