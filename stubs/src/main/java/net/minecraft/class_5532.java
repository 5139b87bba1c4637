// Stand-in for Minecraft 1.21.1's entity.ai.NoPenaltyTargeting (intermediary class_5532): a random reachable spot
// around a mob, on ground it can stand on.
package net.minecraft;

public class class_5532 {
    public static class_243 method_31510(class_1314 entity, int horizontalRange, int verticalRange) {
        class_5819 random = entity.method_59922();
        class_1937 world = entity.method_37908();
        // Returns the first of ten random tries that passes; the game's NoPenaltyTargeting scores
        // its tries and keeps the best.
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.method_43048(2 * horizontalRange + 1) - horizontalRange;
            int dy = random.method_43048(2 * verticalRange + 1) - verticalRange;
            int dz = random.method_43048(2 * horizontalRange + 1) - horizontalRange;
            class_2338 pos = entity.method_24515().method_10069(dx, dy, dz);
            if (!world.method_24794(pos)) {
                continue;
            }
            if (world.method_8320(pos).method_26215() && !world.method_8320(pos.method_10074()).method_26215()
                    && entity.method_5944(new class_14().method_17(new class_9316(world, entity), pos.method_10263(), pos.method_10264(), pos.method_10260())) >= 0) {
                return class_243.method_24955(pos);
            }
        }
        return null;
    }
}
