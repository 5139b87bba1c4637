// Stand-in for Minecraft 1.21.1's entity.LightningEntity (intermediary class_1538): strikes for a few ticks, sets
// fire where it lands unless it is cosmetic, then goes away.
package net.minecraft;

public class class_1538 extends class_1297 {
    private int ambientTick = 2;
    private boolean cosmetic;

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
    }

    public void method_29498(boolean cosmetic) {
        this.cosmetic = cosmetic;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The game lights fire only on normal or hard difficulty, also strikes nearby entities,
        // and may flash again.
        if (ambientTick == 2 && !method_37908().method_8608()) {
            method_6960(4);
        }
        if (--ambientTick < 0) {
            method_31472();
        }
    }

    public void method_6960(int spreadAttempts) {
        if (cosmetic || method_37908().method_8608()) {
            return;
        }
        class_2338 pos = method_24515();
        if (method_37908().method_8320(pos).method_26215() && !method_37908().method_8320(pos.method_10074()).method_26215()) {
            method_37908().method_8501(pos, class_2246.field_10036.method_9564());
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
