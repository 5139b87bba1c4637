// Stand-in for Minecraft 1.21.1's client.render.block.BlockModels (intermediary class_773).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_773 {
    public class_1087 method_3335(class_2680 arg0) { return null; }
}
