// Stand-in for Minecraft 1.21.1's world.BlockRenderView (intermediary class_1920): light levels. Sky light is full
// above the highest motion-blocking block, and none in a dimension without sky light; block light is the brightest
// nearby block's luminance, one less per step.
package net.minecraft;

public interface class_1920 extends class_1922 {
    default int method_8314(class_1944 type, class_2338 pos) {
        if (type == class_1944.field_9284) {
            if (this instanceof class_4538 view && !view.method_8597().comp_642()) {
                return 0;
            }
            for (int y = pos.method_10264() + 1; y < method_31600(); y++) {
                if (!method_8320(new class_2338(pos.method_10263(), y, pos.method_10260())).method_26215()) {
                    return 0;
                }
            }
            return 15;
        }
        int light = method_8320(pos).method_26213();
        for (class_2350 direction : class_2350.values()) {
            light = Math.max(light, method_8320(pos.method_10093(direction)).method_26213() - 1);
        }
        return Math.max(0, light);
    }
}
