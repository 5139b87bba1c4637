// Stand-in for Minecraft 1.21.1's client.render.Camera (intermediary class_4184): where the frame is seen from. Each
// frame it follows the focused entity's eyes, turned as the entity looks, and in third person backs away four blocks.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_1922 area;
    private class_1297 focusedEntity;
    private class_243 pos = class_243.field_1353;
    private float field_18717;
    private float field_18718;
    private final Quaternionf rotation = new Quaternionf();

    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.area = area;
        this.focusedEntity = focusedEntity;
        method_19325(focusedEntity.method_5705(tickDelta), focusedEntity.method_5695(tickDelta));
        method_19327(class_3532.method_16436(tickDelta, focusedEntity.field_6014, focusedEntity.method_23317()),
                class_3532.method_16436(tickDelta, focusedEntity.field_6036, focusedEntity.method_23318()) + focusedEntity.method_5751(),
                class_3532.method_16436(tickDelta, focusedEntity.field_5969, focusedEntity.method_23321()));
        if (thirdPerson) {
            if (inverseView) {
                method_19325(field_18718 + 180.0F, -field_18717);
            }
            moveBy(-4.0F, 0.0F, 0.0F);
        }
    }

    // Moves along the camera's own axes (forward, up, left).
    private void moveBy(float forward, float up, float left) {
        Vector3f offset = new Vector3f(left, up, -forward).rotate(rotation);
        method_19327(pos.field_1352 + offset.x(), pos.field_1351 + offset.y(), pos.field_1350 + offset.z());
    }

    protected void method_19325(float yaw, float pitch) {
        this.field_18717 = pitch;
        this.field_18718 = yaw;
        rotation.rotationYXZ((float) Math.PI - yaw * (float) (Math.PI / 180.0), -pitch * (float) (Math.PI / 180.0), 0.0F);
    }

    protected void method_19327(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    public class_243 method_19326() {
        return pos;
    }

    public class_1297 method_19331() {
        return focusedEntity;
    }

    public Quaternionf method_23767() {
        return rotation;
    }
}
