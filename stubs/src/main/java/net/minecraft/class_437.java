// Stand-in for Minecraft 1.21.1's client.gui.screen.Screen (intermediary class_437): a screen with its size and the
// widgets its init() adds; the client opens it with setScreen, which sizes it to the window and runs init().
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_437 implements class_364, class_4068 {
    public final class_2561 field_22785;
    public class_310 field_22787;
    public class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private boolean screenInitialized;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Sized to the window by the client: the first time init() adds the widgets, later it adds them anew. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        if (screenInitialized) {
            children.clear();
            drawables.clear();
        }
        method_25426();
        screenInitialized = true;
    }

    protected void method_25426() {
    }

    public void method_25432() {
    }

    public <T extends class_364 & class_4068> T method_37063(T drawableElement) {
        drawables.add(drawableElement);
        children.add(drawableElement);
        return drawableElement;
    }

    public List<? extends class_364> method_25396() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : drawables) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }
}
