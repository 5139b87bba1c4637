// Stand-in for Minecraft 1.21.1's client.network.ClientPlayerEntity (intermediary class_746).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_746 extends class_742 {
    public class_746(class_1937 world) {
        super(world, java.util.UUID.randomUUID(), "Player");
    }

    public boolean method_7337() { return false; }

    public boolean method_7325() { return false; }

    public boolean method_3134() { return false; }
    public class_744 field_3913;
}
