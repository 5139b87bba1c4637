// Stand-in for Minecraft 1.21.1's client.model.ModelPartData (intermediary class_5610): a part being built, with its
// cuboids, transform and named children; createPart bakes it into a class_630 for a texture size.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
    private final List<class_5606.CuboidData> cuboidData;
    private final class_5603 rotationData;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(List<class_5606.CuboidData> cuboidData, class_5603 rotationData) {
        this.cuboidData = cuboidData;
        this.rotationData = rotationData;
    }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 rotationData) {
        class_5610 child = new class_5610(new ArrayList<>(builder.cuboids), rotationData);
        // Replacing a child of the same name drops that child's own children here; the game's
        // addChild moves them to the new one.
        children.put(name, child);
        return child;
    }

    public class_630 method_32112(int textureWidth, int textureHeight) {
        Map<String, class_630> parts = new HashMap<>();
        for (Map.Entry<String, class_5610> child : children.entrySet()) {
            parts.put(child.getKey(), child.getValue().method_32112(textureWidth, textureHeight));
        }
        List<class_630.class_628> cuboids = new ArrayList<>();
        for (class_5606.CuboidData data : cuboidData) {
            cuboids.add(data.createCuboid(textureWidth, textureHeight));
        }
        class_630 part = new class_630(cuboids, parts);
        part.method_2851(rotationData.pivotX, rotationData.pivotY, rotationData.pivotZ);
        part.method_33425(rotationData.pitch, rotationData.yaw, rotationData.roll);
        return part;
    }
}
