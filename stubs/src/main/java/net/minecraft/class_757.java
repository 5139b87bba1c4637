// Stand-in for Minecraft 1.21.1's client.render.GameRenderer (intermediary class_757): each frame it places the camera
// on the camera entity, has the world renderer draw the world, then the first-person hands, the HUD and the screen.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_765 lightmapTextureManager = new class_765();
    private final class_759 firstPersonRenderer;
    private final class_4597.class_4598 vertexConsumers = new class_4597.class_4598();

    public class_757(class_310 client, class_759 firstPersonRenderer) {
        this.client = client;
        this.firstPersonRenderer = firstPersonRenderer;
    }

    public class_4184 method_19418() {
        return camera;
    }

    public void method_3192(class_9779 tickCounter, boolean tick) {
        // The tick argument is ignored here, whereas the game draws the world only when it is
        // true.
        if (client.field_1687 != null) {
            method_3188(tickCounter);
        }
        class_332 context = new class_332(vertexConsumers);
        if (client.field_1687 != null) {
            client.field_1705.method_1753(context, tickCounter);
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, 0, 0, tickCounter.method_60637(false));
        }
        vertexConsumers.method_22993();
    }

    public void method_3188(class_9779 tickCounter) {
        float tickDelta = tickCounter.method_60637(true);
        if (client.method_1560() == null) {
            client.method_1504(client.field_1724);
        }
        class_1297 focused = client.method_1560();
        if (focused == null) {
            return;
        }
        class_5498 perspective = client.field_1690.method_31044();
        camera.method_19321(client.field_1687, focused, !perspective.method_31034(), perspective.method_31035(), tickDelta);
        float viewDistance = client.field_1690.method_42503().method_41753() * 16.0F;
        class_1041 window = client.method_22683();
        // The field of view is a fixed 70 degrees, unlike the game, which takes the FOV option and
        // its modifiers, and the far plane uses the unclamped view-distance option.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), (float) window.method_4486() / window.method_4502(),
                0.05F, viewDistance * 4.0F);
        Matrix4f view = new Matrix4f().rotation(new Quaternionf(camera.method_23767()).conjugate());
        boolean renderBlockOutline = focused instanceof class_1657;
        client.field_1769.method_22710(tickCounter, renderBlockOutline, camera, this, lightmapTextureManager, view, projection);
        if (perspective.method_31034() && focused == client.field_1724) {
            firstPersonRenderer.method_22976(tickDelta, new class_4587(), vertexConsumers, client.field_1724, 0xF000F0);
        }
    }
}
