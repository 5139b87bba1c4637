// Stand-in for Minecraft 1.21.1's client.option.KeyBinding (intermediary class_304).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_304 implements Comparable<class_304> {
    public void method_1422(class_3675.class_306 arg0) {  }
    public static void method_1426() {  }
    public java.lang.String method_1428() { return null; }
    public boolean method_1434() { return false; }
    public boolean method_1436() { return false; }
    public void method_23481(boolean arg0) {  }
    public int compareTo(class_304 o) { return 0; }
}
