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

    /** What a broken block drops: its own item, as most blocks' loot tables give (no loot tables are read here). */
    public static java.util.List<class_1799> method_9562(class_2680 state, class_3218 world, class_2338 pos, class_2586 blockEntity) {
        class_1799 stack = new class_1799(state.method_26204().method_8389());
        return stack.method_7960() ? java.util.List.of() : java.util.List.of(stack);
    }

    public static void method_9511(class_2680 state, class_1937 world, class_2338 pos, class_2586 blockEntity, class_1297 entity, class_1799 tool) {
        if (world instanceof class_3218 serverWorld) {
            method_9562(state, serverWorld, pos, blockEntity).forEach(stack -> method_9577(world, pos, stack));
        }
    }

    /** Drops a stack as an item entity around the block's centre. */
    public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
        if (world.method_8608() || stack.method_7960()) {
            return;
        }
        double x = pos.method_10263() + 0.5 + (world.field_9229.method_43058() - 0.5) * 0.5;
        double y = pos.method_10264() + 0.5 + (world.field_9229.method_43058() - 0.5) * 0.5 - class_1299.field_6052.method_18388() / 2.0;
        double z = pos.method_10260() + 0.5 + (world.field_9229.method_43058() - 0.5) * 0.5;
        world.method_8649(new class_1542(world, x, y, z, stack));
    }

    // Whether the face of the block at pos facing `side` can hold a small attachment (a torch, a lantern); full faces
    // here, as the stand-in shapes are boxes.
    public static boolean method_20044(class_4538 world, class_2338 pos, class_2350 side) {
        return world.method_8320(pos).method_26206(world, pos, side);
    }

    public float method_9520() {
        return settings().resistance();
    }

    public String method_9539() {
        class_2960 id = class_7923.field_41175.method_10221(this);
        return "block." + id.method_12836() + "." + id.method_12832().replace('/', '.');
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
