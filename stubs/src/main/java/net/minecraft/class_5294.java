// Stand-in for Minecraft 1.21.1's client.render.DimensionEffects (intermediary class_5294).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_5294 {
    public boolean method_28110(int arg0, int arg1) { return false; }
    public class_243 method_28112(class_243 arg0, float arg1) { return null; }

    public enum class_5401 {
        field_25639, field_25640;
    }
}
