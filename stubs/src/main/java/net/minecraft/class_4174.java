// Stand-in for Minecraft 1.21.1's component.type.FoodComponent (intermediary class_4174): the nourishment a food
// gives and how long it takes to eat, made by its builder.
package net.minecraft;

public record class_4174(int comp_2491, float comp_2492, boolean comp_2493, float comp_2494) {
    public int method_58410() {
        return (int) (comp_2494 * 20.0F);
    }

    public static class class_4175 {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private float eatSeconds = 1.6F;

        public class_4175() {
        }

        public class_4174.class_4175 method_19238(int nutrition) {
            this.nutrition = nutrition;
            return this;
        }

        public class_4174.class_4175 method_19237(float saturationModifier) {
            this.saturationModifier = saturationModifier;
            return this;
        }

        public class_4174.class_4175 method_19240() {
            this.canAlwaysEat = true;
            return this;
        }

        public class_4174 method_19242() {
            float saturation = nutrition * saturationModifier * 2.0F;
            return new class_4174(nutrition, saturation, canAlwaysEat, eatSeconds);
        }
    }
}
