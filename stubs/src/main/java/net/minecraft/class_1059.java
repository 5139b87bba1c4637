// Stand-in for Minecraft 1.21.1's client.texture.SpriteAtlasTexture (intermediary class_1059).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1059 {
    public class_1058 method_4608(class_2960 arg0) { return null; }
}
