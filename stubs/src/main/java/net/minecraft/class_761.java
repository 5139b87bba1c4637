// Stand-in for Minecraft 1.21.1's client.render.WorldRenderer (intermediary class_761).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_761 {
    public void method_3257(org.joml.Matrix4f arg0, org.joml.Matrix4f arg1, float arg2, class_4184 arg3, boolean arg4, java.lang.Runnable arg5) {  }
    public void method_3259(class_4587 arg0, org.joml.Matrix4f arg1, org.joml.Matrix4f arg2, float arg3, double arg4, double arg5, double arg6) {  }
    public void method_18146(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5) {  }
    public void method_22710(class_9779 arg0, boolean arg1, class_4184 arg2, class_757 arg3, class_765 arg4, org.joml.Matrix4f arg5, org.joml.Matrix4f arg6) {  }
    public void method_22714(class_765 arg0, float arg1, double arg2, double arg3, double arg4) {  }
}
