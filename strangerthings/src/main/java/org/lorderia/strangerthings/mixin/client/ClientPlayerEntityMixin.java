package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_744;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.PossessionClientState;
import org.lorderia.strangerthings.client.VecnaEffectManager;

/**
 * Clears a player input flag while possessing, and cancels the movement tick
 * while Vecna has the player frozen.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public class ClientPlayerEntityMixin {

    // Shadow required so we can clear player input in the movement tick.
    @Shadow public class_744 field_3913;

    @Inject(method = "method_6007()V", at = @At("HEAD"), cancellable = true)
    private void strangerthings_onTickMovement(CallbackInfo ci) {
        // Runs before the freeze check, so the flag is also cleared on ticks that are cancelled
        // below.
        if (PossessionClientState.isPossessing()) {
            // Reset this input flag while possessing another entity.
            this.field_3913.field_3903 = false;
        }

        // Cancelling at HEAD skips the whole method_6007 body for this tick, not just the input
        // handling.
        if (VecnaEffectManager.isFrozen()) {
            ci.cancel();
        }
    }
}
