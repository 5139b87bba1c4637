// Stand-in for Minecraft 1.21.1's client.render.VertexConsumer (intermediary class_4588).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_4588 {
    class_4588 method_1336(int arg0, int arg1, int arg2, int arg3);
    class_4588 method_22913(float arg0, float arg1);
    class_4588 method_22914(float arg0, float arg1, float arg2);
    class_4588 method_22915(float arg0, float arg1, float arg2, float arg3);
    class_4588 method_22918(org.joml.Matrix4f arg0, float arg1, float arg2, float arg3);
    class_4588 method_22922(int arg0);
    class_4588 method_60803(int arg0);
}
