// Stand-in for Minecraft 1.21.1's client.render.Camera (intermediary class_4184).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_4184 {
    public void method_19321(class_1922 arg0, class_1297 arg1, boolean arg2, boolean arg3, float arg4) {  }
    public void method_19325(float arg0, float arg1) {  }
    public class_243 method_19326() { return null; }
    public void method_19327(double arg0, double arg1, double arg2) {  }
    public class_1297 method_19331() { return null; }
    public org.joml.Quaternionf method_23767() { return null; }
    public float field_18717;
    public float field_18718;
}
