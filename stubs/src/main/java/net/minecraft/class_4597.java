// Stand-in for Minecraft 1.21.1's client.render.VertexConsumerProvider (intermediary class_4597).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_4597 {
}
