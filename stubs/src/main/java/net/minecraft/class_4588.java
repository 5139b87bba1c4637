// Stand-in for Minecraft 1.21.1's client.render.VertexConsumer (intermediary class_4588): takes vertices one element
// at a time; the defaults turn the other forms into the six the game leaves abstract.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
    class_4588 method_22912(float x, float y, float z);

    class_4588 method_1336(int red, int green, int blue, int alpha);

    class_4588 method_22913(float u, float v);

    class_4588 method_22917(int u, int v);

    class_4588 method_22921(int u, int v);

    class_4588 method_22914(float x, float y, float z);

    default class_4588 method_22915(float red, float green, float blue, float alpha) {
        return method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default class_4588 method_22922(int uv) {
        return method_22917(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    default class_4588 method_60803(int uv) {
        return method_22921(uv & 0xFFFF, uv >> 16 & 0xFFFF);
    }

    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
        Vector3f position = matrix.transformPosition(x, y, z, new Vector3f());
        return method_22912(position.x(), position.y(), position.z());
    }
}
