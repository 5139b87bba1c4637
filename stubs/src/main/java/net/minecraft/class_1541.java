// Stand-in for Minecraft 1.21.1's entity.TntEntity (intermediary class_1541): primed TNT, which falls and, when its
// fuse (80 ticks) has burnt, explodes with power 4 where it is.
package net.minecraft;

public class class_1541 extends class_1297 {
    private int fuse = 80;

    public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void method_5773() {
        if (!method_5740()) {
            method_18799(method_18798().method_1031(0, -0.04, 0));
        }
        method_5784(class_1313.field_6308, method_18798());
        method_18799(method_18798().method_1021(0.98));
        if (method_24828()) {
            class_243 velocity = method_18798();
            method_18799(new class_243(velocity.field_1352 * 0.7, velocity.field_1351 * -0.5, velocity.field_1350 * 0.7));
        }
        fuse--;
        if (fuse <= 0) {
            method_31472();
            if (!method_37908().method_8608()) {
                method_37908().method_8437(this, method_23317(), method_23318() + method_17682() * 0.0625, method_23321(), 4.0F, class_1937.class_7867.field_40891);
            }
        }
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /**
     * Nothing is read or saved; the game saves the fuse, so a reloaded TNT here restarts at 80
     * ticks.
     */
    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }
}
