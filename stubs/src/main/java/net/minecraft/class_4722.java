// Stand-in for Minecraft 1.21.1's client.render.TexturedRenderLayers (intermediary class_4722).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_4722 {
    public static class_1921 method_48480(boolean arg0) { return null; }
    public static final class_2960 field_42071 = null;
}
