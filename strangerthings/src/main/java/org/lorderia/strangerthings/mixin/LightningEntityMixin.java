/*
 * Cancels a lightning entity's method_6960 at its start whenever the entity is in the Upside Down
 * level. None of that method's work, nor its use of the spread-attempt count, runs there. Other
 * levels are unaffected.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1538;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Mixin(class_1538.class)
public abstract class LightningEntityMixin {
    @Inject(method = "method_6960(I)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings$preventFireInUpsideDown(int spreadAttempts, CallbackInfo ci) {
        class_1937 world = ((class_1538) (Object) this).method_37908();
        if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            ci.cancel();
        }
    }
}
