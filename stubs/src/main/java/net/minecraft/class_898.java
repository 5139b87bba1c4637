// Stand-in for Minecraft 1.21.1's ? (intermediary class_898).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_898 {
    public double method_23168(class_1297 arg0) { return 0; }
    public org.joml.Quaternionf method_24197() { return null; }
    public class_4184 field_4686;
}
