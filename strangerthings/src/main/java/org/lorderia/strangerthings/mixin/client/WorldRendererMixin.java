package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Suppresses the block outline while the crosshair targets a block and is aimed at a rift
 * portal.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldRendererMixin {
    /**
     * Ordinal 0 selects the first boolean parameter of the frame render method. Returning false
     * here, before vanilla reads it, hides the block outline for the whole frame.
     */
    @ModifyVariable(method = "method_22710(Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lnet/minecraft/class_757;Lnet/minecraft/class_765;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private boolean strangerthings$suppressRiftBlockOutline(boolean renderBlockOutline) {
        if (!renderBlockOutline) {
            return false;
        }
        // renderBlockOutline is `true` here, meaning vanilla wants to draw a block outline.
        // We override it: if the player is aiming at the rift portal, suppress the outline.
        class_310 client = class_310.method_1551();
        // With no player or world there is nothing to test, so the vanilla choice stands.
        if (client.field_1724 == null || client.field_1687 == null) {
            return true;
        }
        // Only a block target produces an outline.
        if (client.field_1765 != null && client.field_1765.method_17783() == class_239.class_240.field_1332) {
            class_243 eyePos = client.field_1724.method_33571();
            class_243 lookVec = client.field_1724.method_5828(1.0f);
            for (Portal portal : client.field_1687.method_8390(
                    Portal.class,
                    class_238.method_30048(eyePos, 20.0, 20.0, 20.0),
                    p -> "strangerthings:rift_portal".equals(p.portalTag))) {
                // Check if the player is aiming roughly at the portal face.
                class_243 toPortal = portal.method_19538().method_1020(eyePos);
                // The look vector has length one, so this is how far along the view ray the portal
                // origin lies. Portals behind the eye, or 20 or more blocks ahead, are ignored.
                double distAlongLook = toPortal.method_1026(lookVec);
                if (distAlongLook > 0 && distAlongLook < 20) {
                    // Check lateral distance from the portal centre.
                    class_243 closestPoint = eyePos.method_1019(lookVec.method_1021(distAlongLook));
                    // This is the gap between the portal origin and the nearest point on the view
                    // ray. For a 4 by 6 portal, the radius is 3 and an outline is hidden within
                    // 2.55.
                    double lateralDist = closestPoint.method_1022(portal.method_19538());
                    double radius = Math.max(portal.getWidth(), portal.getHeight()) / 2.0;
                    if (lateralDist < radius * 0.85) {
                        return false; // suppress outline — aiming at portal
                    }
                }
            }
        }
        return true;
    }
}
