// Stand-in for Minecraft 1.21.1's ? (intermediary class_1041).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1041 {
    public int method_4486() { return 0; }
    public int method_4502() { return 0; }
}
