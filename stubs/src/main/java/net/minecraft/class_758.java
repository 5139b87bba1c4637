// Stand-in for Minecraft 1.21.1's client.render.BackgroundRenderer (intermediary class_758).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_758 {
    public void method_3210(class_4184 arg0, float arg1, class_638 arg2, int arg3, float arg4) {  }
    public void method_3211(class_4184 arg0, class_758.class_4596 arg1, float arg2, boolean arg3, float arg4) {  }
    public float field_4032;
    public float field_4033;
    public float field_4034;

    public enum class_4596 {
        ;
    }
}
