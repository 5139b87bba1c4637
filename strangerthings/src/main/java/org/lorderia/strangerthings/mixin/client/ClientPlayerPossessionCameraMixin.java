/*
 * Makes method_3134 report true for the local player whenever the client is possessing, so checks
 * on the player's camera status keep passing while the view belongs to the possessed creature;
 * otherwise the vanilla answer is kept.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.client.PossessionClientState;

/**
 * Reports the player as the camera entity while possessing another entity (e.g. demogorgon).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class ClientPlayerPossessionCameraMixin {

    @Inject(method = "method_3134()Z", at = @At("HEAD"), cancellable = true)
    private void strangerthings$isCameraWhilePossessing(CallbackInfoReturnable<Boolean> cir) {
        // When not possessing, nothing is set and the original method runs.
        if (PossessionClientState.isPossessing()) {
            cir.setReturnValue(true);
        }
    }
}
