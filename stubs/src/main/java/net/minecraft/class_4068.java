// Stand-in for Minecraft 1.21.1's ? (intermediary class_4068).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_4068 {
    void method_25394(class_332 arg0, int arg1, int arg2, float arg3);
}
