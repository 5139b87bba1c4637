// Stand-in for Minecraft 1.21.1's item.SpawnEggItem (intermediary class_1826): spawns its entity type where it is used
// (a mob is initialised as one from a spawn egg), and has the two colours of its egg.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Map;

public class class_1826 extends class_1792 {
    private static final Map<class_1299<? extends class_1308>, class_1826> field_8017 = new IdentityHashMap<>();

    private final class_1299<?> type;
    private final int primaryColor;
    private final int secondaryColor;

    public class_1826(class_1299<? extends class_1308> type, int primaryColor, int secondaryColor, class_1792.class_1793 settings) {
        super(settings);
        this.type = type;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        field_8017.put(type, this);
    }

    public class_1299<?> method_8015(class_1799 stack) {
        // The game lets the stack's entity-data component name another type; this stub always
        // returns its own.
        return type;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 world = context.method_8045();
        if (world.method_8608()) {
            return class_1269.field_5812;
        }
        // Unlike the game, a clicked spawner block isn't set to this entity type here.
        class_2338 clicked = context.method_8037();
        class_2680 state = world.method_8320(clicked);
        class_2338 pos = state.method_26220(world, clicked).method_1110() ? clicked : clicked.method_10093(context.method_8038());
        class_1297 entity = method_8015(context.method_8041()).method_5883(world);
        if (entity == null) {
            return class_1269.field_5811;
        }
        class_1657 player = context.method_8036();
        float yaw = player != null ? player.method_36454() + 180.0F : 0.0F;
        entity.method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
        if (entity instanceof class_1308 mob) {
            mob.method_5943((class_3218) world, world.method_8404(pos), class_3730.field_16465, null);
        }
        world.method_8649(entity);
        if (player == null || !player.method_7337()) {
            context.method_8041().method_7934(1);
        }
        return class_1269.field_21466;
    }
}
