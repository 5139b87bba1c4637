// Stand-in for Minecraft 1.21.1's entity.decoration.DisplayEntity (intermediary class_8113): a display's
// transformation and its interpolation timing.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    protected class_4590 transformation;
    protected int interpolationDuration;
    protected int startInterpolation;

    protected class_8113(class_1299<? extends class_8113> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
    }

    public void method_48849(class_4590 transformation) {
        this.transformation = transformation;
    }

    public void method_52524(int duration) {
        this.interpolationDuration = duration;
    }

    public void method_52525(int start) {
        this.startInterpolation = start;
    }

    /**
     * Registers nothing, and the NBT methods below read and write nothing; the game's display
     * keeps these values in its data tracker and saves them.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }

    public static class class_8115 extends class_8113 {
        private class_2680 blockState = class_2246.field_10124.method_9564();

        public class_8115(class_1299<? extends class_8115> type, class_1937 world) {
            super(type, world);
        }

        public void method_48883(class_2680 state) {
            this.blockState = state;
        }

    }
}
