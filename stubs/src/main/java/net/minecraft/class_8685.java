// Stand-in for Minecraft 1.21.1's client.util.SkinTextures (intermediary class_8685).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_8685 {

    public enum class_7920 {
        field_41122;
    }
}
