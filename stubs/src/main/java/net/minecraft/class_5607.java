// Stand-in for Minecraft 1.21.1's client.model.TexturedModelData (intermediary class_5607).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_5607 {
    public class_630 method_32109() { return null; }
    public static class_5607 method_32110(class_5609 arg0, int arg1, int arg2) { return null; }
}
