// Stand-in for Minecraft 1.21.1's entity.player.HungerManager (intermediary class_1702): food, saturation and the
// exhaustion that wears them down.
package net.minecraft;

public class class_1702 {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustion;

    public void method_35218(float exhaustion) {
        this.exhaustion = Math.min(this.exhaustion + exhaustion, 40.0F);
        // Exhaustion is spent at once here, while the game spends four per hunger tick and spares
        // food on peaceful.
        while (this.exhaustion > 4.0F) {
            this.exhaustion -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }

    public void method_7579(class_4174 food) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + food.comp_2491()));
        saturationLevel = Math.max(0.0F, Math.min(foodLevel, saturationLevel + food.comp_2492()));
    }

    public boolean method_7587() {
        return foodLevel < 20;
    }

    public int method_7586() {
        return foodLevel;
    }

    public float method_7589() {
        return saturationLevel;
    }

}
