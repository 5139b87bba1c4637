// Stand-in for Minecraft 1.21.1's client.gui.widget.TextFieldWidget (intermediary class_342): a one-line text field;
// what the player types is written at the cursor, here the end of the text. Drawing does nothing.
package net.minecraft;

public class class_342 implements class_364, class_4068 {
    private String text = "";

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
    }

    public void method_1852(String text) {
        this.text = text;
    }

    public String method_1882() {
        return text;
    }

    public void method_1867(String text) {
        method_1852(this.text + text);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }
}
