// Stand-in for Minecraft 1.21.1's client.model.ModelData (intermediary class_5609).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_5609 {
    public class_5610 method_32111() { return null; }
}
