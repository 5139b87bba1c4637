// Stand-in for Minecraft 1.21.1's client.render.entity.LivingEntityRenderer (intermediary class_922).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public abstract class class_922<T extends class_1309, M> extends class_897<T> {
    public void method_4054(class_1309 arg0, float arg1, float arg2, class_4587 arg3, class_4597 arg4, int arg5) {  }
}
