// Stand-in for Minecraft 1.21.1's client.render.entity.EntityRendererFactory (intermediary class_5617).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public interface class_5617<T extends class_1297> {

    public static class class_5618 {
        public class_1092 method_48481() { return null; }
    }
}
