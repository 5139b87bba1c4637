// Stand-in for Minecraft 1.21.1's ? (intermediary class_702).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_702 {
    public class_703 method_3056(class_2394 arg0, double arg1, double arg2, double arg3, double arg4, double arg5, double arg6) { return null; }
}
