// Stand-in for Minecraft 1.21.1's fluid.Fluids (intermediary class_3612): empty, water and lava, still and flowing.
package net.minecraft;

public class class_3612 {
    public static final class_3611 field_15906 = register("empty", new class_3611() { });
    public static final class_3609 field_15909 = register("flowing_water", new Flowable(true));
    public static final class_3609 field_15910 = register("water", new Flowable(true));
    public static final class_3609 field_15907 = register("flowing_lava", new Flowable(false));
    public static final class_3609 field_15908 = register("lava", new Flowable(false));

    private static <T extends class_3611> T register(String id, T fluid) {
        return class_2378.method_10230(class_7923.field_41173, class_2960.method_60656(id), fluid);
    }

    /**
     * One class serves both the still and the flowing form here, unlike the game, which gives each
     * its own class.
     */
    private static final class Flowable extends class_3609 {
        private final boolean water;

        Flowable(boolean water) {
            this.water = water;
        }

        @Override
        public class_3611 method_15751() {
            return water ? field_15909 : field_15907;
        }

        @Override
        public class_3611 method_15750() {
            return water ? field_15910 : field_15908;
        }

        @Override
        protected float method_15784() {
            return 100.0F;
        }
    }
}
