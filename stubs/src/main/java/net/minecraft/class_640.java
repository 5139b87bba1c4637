// Stand-in for Minecraft 1.21.1's client.network.PlayerListEntry (intermediary class_640).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_640 {
    public class_8685 method_52810() { return null; }
}
