/*
 * When UpsideDownContext.shouldRemoveWater() is true, replaces the sampler returned by the static
 * factory method_36381 with one that never places fluid. In that case the vanilla method is
 * cancelled at its start and the class_6565 argument is ignored. Otherwise the vanilla result
 * stands.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_6350;
import net.minecraft.class_6910;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;

@Mixin(class_6350.class)
public interface FluidLevelSamplerMixin {
    @Inject(method = "method_36381(Lnet/minecraft/class_6350$class_6565;)Lnet/minecraft/class_6350;", at = @At("HEAD"), cancellable = true)
    private static void strangerthings$forceAirSampler(class_6350.class_6565 fluidLevelSampler, CallbackInfoReturnable<class_6350> cir) {
        if (UpsideDownContext.shouldRemoveWater()) {
            // A fresh sampler is made on every call; it holds no state and never reads the
            // position.
            class_6350 drySampler = new class_6350() {
                @Nullable
                @Override
                public class_2680 method_38317(class_6910.class_6912 pos, double density) {
                    // Positive density keeps the default solid block; everything else becomes air
                    if (density > 0.0) {
                        return null; // Solid
                    } else {
                        return class_2246.field_10124.method_9564(); // Air
                    }
                }

                @Override
                public boolean method_33742() {
                    return false;
                }
            };
            cir.setReturnValue(drySampler);
        }
    }
}
