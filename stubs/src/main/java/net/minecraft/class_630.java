// Stand-in for Minecraft 1.21.1's client.model.ModelPart (intermediary class_630).
package net.minecraft;

import java.util.*;
import java.util.function.*;
import java.util.concurrent.Executor;

public class class_630 {
    public void method_2851(float arg0, float arg1, float arg2) {  }
    public void method_22698(class_4587 arg0, class_4588 arg1, int arg2, int arg3) {  }
    public void method_22699(class_4587 arg0, class_4588 arg1, int arg2, int arg3, int arg4) {  }
    public class_630 method_32086(java.lang.String arg0) { return null; }
    public void method_33425(float arg0, float arg1, float arg2) {  }
    public float field_3654;
    public boolean field_3665;
    public float field_3674;
    public float field_3675;
    public float field_37938;
    public float field_37939;
    public float field_37940;
}
