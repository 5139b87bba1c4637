/*
 * Takes over the comp_476 accessor of class_5284 at its head. While UpsideDownContext reports the
 * Upside Down and the config disables water there, every caller gets the default state of
 * class_2246.field_10124 instead of the stored value.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_5284;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;

@Mixin(class_5284.class)
public class ChunkGeneratorSettingsMixin {
    @Inject(method = "comp_476()Lnet/minecraft/class_2680;", at = @At("HEAD"), cancellable = true)
    private void strangerthings$overrideDefaultFluid(CallbackInfoReturnable<class_2680> cir) {
        // Both checks run on every call, so the result follows the context at the time of the call
        // and not the settings instance; in any other case the original accessor runs.
        if (UpsideDownContext.isUpsideDown()
                && !StrangerThingsConfig.isUpsideDownWaterEnabled()) {
            cir.setReturnValue(class_2246.field_10124.method_9564());
        }
    }
}
