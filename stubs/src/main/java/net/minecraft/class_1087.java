// Stand-in for Minecraft 1.21.1's client.render.model.BakedModel (intermediary class_1087).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_1087 {
}
