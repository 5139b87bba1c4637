// Stand-in for Minecraft 1.21.1's client.network.AbstractClientPlayerEntity (intermediary class_742).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public abstract class class_742 extends class_1657 {
    protected class_742(class_1937 world, java.util.UUID uuid, String name) {
        super(world, uuid, name);
    }

    public class_8685 method_52814() { return null; }
}
