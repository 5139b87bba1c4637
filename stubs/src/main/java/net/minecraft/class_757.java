// Stand-in for Minecraft 1.21.1's client.render.GameRenderer (intermediary class_757).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_757 {
    public class_4184 method_19418() { return null; }
}
