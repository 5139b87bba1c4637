package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_6568;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;

/**
 * Mixin to replace water with air in the upside-down dimension during noise generation,
 * unless upside-down water is enabled in the config.
 */
@Mixin(class_6568.class)
public class NoiseChunkMixin {

    /**
     * Inject at the RETURN of method_40536() to replace a returned water
     * state with air. Only actual water is replaced.
     */
    @Inject(method = "method_40536()Lnet/minecraft/class_2680;", at = @At("RETURN"), cancellable = true)
    private void strangerthings$replaceWaterWithAir(CallbackInfoReturnable<class_2680> cir) {
        // Both conditions must hold; when upside-down water is enabled in the config, every state
        // passes through unchanged.
        if (UpsideDownContext.shouldRemoveWater() && !StrangerThingsConfig.isUpsideDownWaterEnabled()) {
            class_2680 result = cir.getReturnValue();
            // A null result or any other block is returned as is; only water becomes air.
            if (result != null && result.method_27852(class_2246.field_10382)) {
                cir.setReturnValue(class_2246.field_10124.method_9564());
            }
        }
    }
}
