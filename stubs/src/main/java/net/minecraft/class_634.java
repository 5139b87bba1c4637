// Stand-in for Minecraft 1.21.1's client.network.ClientPlayNetworkHandler (intermediary class_634).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_634 implements class_2602 {
    public class_640 method_2871(java.util.UUID arg0) { return null; }
}
