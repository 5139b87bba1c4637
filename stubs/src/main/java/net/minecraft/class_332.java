// Stand-in for Minecraft 1.21.1's client.gui.DrawContext (intermediary class_332).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_332 {
    public void method_25292(int arg0, int arg1, int arg2, int arg3) {  }
    public void method_25294(int arg0, int arg1, int arg2, int arg3, int arg4) {  }
    public void method_25301(int arg0, int arg1, int arg2, int arg3) {  }
    public int method_25303(class_327 arg0, java.lang.String arg1, int arg2, int arg3, int arg4) { return 0; }
    public void method_27534(class_327 arg0, class_2561 arg1, int arg2, int arg3, int arg4) {  }
}
