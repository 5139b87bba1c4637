// Stand-in for Minecraft 1.21.1's client.render.entity.LivingEntityRenderer (intermediary class_922): turns the
// matrices to the entity's body, poses its model from its look and age, draws the model and then its features.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_922<T extends class_1309, M extends class_572<T>> extends class_897<T> {
    protected M field_4737;
    protected final List<class_970<T, M, ?>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    public M method_4038() {
        return field_4737;
    }

    protected final boolean method_4046(class_970<T, M, ?> feature) {
        return field_4738.add(feature);
    }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        method_4054(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }

    public void method_4054(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        matrices.method_22903();
        float bodyYaw = class_3532.method_17821(tickDelta, entity.field_6220, entity.field_6283);
        float headYaw = class_3532.method_17821(tickDelta, entity.field_6259, entity.field_6241);
        float pitch = class_3532.method_16439(tickDelta, entity.field_6004, entity.method_36455());
        float animationProgress = entity.field_6012 + tickDelta;
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - bodyYaw));
        matrices.method_22905(-1.0F, -1.0F, 1.0F);
        matrices.method_46416(0.0F, -1.501F, 0.0F);
        // Limb angle and distance are always zero here, where the game takes them from the
        // entity's limb animator, so models never pose walking legs.
        field_4737.method_17087(entity, 0.0F, 0.0F, animationProgress, headYaw - bodyYaw, pitch);
        if (!entity.method_5767()) {
            class_4588 vertices = vertexConsumers.getBuffer(class_1921.method_23578(method_3931(entity)));
            // The overlay is always the plain one; the game tints a hurt or dying entity red
            // through it.
            field_4737.renderParts(matrices, vertices, light, class_4608.field_21444, -1);
        }
        for (class_970<T, M, ?> feature : field_4738) {
            feature.method_4199(matrices, vertexConsumers, light, entity, 0.0F, 0.0F, tickDelta, animationProgress, headYaw - bodyYaw, pitch);
        }
        matrices.method_22909();
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
    }
}
