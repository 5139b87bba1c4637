// Stand-in for Minecraft 1.21.1's client.color.block.BlockColorProvider (intermediary class_322).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_322 {
}
