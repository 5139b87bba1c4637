// Stand-in for Minecraft 1.21.1's client.render.entity.feature.ArmorFeatureRenderer (intermediary class_970): draws
// the armour a biped wears, each piece on a copy of the wearer's pose with only that slot's parts shown, then its
// trim and glint.
package net.minecraft;

public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> {
    private final class_922<T, M> context;
    private final A innerModel;
    private final A outerModel;
    private final class_1059 armorTrimsAtlas;

    public class_970(class_922<T, M> context, A innerModel, A outerModel, class_1092 bakery) {
        this.context = context;
        this.innerModel = innerModel;
        this.outerModel = outerModel;
        this.armorTrimsAtlas = bakery.method_24153(class_4722.field_42071);
    }

    public void method_4199(class_4587 matrices, class_4597 vertexConsumers, int light, T entity, float limbAngle,
            float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_4169(matrices, vertexConsumers, entity, class_1304.field_6174, light, getModel(class_1304.field_6174));
        method_4169(matrices, vertexConsumers, entity, class_1304.field_6172, light, getModel(class_1304.field_6172));
        method_4169(matrices, vertexConsumers, entity, class_1304.field_6166, light, getModel(class_1304.field_6166));
        method_4169(matrices, vertexConsumers, entity, class_1304.field_6169, light, getModel(class_1304.field_6169));
    }

    private void method_4169(class_4587 matrices, class_4597 vertexConsumers, T entity, class_1304 armorSlot, int light, A model) {
        class_1799 stack = entity.method_6118(armorSlot);
        if (!(stack.method_7909() instanceof class_1738 armorItem) || armorItem.method_7685() != armorSlot) {
            return;
        }
        context.method_4038().method_2818(model);
        setVisible(model, armorSlot);
        boolean inner = armorSlot == class_1304.field_6172;
        class_6880<class_1741> material = armorItem.method_7686();
        for (class_1741.class_9196 layer : material.comp_349().comp_2302()) {
            class_4588 vertices = vertexConsumers.getBuffer(class_1921.method_25448(layer.method_56693(inner)));
            // Every layer is drawn untinted (-1); the game tints the dyeable layers of a dyeable
            // stack with that stack's dye colour.
            model.renderParts(matrices, vertices, light, class_4608.field_21444, -1);
        }
        class_8053 trim = stack.method_57824(class_9334.field_49607);
        if (trim != null) {
            class_1058 sprite = armorTrimsAtlas.method_4608(inner ? trim.method_48434(material) : trim.method_48436(material));
            class_4588 vertices = sprite.method_24108(vertexConsumers.getBuffer(class_4722.method_48480(trim.method_48424().comp_349().comp_1905())));
            model.renderParts(matrices, vertices, light, class_4608.field_21444, -1);
        }
        if (stack.method_7958()) {
            model.renderParts(matrices, vertexConsumers.getBuffer(class_1921.method_27949()), light, class_4608.field_21444, -1);
        }
    }

    private A getModel(class_1304 slot) {
        return slot == class_1304.field_6172 ? innerModel : outerModel;
    }

    private void setVisible(A model, class_1304 slot) {
        model.field_3398.field_3665 = slot == class_1304.field_6169;
        model.field_3394.field_3665 = slot == class_1304.field_6169;
        model.field_3391.field_3665 = slot == class_1304.field_6174 || slot == class_1304.field_6172;
        model.field_3401.field_3665 = slot == class_1304.field_6174;
        model.field_27433.field_3665 = slot == class_1304.field_6174;
        model.field_3392.field_3665 = slot == class_1304.field_6172 || slot == class_1304.field_6166;
        model.field_3397.field_3665 = slot == class_1304.field_6172 || slot == class_1304.field_6166;
    }
}
