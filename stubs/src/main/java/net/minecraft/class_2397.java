// Stand-in for Minecraft 1.21.1's block.LeavesBlock (intermediary class_2397): leaves with their distance to a log,
// whether a player placed them, and waterlogging.
package net.minecraft;

public class class_2397 extends class_2248 {
    public static final class_2758 field_11199 = class_2741.field_12541;

    public class_2397(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564().method_11657(field_11199, 7).method_11657(class_2741.field_12514, false)
                .method_11657(class_2741.field_12508, false));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11199, class_2741.field_12514, class_2741.field_12508);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_2680 state = this.method_9564().method_11657(class_2741.field_12514, true)
                .method_11657(class_2741.field_12508, world.method_8316(pos).method_39360(class_3612.field_15910));
        // Distance is worked out only at placement in this class; the game's leaves also recompute
        // it on neighbour updates and decay at 7 unless player-placed.
        return state.method_11657(field_11199, distanceFromLog(world, pos));
    }

    private static int distanceFromLog(class_1937 world, class_2338 pos) {
        int distance = 7;
        for (class_2350 direction : class_2350.values()) {
            class_2680 neighbor = world.method_8320(pos.method_10093(direction));
            if (neighbor.method_26164(class_3481.field_15475)) {
                return 1;
            }
            if (neighbor.method_28498(field_11199)) {
                distance = Math.min(distance, neighbor.method_11654(field_11199) + 1);
            }
        }
        return distance;
    }
}
