// Stand-in for Minecraft 1.21.1's client.MinecraftClient (intermediary class_310).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_310 implements Executor {
    public class_1144 method_1483() { return null; }
    public boolean method_1493() { return false; }
    public void method_1507(class_437 arg0) {  }
    public static class_310 method_1551() { return null; }
    public class_634 method_1562() { return null; }
    public class_1041 method_22683() { return null; }
    public class_9779 method_60646() { return null; }
    public class_638 field_1687;
    public class_315 field_1690;
    public static final boolean field_1703 = false;
    public class_329 field_1705;
    public class_702 field_1713;
    public class_746 field_1724;
    public class_239 field_1765;
    public class_761 field_1769;
    public class_327 field_1772;
    public class_757 field_1773;
    public void execute(Runnable r) { r.run(); }
}
