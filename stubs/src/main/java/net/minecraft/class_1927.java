// Stand-in for Minecraft 1.21.1's world.explosion.Explosion (intermediary class_1927).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1927 {
    public void method_8350(boolean arg0) {  }
    public class_1937 field_9187;
    public it.unimi.dsi.fastutil.objects.ObjectArrayList field_9188;
}
