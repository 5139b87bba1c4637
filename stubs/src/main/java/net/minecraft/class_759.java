// Stand-in for Minecraft 1.21.1's client.render.item.HeldItemRenderer (intermediary class_759).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_759 {
    public void method_3224(class_4587 arg0, class_1306 arg1, float arg2) {  }
    public void method_3228(class_742 arg0, float arg1, float arg2, class_1268 arg3, float arg4, class_1799 arg5, float arg6, class_4587 arg7, class_4597 arg8, int arg9) {  }
    public void method_3233(class_1309 arg0, class_1799 arg1, class_811 arg2, boolean arg3, class_4587 arg4, class_4597 arg5, int arg6) {  }
}
