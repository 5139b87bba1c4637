// Stand-in for Minecraft 1.21.1's util.math.RotationAxis (intermediary class_7833): rotations about an axis. Its
// methods keep Mojang's names (the com.mojang.math package is not obfuscated).
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = rad -> new Quaternionf().rotationX(rad);
    class_7833 field_40716 = rad -> new Quaternionf().rotationY(rad);
    class_7833 field_40718 = rad -> new Quaternionf().rotationZ(rad);

    Quaternionf rotation(float rad);

    default Quaternionf rotationDegrees(float deg) {
        return rotation(deg * ((float) Math.PI / 180.0F));
    }
}
