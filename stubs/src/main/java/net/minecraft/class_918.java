// Stand-in for Minecraft 1.21.1's client.render.item.ItemRenderer (intermediary class_918): places an item's model in
// the matrices as the game does before its quads would be drawn.
package net.minecraft;

public class class_918 {
    private final class_1092 modelManager;

    public class_918(class_1092 modelManager) {
        this.modelManager = modelManager;
    }

    public void method_23177(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, class_1937 world, int light, int overlay, int seed) {
        if (!stack.method_7960()) {
            method_23179(stack, renderMode, leftHanded, matrices, vertexConsumers, light, overlay, modelManager.method_4744());
        }
    }

    public void method_23179(class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices,
            class_4597 vertexConsumers, int light, int overlay, class_1087 model) {
        if (stack.method_7960()) {
            return;
        }
        matrices.method_22903();
        // The model's transform for this mode is the identity for a model with no display settings.
        matrices.method_46416(-0.5F, -0.5F, -0.5F);
        matrices.method_22909();
    }
}
