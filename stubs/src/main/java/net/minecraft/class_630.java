// Stand-in for Minecraft 1.21.1's client.model.ModelPart (intermediary class_630): a part of an entity model with its
// pivot, angles, scale, cuboids and named children. render() moves the matrices as the game does and hands each
// cuboid face's vertices to the vertex consumer.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_630 {
    public float field_3657;
    public float field_3656;
    public float field_3655;
    public float field_3654;
    public float field_3675;
    public float field_3674;
    public float field_37938 = 1.0F;
    public float field_37939 = 1.0F;
    public float field_37940 = 1.0F;
    public boolean field_3665 = true;
    private final List<class_630.class_628> cuboids;
    private final Map<String, class_630> children;

    public class_630(List<class_630.class_628> cuboids, Map<String, class_630> children) {
        this.cuboids = cuboids;
        this.children = children;
    }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    public void method_2851(float x, float y, float z) {
        this.field_3657 = x;
        this.field_3656 = y;
        this.field_3655 = z;
    }

    public void method_33425(float pitch, float yaw, float roll) {
        this.field_3654 = pitch;
        this.field_3675 = yaw;
        this.field_3674 = roll;
    }

    public void method_17138(class_630 part) {
        this.field_37938 = part.field_37938;
        this.field_37939 = part.field_37939;
        this.field_37940 = part.field_37940;
        this.field_3654 = part.field_3654;
        this.field_3675 = part.field_3675;
        this.field_3674 = part.field_3674;
        this.field_3657 = part.field_3657;
        this.field_3656 = part.field_3656;
        this.field_3655 = part.field_3655;
    }

    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
        if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) {
            matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
        }
        if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F) {
            matrices.method_22905(field_37938, field_37939, field_37940);
        }
    }

    public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
        method_22699(matrices, vertices, light, overlay, -1);
    }

    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // The game's ModelPart also has a hidden flag that skips its own cuboids while still
        // drawing its children; this stub has no such flag, so a visible part always draws its
        // cuboids.
        if (!field_3665 || (cuboids.isEmpty() && children.isEmpty())) {
            return;
        }
        matrices.method_22903();
        method_22703(matrices);
        class_4587.class_4665 entry = matrices.method_23760();
        for (class_630.class_628 cuboid : cuboids) {
            cuboid.render(entry, vertices, light, overlay, color);
        }
        for (class_630 child : children.values()) {
            child.method_22699(matrices, vertices, light, overlay, color);
        }
        matrices.method_22909();
    }

    // The game's Cuboid: a box in model pixels, its six faces textured from the standard box layout.
    public static final class class_628 {
        private final float[][] faceCorners = new float[6 * 4][];
        private final float[][] faceUvs = new float[6 * 4][];
        private final Vector3f[] faceNormals = new Vector3f[6];

        public class_628(int u, int v, float x, float y, float z, float sizeX, float sizeY, float sizeZ,
                float extraX, float extraY, float extraZ, boolean mirror, float textureWidth, float textureHeight) {
            float minX = x - extraX;
            float minY = y - extraY;
            float minZ = z - extraZ;
            float maxX = x + sizeX + extraX;
            float maxY = y + sizeY + extraY;
            float maxZ = z + sizeZ + extraZ;
            if (mirror) {
                float swap = maxX;
                maxX = minX;
                minX = swap;
            }
            float[] v1 = {minX, minY, minZ};
            float[] v2 = {maxX, minY, minZ};
            float[] v3 = {maxX, maxY, minZ};
            float[] v4 = {minX, maxY, minZ};
            float[] v5 = {minX, minY, maxZ};
            float[] v6 = {maxX, minY, maxZ};
            float[] v7 = {maxX, maxY, maxZ};
            float[] v8 = {minX, maxY, maxZ};
            float u0 = u;
            float u1 = u + sizeZ;
            float u2 = u + sizeZ + sizeX;
            float u3 = u + sizeZ + sizeX + sizeX;
            float u4 = u + sizeZ + sizeX + sizeZ;
            float u5 = u + sizeZ + sizeX + sizeZ + sizeX;
            float vt0 = v;
            float vt1 = v + sizeZ;
            float vt2 = v + sizeZ + sizeY;
            face(0, new float[][] {v6, v5, v1, v2}, u1, vt0, u2, vt1, 0, -1, 0, mirror, textureWidth, textureHeight);
            face(1, new float[][] {v3, v4, v8, v7}, u2, vt1, u3, vt0, 0, 1, 0, mirror, textureWidth, textureHeight);
            face(2, new float[][] {v1, v5, v8, v4}, u0, vt1, u1, vt2, -1, 0, 0, mirror, textureWidth, textureHeight);
            face(3, new float[][] {v2, v1, v4, v3}, u1, vt1, u2, vt2, 0, 0, -1, mirror, textureWidth, textureHeight);
            face(4, new float[][] {v6, v2, v3, v7}, u2, vt1, u4, vt2, 1, 0, 0, mirror, textureWidth, textureHeight);
            face(5, new float[][] {v5, v6, v7, v8}, u4, vt1, u5, vt2, 0, 0, 1, mirror, textureWidth, textureHeight);
        }

        private void face(int index, float[][] corners, float uA, float vA, float uB, float vB, float nx, float ny, float nz,
                boolean flip, float textureWidth, float textureHeight) {
            float[][] uvs = {{uB / textureWidth, vA / textureHeight}, {uA / textureWidth, vA / textureHeight},
                {uA / textureWidth, vB / textureHeight}, {uB / textureWidth, vB / textureHeight}};
            for (int i = 0; i < 4; i++) {
                int from = flip ? 3 - i : i;
                faceCorners[index * 4 + i] = corners[from];
                faceUvs[index * 4 + i] = uvs[from];
            }
            faceNormals[index] = new Vector3f(flip ? -nx : nx, ny, nz);
        }

        void render(class_4587.class_4665 entry, class_4588 vertices, int light, int overlay, int color) {
            Matrix4f position = entry.method_23761();
            Matrix3f normalMatrix = entry.method_23762();
            int alpha = color >>> 24;
            int red = color >> 16 & 0xFF;
            int green = color >> 8 & 0xFF;
            int blue = color & 0xFF;
            for (int face = 0; face < 6; face++) {
                Vector3f normal = normalMatrix.transform(new Vector3f(faceNormals[face]));
                for (int i = 0; i < 4; i++) {
                    float[] corner = faceCorners[face * 4 + i];
                    float[] uv = faceUvs[face * 4 + i];
                    Vector3f pos = position.transformPosition(corner[0] / 16.0F, corner[1] / 16.0F, corner[2] / 16.0F, new Vector3f());
                    vertices.method_22912(pos.x(), pos.y(), pos.z())
                            .method_1336(red, green, blue, alpha)
                            .method_22913(uv[0], uv[1])
                            .method_22922(overlay)
                            .method_60803(light)
                            .method_22914(normal.x(), normal.y(), normal.z());
                }
            }
        }
    }
}
