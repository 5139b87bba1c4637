// Stand-in for Minecraft 1.21.1's client.option.Perspective (intermediary class_5498).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public enum class_5498 {
    field_26664, field_26665;
    public boolean method_31034() { return false; }
}
