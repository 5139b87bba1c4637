/*
 * Two HEAD injections on class_3222. When method_7346 runs for a player that VoidManager reports
 * in the void, the name is logged and exitVoid is called. method_5643 returns false straight away
 * while VecnaDeadBodyEntity reports the player's method_5667 id as being killed by Vecna.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;
import org.lorderia.strangerthings.util.VoidManager;

@Mixin(class_3222.class)
public class ServerPlayerEntityMixin {
    /** Takes the player out of the void when their screen is closed. */
    @Inject(method = "method_7346()V", at = @At("HEAD"))
    private void onScreenClosed(CallbackInfo ci) {
        class_3222 player = (class_3222) (Object) this;
        // Players not in the void skip both the log line and exitVoid.
        if (VoidManager.isPlayerInVoid(player)) {
            StrangerThingsMod.LOGGER.info("Exiting void for: " + player.method_5477().getString() + " due to screen close.");
            VoidManager.exitVoid(player);
        }
    }

    /** Cancels damage to a player that Vecna is currently killing. */
    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), cancellable = true)
    private void strangerthings_cancelDamageIfVecnaKilling(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        net.minecraft.class_3222 player = (net.minecraft.class_3222)(Object)this;
        if (VecnaDeadBodyEntity.isPlayerBeingKilledByVecna(player.method_5667())) {
            // Setting a return value on this cancellable HEAD callback ends method_5643 here, so
            // none of its own code runs for that call.
            cir.setReturnValue(false);
        }
    }
}
