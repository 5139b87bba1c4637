// Stand-in for Minecraft 1.21.1's util.math.Vec2f (intermediary class_241): two floats (a rotation: x the pitch, y
// the yaw).
package net.minecraft;

public class class_241 {
    public final float field_1343;
    public final float field_1342;

    public class_241(float x, float y) {
        this.field_1343 = x;
        this.field_1342 = y;
    }
}
