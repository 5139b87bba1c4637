// Stand-in for Minecraft 1.21.1's client.texture.Sprite (intermediary class_1058): a sprite's place in its atlas; the
// vertex consumer it hands out maps texture coordinates into that place.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlasId;
    private final class_2960 id;
    private final float minU;
    private final float maxU;
    private final float minV;
    private final float maxV;

    /**
     * Takes the texture-coordinate bounds directly, whereas the game's Sprite is built from its
     * contents, atlas size and pixel position and computes them.
     */
    public class_1058(class_2960 atlasId, class_2960 id, float minU, float maxU, float minV, float maxV) {
        this.atlasId = atlasId;
        this.id = id;
        this.minU = minU;
        this.maxU = maxU;
        this.minV = minV;
        this.maxV = maxV;
    }

    public class_4588 method_24108(class_4588 consumer) {
        return new class_4588() {
            @Override
            public class_4588 method_22912(float x, float y, float z) {
                consumer.method_22912(x, y, z);
                return this;
            }

            @Override
            public class_4588 method_1336(int red, int green, int blue, int alpha) {
                consumer.method_1336(red, green, blue, alpha);
                return this;
            }

            @Override
            public class_4588 method_22913(float u, float v) {
                consumer.method_22913(minU + (maxU - minU) * u, minV + (maxV - minV) * v);
                return this;
            }

            @Override
            public class_4588 method_22917(int u, int v) {
                consumer.method_22917(u, v);
                return this;
            }

            @Override
            public class_4588 method_22921(int u, int v) {
                consumer.method_22921(u, v);
                return this;
            }

            @Override
            public class_4588 method_22914(float x, float y, float z) {
                consumer.method_22914(x, y, z);
                return this;
            }
        };
    }

    @Override
    public String toString() {
        return "TextureAtlasSprite{contents='" + id + "', atlas='" + atlasId + "', u0=" + minU + ", u1=" + maxU
                + ", v0=" + minV + ", v1=" + maxV + "}";
    }
}
