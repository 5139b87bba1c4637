// Stand-in for Minecraft 1.21.1's client.render.OverlayTexture (intermediary class_4608).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_4608 {
    public static final int field_21444 = 0;
}
