// Stand-in for Minecraft 1.21.1's entity.ItemEntity (intermediary class_1542): a dropped stack that falls and
// despawns after five minutes.
package net.minecraft;

public class class_1542 extends class_1297 implements class_8046 {
    private class_1799 stack = class_1799.field_8037;
    private java.util.UUID throwerUuid;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    @Override
    public class_1297 method_24921() {
        return throwerUuid != null && method_37908() instanceof class_3218 world ? world.method_14190(throwerUuid) : null;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        tickPhysics();
        // Counts the entity age; the game uses a separate item age, which can be set to never
        // despawn.
        if (field_6012 >= 6000) {
            method_31472();
        }
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }
}
