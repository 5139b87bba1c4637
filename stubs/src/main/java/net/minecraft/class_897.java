// Stand-in for Minecraft 1.21.1's client.render.entity.EntityRenderer (intermediary class_897).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public abstract class class_897<T extends class_1297> {
    public class_2960 method_3931(class_1297 arg0) { return null; }
    public void method_3936(class_1297 arg0, float arg1, float arg2, class_4587 arg3, class_4597 arg4, int arg5) {  }
    public float field_4673;
    public class_898 field_4676;
}
