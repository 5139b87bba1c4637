// Stand-in for Minecraft 1.21.1's network.codec.PacketCodec (intermediary class_9139).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

}
