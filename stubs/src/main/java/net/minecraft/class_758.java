// Stand-in for Minecraft 1.21.1's client.render.BackgroundRenderer (intermediary class_758): the fog colour of the
// frame (the biome's fog colour as the dimension effects adjust it, drawn toward the sky colour with view distance,
// darker in rain) and the fog distances handed to RenderSystem.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_758 {
    private static float field_4034;
    private static float field_4033;
    private static float field_4032;

    /**
     * Only the open-air case is handled: the game's fog colours for water, lava and powder snow,
     * and for blindness and darkness, are not applied here, and rain counts at full strength
     * rather than by the rain gradient.
     */
    public static void method_3210(class_4184 camera, float tickDelta, class_638 world, int viewDistance, float skyDarkness) {
        class_243 pos = camera.method_19326();
        float sunHeight = class_3532.method_15363(class_3532.method_15362(world.skyAngle() * (float) (Math.PI * 2)) * 2.0F + 0.5F, 0.0F, 1.0F);
        int biomeFog = world.method_23753(class_2338.method_49638(pos)).comp_349().method_24376();
        class_243 fog = world.method_28103().method_28112(
                new class_243((biomeFog >> 16 & 0xFF) / 255.0, (biomeFog >> 8 & 0xFF) / 255.0, (biomeFog & 0xFF) / 255.0), sunHeight);
        class_243 sky = world.method_23777(pos, tickDelta);
        float toSky = 1.0F - (float) Math.pow(0.25F + 0.75F * viewDistance / 32.0F, 0.25);
        field_4034 = (float) (fog.field_1352 + (sky.field_1352 - fog.field_1352) * toSky);
        field_4033 = (float) (fog.field_1351 + (sky.field_1351 - fog.field_1351) * toSky);
        field_4032 = (float) (fog.field_1350 + (sky.field_1350 - fog.field_1350) * toSky);
        if (world.method_8419()) {
            field_4034 *= 0.5F;
            field_4033 *= 0.5F;
            field_4032 *= 0.6F;
        }
        if (skyDarkness > 0.0F) {
            field_4034 = field_4034 * (1.0F - skyDarkness) + field_4034 * 0.7F * skyDarkness;
            field_4033 = field_4033 * (1.0F - skyDarkness) + field_4033 * 0.6F * skyDarkness;
            field_4032 = field_4032 * (1.0F - skyDarkness) + field_4032 * 0.6F * skyDarkness;
        }
        RenderSystem.clearColor(field_4034, field_4033, field_4032, 0.0F);
    }

    public static void method_3211(class_4184 camera, class_758.class_4596 fogType, float viewDistance, boolean thickFog, float tickDelta) {
        float fogStart;
        float fogEnd;
        // The camera's submersion and status effects are ignored here, unlike the game, which fogs
        // lava, powder snow and blindness first, and no fog shape is set.
        if (thickFog) {
            fogStart = viewDistance * 0.05F;
            fogEnd = Math.min(viewDistance, 192.0F) * 0.5F;
        } else if (fogType == class_758.class_4596.field_20945) {
            fogStart = 0.0F;
            fogEnd = viewDistance;
        } else {
            float fade = class_3532.method_15363(viewDistance / 10.0F, 4.0F, 64.0F);
            fogStart = viewDistance - fade;
            fogEnd = viewDistance;
        }
        RenderSystem.setShaderFogStart(fogStart);
        RenderSystem.setShaderFogEnd(fogEnd);
    }

    public enum class_4596 {
        field_20945,
        field_20946
    }
}
