// Stand-in for Minecraft 1.21.1's client.render.RenderTickCounter (intermediary class_9779).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_9779 {
    public float method_60637(boolean arg0) { return 0; }
}
