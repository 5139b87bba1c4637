// Stand-in for Minecraft 1.21.1's client.model.ModelPartBuilder (intermediary class_5606): the cuboids of a model
// part, each with its texture offset, size, dilation and mirroring.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    final List<CuboidData> cuboids = new ArrayList<>();
    private int textureX;
    private int textureY;
    private boolean mirror;

    public static class_5606 method_32108() {
        return new class_5606();
    }

    public class_5606 method_32101(int textureX, int textureY) {
        this.textureX = textureX;
        this.textureY = textureY;
        return this;
    }

    public class_5606 method_32096() {
        this.mirror = true;
        return this;
    }

    public class_5606 method_32098(float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY, float sizeZ, class_5605 extra) {
        cuboids.add(new CuboidData(textureX, textureY, offsetX, offsetY, offsetZ, sizeX, sizeY, sizeZ, extra, mirror));
        return this;
    }

    // The game's ModelCuboidData: one cuboid as built, made into a class_630.class_628 for a texture size.
    record CuboidData(int textureX, int textureY, float offsetX, float offsetY, float offsetZ, float sizeX, float sizeY,
            float sizeZ, class_5605 extra, boolean mirror) {
        class_630.class_628 createCuboid(int textureWidth, int textureHeight) {
            return new class_630.class_628(textureX, textureY, offsetX, offsetY, offsetZ, sizeX, sizeY, sizeZ,
                    extra.radiusX, extra.radiusY, extra.radiusZ, mirror, textureWidth, textureHeight);
        }
    }
}
