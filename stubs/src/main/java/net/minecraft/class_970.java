// Stand-in for Minecraft 1.21.1's client.render.entity.feature.ArmorFeatureRenderer (intermediary class_970).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> {
    public void method_4169(class_4587 arg0, class_4597 arg1, class_1309 arg2, class_1304 arg3, int arg4, class_572 arg5) {  }
}
