// Stand-in for Minecraft 1.21.1's block.Block (intermediary class_2248): a block type with its state manager (its
// properties and every state) and its default state.
package net.minecraft;

public class class_2248 extends class_4970 implements class_1935 {
    private final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        this.method_9515(builder);
        this.stateManager = builder.method_11668(class_2248::method_9564, class_2680::new);
        this.method_9590(this.stateManager.method_11664());
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return stateManager;
    }

    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
    }

    // Whether the face of the block at pos facing `side` can hold a small attachment (a torch, a lantern); full faces
    // here, as the stand-in shapes are boxes.
    public static boolean method_20044(class_4538 world, class_2338 pos, class_2350 side) {
        return world.method_8320(pos).method_26206(world, pos, side);
    }

    @Override
    public class_1792 method_8389() {
        class_1792 item = class_1792.field_8003.get(this);
        return item != null ? item : class_1802.field_8162;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41175.method_29113(this).map(class_5321::method_29177).orElse(null);
        return "Block{" + (id != null ? id : "unregistered") + "}";
    }
}
