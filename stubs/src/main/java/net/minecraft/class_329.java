// Stand-in for Minecraft 1.21.1's ? (intermediary class_329).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_329 {
    public void method_1732(class_2561 arg0) {  }
}
