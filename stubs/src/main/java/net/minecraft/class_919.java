// Stand-in for Minecraft 1.21.1's client.render.entity.LightningEntityRenderer (intermediary class_919).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_919 extends class_897<class_1538> {
    public void method_4034(class_1538 arg0, float arg1, float arg2, class_4587 arg3, class_4597 arg4, int arg5) {  }
}
