// Stand-in for Minecraft 1.21.1's ? (intermediary class_1092).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1092 {
    public class_1059 method_24153(class_2960 arg0) { return null; }
}
