// Stand-in for Minecraft 1.21.1's client.gui.widget.ButtonWidget (intermediary class_4185): a button with its label,
// place and size; pressing it runs its action.
package net.minecraft;

public class class_4185 implements class_364, class_4068 {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;
    protected final class_4185.class_4241 field_22767;
    public boolean field_22763 = true;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.field_22767 = onPress;
    }

    public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) {
        return new class_4185.class_7840(message, onPress);
    }

    public void method_25306() {
        field_22767.method_25345(this);
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /**
     * Draws nothing in this stub, unlike the game's button, which draws its background texture and
     * its label.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public String toString() {
        return "Button[" + message.getString() + " at " + x + "," + y + " " + width + "x" + height + "]";
    }

    @FunctionalInterface
    public interface class_4241 {
        void method_25345(class_4185 button);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4185.class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public class_7840(class_2561 message, class_4185.class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
