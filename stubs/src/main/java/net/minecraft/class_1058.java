// Stand-in for Minecraft 1.21.1's client.texture.Sprite (intermediary class_1058).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1058 {
    public class_4588 method_24108(class_4588 arg0) { return null; }
}
