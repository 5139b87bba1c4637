// Stand-in for Minecraft 1.21.1's network.packet.CustomPayload (intermediary class_8710).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
