// Stand-in for Minecraft 1.21.1's client.model.ModelPartData (intermediary class_5610).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_5610 {
    public class_5610 method_32117(java.lang.String arg0, class_5606 arg1, class_5603 arg2) { return null; }
}
