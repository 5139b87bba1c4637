// Stand-in for Minecraft 1.21.1's client.sound.PositionedSoundInstance (intermediary class_1109).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1109 implements class_1113 {
    public static class_1109 method_4757(class_3414 arg0, float arg1, float arg2) { return null; }
}
