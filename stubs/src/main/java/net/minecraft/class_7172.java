// Stand-in for Minecraft 1.21.1's ? (intermediary class_7172).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_7172<T> {
    java.lang.Object method_41753();
}
