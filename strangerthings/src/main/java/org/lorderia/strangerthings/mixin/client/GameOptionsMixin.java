/*
 * Keeps the camera perspective fixed while VecnaEffectManager reports a freeze.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_315;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.VecnaEffectManager;

@Environment(EnvType.CLIENT)
@Mixin(class_315.class)
public class GameOptionsMixin {
    @Shadow
    private class_5498 field_26677;

    /**
     * At the head of method_31043, while frozen, any requested perspective other than field_26665
     * is cancelled, so the original setter does not run. A request for field_26665 itself still
     * goes through.
     */
    @Inject(method = "method_31043(Lnet/minecraft/class_5498;)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings_onSetPerspective(class_5498 perspective, CallbackInfo ci) {
        if (VecnaEffectManager.isFrozen() && perspective != class_5498.field_26665) {
            ci.cancel();
        }
    }
}
