// Stand-in for Minecraft 1.21.1's client.font.TextRenderer (intermediary class_327).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_327 {
    public int method_1727(java.lang.String arg0) { return 0; }
    public int method_27525(class_5348 arg0) { return 0; }
    public int method_30882(class_2561 arg0, float arg1, float arg2, int arg3, boolean arg4, org.joml.Matrix4f arg5, class_4597 arg6, class_327.class_6415 arg7, int arg8, int arg9) { return 0; }

    public enum class_6415 {
        field_33993, field_33994;
    }
}
