package org.lorderia.strangerthings.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.lorderia.strangerthings.compat.RiftCollisionHelper;

import qouteall.imm_ptl.core.collision.PortalCollisionHandler;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Disables ImmPtl's {@code Helper.boxContains} fast path in
 * {@code processThisSideCollisionShape} for rift portals only, so their
 * collision goes through the remaining shape-processing path instead.
 * Other portals keep the original check.
 */
@Mixin(value = PortalCollisionHandler.class, remap = false)
public class RiftCollisionFastPathMixin {

    @WrapOperation(
        method = "processThisSideCollisionShape(Lnet/minecraft/class_265;Ljava/util/List;)Lnet/minecraft/class_265;",
        at = @At(
            value = "INVOKE",
            target = "Lqouteall/q_misc_util/Helper;boxContains(Lnet/minecraft/class_238;Lnet/minecraft/class_238;)Z"
        )
    )
    private static boolean strangerthings$skipFastPathForRifts(
        net.minecraft.class_238 outer,
        net.minecraft.class_238 inner,
        Operation<Boolean> original,
        @Local Portal portal
    ) {
        // A false result makes the caller treat the box as not contained, so rift portals always
        // take the longer path. @Local needs exactly one Portal local in the target method. A
        // second one makes the capture ambiguous.
        if (RiftCollisionHelper.isRiftPortal(portal)) {
            return false; // skip the box-containment fast path for rift portals
        }
        // Other portals get the original check with unchanged arguments.
        return original.call(outer, inner);
    }
}
