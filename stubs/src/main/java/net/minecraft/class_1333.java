// Stand-in for Minecraft 1.21.1's entity.ai.control.LookControl (intermediary class_1333): turns the mob's head
// (and pitch) toward what it looks at.
package net.minecraft;

public class class_1333 {
    protected final class_1308 entity;
    protected float maxYawChange;
    protected float maxPitchChange;
    protected int lookAtTimer;
    protected double x;
    protected double y;
    protected double z;

    public class_1333(class_1308 entity) {
        this.entity = entity;
    }

    public void method_20248(double x, double y, double z) {
        // The limits are fixed here; the game asks the mob for its own maximum look changes.
        method_6230(x, y, z, 10.0F, 40.0F);
    }

    public void method_6226(class_1297 entity, float maxYawChange, float maxPitchChange) {
        method_6230(entity.method_23317(), entity.method_23320(), entity.method_23321(), maxYawChange, maxPitchChange);
    }

    public void method_6230(double x, double y, double z, float maxYawChange, float maxPitchChange) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.maxYawChange = maxYawChange;
        this.maxPitchChange = maxPitchChange;
        this.lookAtTimer = 2;
    }

    public void method_6231() {
        // Here an expired timer leaves the head alone; the game turns it back toward the body.
        if (lookAtTimer <= 0) {
            return;
        }
        lookAtTimer--;
        double dx = x - entity.method_23317();
        double dy = y - entity.method_23320();
        double dz = z - entity.method_23321();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        float yaw = (float) (class_3532.method_15349(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        float pitch = (float) -(class_3532.method_15349(dy, horizontal) * 180.0F / (float) Math.PI);
        entity.field_6241 = step(entity.field_6241, yaw, maxYawChange);
        entity.method_36457(step(entity.method_36455(), pitch, maxPitchChange));
    }

    private static float step(float from, float to, float max) {
        return from + class_3532.method_15363(class_3532.method_15393(to - from), -max, max);
    }
}
