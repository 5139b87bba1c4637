/*
 * Forces sky rendering inside PortalRenderer.renderPortalContent for two kinds of portal: those
 * with the vision tag and those that AbyssStackPortalRenderController.shouldRenderPortalSky
 * accepts. At the head of the call, two thread-local flags record which kind is being drawn. The
 * ModifyArg hook reads those flags when the argument to the builder's setDoRenderSky is passed. At
 * return, the fade overlay is drawn and both flags are removed. The head hook must set the flags
 * before setDoRenderSky is reached, or the argument hook would see stale defaults.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.AbyssStackPortalRenderController;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.renderer.PortalRenderer;

@Environment(EnvType.CLIENT)
@Mixin(PortalRenderer.class)
public class PortalRendererMixin {
  private static final String VISION_PORTAL_TAG = "strangerthings:vecna_vision";
  /**
   * Each flag defaults to FALSE per thread, so a setDoRenderSky call outside a marked
   * renderPortalContent keeps its original argument.
   */
  private static final ThreadLocal<Boolean> RENDERING_VISION_PORTAL = ThreadLocal.withInitial(() -> Boolean.FALSE);
  private static final ThreadLocal<Boolean> RENDERING_ABYSS_STACK_PORTAL = ThreadLocal.withInitial(() -> Boolean.FALSE);

  @Inject(
      method = "renderPortalContent(Lqouteall/imm_ptl/core/portal/Portal;)V",
      at = @At("HEAD")
  )
  private void strangerthings$markVisionPortal(Portal portal, CallbackInfo ci) {
    // A null portal counts as not a vision portal. The abyss check still receives the portal
    // exactly as passed.
    boolean isVisionPortal = portal != null && VISION_PORTAL_TAG.equals(portal.portalTag);
    RENDERING_VISION_PORTAL.set(isVisionPortal);
    RENDERING_ABYSS_STACK_PORTAL.set(AbyssStackPortalRenderController.shouldRenderPortalSky(portal));
  }

  @Inject(
      method = "renderPortalContent(Lqouteall/imm_ptl/core/portal/Portal;)V",
      at = @At("RETURN")
  )
  private void strangerthings$clearVisionPortal(Portal portal, CallbackInfo ci) {
    // The overlay is drawn before the flags are cleared. remove() resets each flag to its FALSE
    // initial value for the next call on this thread.
    AbyssStackPortalRenderController.renderFadeOverlay(portal);
    RENDERING_VISION_PORTAL.remove();
    RENDERING_ABYSS_STACK_PORTAL.remove();
  }

  @ModifyArg(
      method = "renderPortalContent(Lqouteall/imm_ptl/core/portal/Portal;)V",
      at = @At(
          value = "INVOKE",
          target = "Lqouteall/imm_ptl/core/render/context_management/WorldRenderInfo$Builder;setDoRenderSky(Z)Lqouteall/imm_ptl/core/render/context_management/WorldRenderInfo$Builder;"
      ),
      index = 0
  )
  private boolean strangerthings$renderSkyForVisionPortal(boolean original) {
    // Boolean.TRUE.equals compares the stored Boolean without unboxing it. Either flag forces
    // true; otherwise the renderer's own choice passes through.
    if (Boolean.TRUE.equals(RENDERING_VISION_PORTAL.get())
        || Boolean.TRUE.equals(RENDERING_ABYSS_STACK_PORTAL.get())) {
      return true;
    }
    return original;
  }
}
