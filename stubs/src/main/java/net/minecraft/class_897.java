// Stand-in for Minecraft 1.21.1's client.render.entity.EntityRenderer (intermediary class_897): draws one type of
// entity; the base draws only the name tag, which here draws nothing.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
    public final class_898 field_4676;
    public float field_4673;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.method_32166();
    }

    public abstract class_2960 method_3931(T entity);

    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
    }
}
