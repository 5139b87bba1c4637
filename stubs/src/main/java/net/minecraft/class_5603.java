// Stand-in for Minecraft 1.21.1's client.model.ModelTransform (intermediary class_5603).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_5603 {
    public static final class_5603 field_27701 = null;
}
