// Stand-in for Minecraft 1.21.1's client.util.InputUtil (intermediary class_3675).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_3675 {

    public static class class_306 {
        public java.lang.String method_1441() { return null; }
    }

    public enum class_307 {
        field_1668;
        public class_3675.class_306 method_1447(int arg0) { return null; }
    }
}
