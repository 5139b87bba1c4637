/*
 * Decides, on the client, how a tagged fuse-view portal leading from the Upside Down into the
 * Abyss is drawn. register installs a PortalRenderer predicate that hides such a portal until
 * getCameraCeilingDistance reports at most RENDER_START_CEILING_DISTANCE. renderFadeOverlay paints
 * a screen triangle in a fixed dark tint over it, with opacity taken from the same distance.
 * register's predicate, renderFadeOverlay and shouldRenderPortalSky all gate on isTargetPortal,
 * and predicate and overlay share the distance measure, so the two thresholds must stay in step.
 */
package org.lorderia.strangerthings.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.MyRenderHelper;
import qouteall.imm_ptl.core.render.renderer.PortalRenderer;

@Environment(EnvType.CLIENT)
public final class AbyssStackPortalRenderController {
    /**
     * Portals count only when their method_5752 set holds this exact string.
     */
    private static final String AUTO_STACK_TAG = "strangerthings:abyss_stack_auto";
    private static final float UPSIDE_DOWN_SKY_R = 0.04F;
    private static final float UPSIDE_DOWN_SKY_G = 0.06F;
    private static final float UPSIDE_DOWN_SKY_B = 0.14F;
    // The overlay fades out as the camera moves from the start distance down to the complete distance.
    private static final double RENDER_START_CEILING_DISTANCE = 32.0;
    private static final double FADE_COMPLETE_CEILING_DISTANCE = 12.0;

    /**
     * Guards register so a second call does not add the predicate again.
     */
    private static boolean registered;

    private AbyssStackPortalRenderController() {
    }

    public static void register() {
        if (registered) {
            return;
        }
        registered = true;

        // Non-target portals always pass; a target portal renders only once the distance is at
        // most 32, so at exactly 32 it renders while getFadeOverlayAlpha still returns 1, covering
        // it fully.
        PortalRenderer.PORTAL_RENDERING_PREDICATE.register(
            portal -> !isTargetPortal(portal) || getCameraCeilingDistance(portal) <= RENDER_START_CEILING_DISTANCE
        );
    }

    public static void renderFadeOverlay(Portal portal) {
        if (!isTargetPortal(portal)) {
            return;
        }

        float alpha = getFadeOverlayAlpha(getCameraCeilingDistance(portal));
        if (alpha <= 0.0F) {
            return;
        }

        // Blending on and depth testing and writes off let the triangle draw over the whole view
        // without touching the depth buffer; afterwards the state is set to depth on and blend
        // off, whatever it was before.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);

        // Colour components become 0–255 ints: 0.04, 0.06 and 0.14 give 10, 15 and 36, and an
        // alpha of 0.5 rounds up to 128.
        MyRenderHelper.renderScreenTriangle(
            Math.round(UPSIDE_DOWN_SKY_R * 255.0F),
            Math.round(UPSIDE_DOWN_SKY_G * 255.0F),
            Math.round(UPSIDE_DOWN_SKY_B * 255.0F),
            Math.round(alpha * 255.0F)
        );

        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    public static boolean shouldRenderPortalSky(Portal portal) {
        return isTargetPortal(portal);
    }

    /**
     * Every check must pass, in order: a non-null fuse-view portal, the tag, a source level keyed
     * as the Upside Down, an Abyss destination, a normal whose field_1351 component is at most
     * -0.5, and a client world that is itself the Upside Down.
     */
    private static boolean isTargetPortal(Portal portal) {
        if (portal == null || !portal.isFuseView()) {
            return false;
        }
        if (!portal.method_5752().contains(AUTO_STACK_TAG)) {
            return false;
        }

        if (portal.method_37908() == null
            || !portal.method_37908().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return false;
        }

        if (!AbyssDimension.ABYSS_LEVEL_KEY.equals(portal.getDestDim())) {
            return false;
        }

        if (portal.getNormal().field_1351 > -0.5) {
            return false;
        }

        var clientWorld = class_310.method_1551().field_1687;
        return clientWorld != null
            && clientWorld.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
    }

    private static double getCameraCeilingDistance(Portal portal) {
        class_310 client = class_310.method_1551();
        // When field_1773 is null the camera position falls back to class_243.field_1353.
        class_243 cameraPos = client.field_1773 != null
            ? client.field_1773.method_19418().method_19326()
            : class_243.field_1353;
        // Negative differences clamp to 0 through Math.max, so a camera at or past the portal's
        // field_1351 reads as distance 0.
        return Math.max(0.0, portal.method_19538().field_1351 - cameraPos.field_1351);
    }

    private static float getFadeOverlayAlpha(double ceilingDistance) {
        if (ceilingDistance >= RENDER_START_CEILING_DISTANCE) {
            return 1.0F;
        }

        // Linear ramp between the two distances: 22 gives (22-12)/20 = 0.5 and 12 gives 0; the
        // ratio goes to class_3532.method_15363 with bounds 0 and 1, and any result at or below 0
        // makes renderFadeOverlay return early.
        return class_3532.method_15363(
            (float) ((ceilingDistance - FADE_COMPLETE_CEILING_DISTANCE)
                / (RENDER_START_CEILING_DISTANCE - FADE_COMPLETE_CEILING_DISTANCE)),
            0.0F,
            1.0F
        );
    }
}
