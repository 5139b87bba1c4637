// Stand-in for Minecraft 1.21.1's client.render.entity.PlayerEntityRenderer (intermediary class_1007).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_1007 extends class_922<class_742, Object> {
    public class_572.class_573 method_4210(class_742 arg0, class_1268 arg1) { return null; }
}
