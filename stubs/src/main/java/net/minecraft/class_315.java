// Stand-in for Minecraft 1.21.1's client.option.GameOptions (intermediary class_315).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_315 {
    public void method_1640() {  }
    public void method_31043(class_5498 arg0) {  }
    public class_5498 method_31044() { return null; }
    public class_7172 method_42503() { return null; }
    public class_304 field_1832;
    public class_304 field_1871;
    public class_304 field_1874;
    public class_304 field_1886;
    public class_304 field_1904;
    public class_5498 field_26677;
}
