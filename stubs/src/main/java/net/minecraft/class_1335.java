// Stand-in for Minecraft 1.21.1's entity.ai.control.MoveControl (intermediary class_1335): turns the mob toward its
// target position and sets its forward speed; jumps up one block steps.
package net.minecraft;

public class class_1335 {
    protected final class_1308 entity;
    public double field_6370;
    public double field_6369;
    public double field_6367;
    public double field_6372;
    public class_1335.class_1336 field_6374 = class_1335.class_1336.field_6377;

    public class_1335(class_1308 entity) {
        this.entity = entity;
    }

    public boolean method_6241() {
        return field_6374 == class_1335.class_1336.field_6378;
    }

    public void method_6239(double x, double y, double z, double speed) {
        this.field_6370 = x;
        this.field_6369 = y;
        this.field_6367 = z;
        this.field_6372 = speed;
        this.field_6374 = class_1335.class_1336.field_6378;
    }

    public void method_6240() {
        // Acts only on a move order; the game also handles strafe and jumping states, which here
        // just stop the mob.
        if (field_6374 != class_1335.class_1336.field_6378) {
            entity.method_5930(0.0F);
            return;
        }
        field_6374 = class_1335.class_1336.field_6377;
        double dx = field_6370 - entity.method_23317();
        double dy = field_6369 - entity.method_23318();
        double dz = field_6367 - entity.method_23321();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            entity.method_5930(0.0F);
            return;
        }
        float yaw = (float) (class_3532.method_15349(dz, dx) * 180.0F / (float) Math.PI) - 90.0F;
        entity.method_36456(method_6238(entity.method_36454(), yaw, 90.0F));
        entity.method_6125((float) (field_6372 * entity.method_45325(class_5134.field_23719)));
        entity.method_5930((float) field_6372);
        // The game tests the rise against step height and mob width, and uses the jump control.
        if (dy > 0.5 && dx * dx + dz * dz < 2.0) {
            entity.method_6100(true);
        }
    }

    protected float method_6238(float from, float to, float max) {
        float delta = class_3532.method_15393(to - from);
        delta = class_3532.method_15363(delta, -max, max);
        float result = from + delta;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    public enum class_1336 {
        field_6377,
        field_6378,
        field_6379,
        field_6380
    }
}
