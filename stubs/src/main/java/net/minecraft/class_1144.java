// Stand-in for Minecraft 1.21.1's ? (intermediary class_1144).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1144 {
    public void method_4870(class_1113 arg0) {  }
    public void method_4873(class_1113 arg0) {  }
    public void method_4875(class_2960 arg0, class_3419 arg1) {  }
    public boolean method_4877(class_1113 arg0) { return false; }
}
