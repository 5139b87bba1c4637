/*
 * Replaces the result of MyRenderHelper.transformFogDistance, but only when fog is enabled and a
 * portal carrying the vision tag is being rendered. In that case it returns the input distance
 * doubled. In every other case it returns without setting a value, so the original method runs
 * unchanged.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.MyRenderHelper;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

@Environment(EnvType.CLIENT)
@Mixin(MyRenderHelper.class)
public class MyRenderHelperMixin {
  /**
   * Same tag string as in PortalRendererMixin, so both mixins pick out the same portals.
   */
  private static final String VISION_PORTAL_TAG = "strangerthings:vecna_vision";

  // Fog distances are scaled up while rendering through Vecna's vision portal.
  private static final float VISION_PORTAL_FOG_DISTANCE_MULTIPLIER = 2.0F;

  @Inject(
      method = "transformFogDistance(F)F",
      at = @At("HEAD"),
      cancellable = true
  )
  private static void strangerthings$keepFogForVisionPortal(float distance, CallbackInfoReturnable<Float> cir) {
    // If either guard fails, cir is left untouched and the original transform applies.
    if (!WorldRenderInfo.isFogEnabled()) {
      return;
    }
    if (!PortalRendering.isRendering()) {
      return;
    }

    Portal portal = PortalRendering.getRenderingPortal();
    if (portal != null && VISION_PORTAL_TAG.equals(portal.portalTag)) {
      // For example, a distance of 64 becomes 128. Setting the return value cancels the original
      // method, so its own transform is not applied on top.
      cir.setReturnValue(distance * VISION_PORTAL_FOG_DISTANCE_MULTIPLIER);
    }
  }
}
