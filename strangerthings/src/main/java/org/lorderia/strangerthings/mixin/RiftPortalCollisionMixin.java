package org.lorderia.strangerthings.mixin;

import net.minecraft.class_265;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.compat.RiftCollisionHelper;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Replaces the rift portal's "this-side collision exclusion" with the
 * shape from {@link RiftCollisionHelper#getMeshExclusionShape(Portal)}.
 *
 * Scoped: only rift portals are affected. Other imm-ptl portals keep
 * their original behavior.
 */
@Mixin(value = Portal.class, remap = false)
public abstract class RiftPortalCollisionMixin {

    @Inject(method = "getThisSideCollisionExclusion()Lnet/minecraft/class_265;", at = @At("HEAD"), cancellable = true)
    private void strangerthings$meshCollisionExclusion(
        CallbackInfoReturnable<class_265> cir
    ) {
        // The cast goes through Object because the mixin class is not declared as a Portal.
        Portal self = (Portal) (Object) this;
        // For rift portals the original body is skipped, so the helper's shape is the only
        // exclusion. Other portals fall through to the original method.
        if (RiftCollisionHelper.isRiftPortal(self)) {
            cir.setReturnValue(RiftCollisionHelper.getMeshExclusionShape(self));
        }
    }
}
