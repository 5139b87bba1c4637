// Stand-in for Minecraft 1.21.1's client.render.RenderLayer (intermediary class_1921).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1921 {
    public static class_1921 method_23574() { return null; }
    public static class_1921 method_23580(class_2960 arg0) { return null; }
    public static class_1921 method_23581() { return null; }
    public static class_1921 method_23594() { return null; }
    public static class_1921 method_25448(class_2960 arg0) { return null; }
    public static class_1921 method_27949() { return null; }
}
