// Stand-in for Minecraft 1.21.1's client.render.entity.model.BipedEntityModel (intermediary class_572).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_572<T extends class_1309> {
    public void method_17087(class_1309 arg0, float arg1, float arg2, float arg3, float arg4, float arg5) {  }
    public class_630 field_3401;
    public class_630 field_27433;

    public enum class_573 {
        field_3408;
    }
}
