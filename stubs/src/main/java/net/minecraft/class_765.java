// Stand-in for Minecraft 1.21.1's client.render.LightmapTextureManager (intermediary class_765).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_765 {
    public float method_23284(class_2874 arg0, int arg1) { return 0; }
}
