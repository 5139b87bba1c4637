// Stand-in for Minecraft 1.21.1's client.gui.screen.Screen (intermediary class_437).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public abstract class class_437 implements class_4068 {
    public void method_25419() {  }
    public void method_25420(class_332 arg0, int arg1, int arg2, float arg3) {  }
    public boolean method_25421() { return false; }
    public boolean method_25422() { return false; }
    protected void method_25426() {  }
    public class_364 method_37063(class_364 arg0) { return null; }
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;
    public class_327 field_22793;
    public void method_25394(class_332 arg0, int arg1, int arg2, float arg3) {  }
}
