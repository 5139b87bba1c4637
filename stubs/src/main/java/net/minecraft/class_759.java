// Stand-in for Minecraft 1.21.1's client.render.item.HeldItemRenderer (intermediary class_759): the first-person
// hands and the items in them, placed as the game places them.
package net.minecraft;

public class class_759 {
    private final class_918 itemRenderer;

    public class_759(class_918 itemRenderer) {
        this.itemRenderer = itemRenderer;
    }

    public void method_3233(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, int light) {
        if (!stack.method_7960()) {
            itemRenderer.method_23177(entity, stack, renderMode, leftHanded, matrices, vertexConsumers, entity.method_37908(), light,
                    class_4608.field_21444, entity.method_5628() + renderMode.ordinal());
        }
    }

    public void method_3224(class_4587 matrices, class_1306 arm, float equipProgress) {
        int side = arm == class_1306.field_6183 ? 1 : -1;
        matrices.method_46416(side * 0.56F, -0.52F + equipProgress * -0.6F, -0.72F);
    }

    public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item,
            float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light) {
        boolean mainHand = hand == class_1268.field_5808;
        class_1306 arm = mainHand ? player.method_6068() : player.method_6068().method_5928();
        matrices.method_22903();
        // An empty hand draws nothing here, where the game draws the bare arm, and maps, crossbows
        // and item use get none of the game's special handling.
        if (!item.method_7960()) {
            boolean right = arm == class_1306.field_6183;
            method_3224(matrices, arm, equipProgress);
            method_3233(player, item, right ? class_811.field_4322 : class_811.field_4321, !right, matrices, vertexConsumers, light);
        }
        matrices.method_22909();
    }

    /** Both hands of the local player, main hand first. */
    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        float pitch = class_3532.method_16439(tickDelta, player.field_6004, player.method_36455());
        // Swing and equip progress are always 0 here, where the game takes them from the player's
        // swing and its own equip animation.
        method_3228(player, tickDelta, pitch, class_1268.field_5808, 0.0F, player.method_6047(), 0.0F, matrices, vertexConsumers, light);
        method_3228(player, tickDelta, pitch, class_1268.field_5810, 0.0F, player.method_5998(class_1268.field_5810), 0.0F, matrices, vertexConsumers, light);
        vertexConsumers.method_22993();
    }
}
