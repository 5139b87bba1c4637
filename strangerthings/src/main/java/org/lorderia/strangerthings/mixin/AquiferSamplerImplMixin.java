/*
 * Gives each instance of the inner class class_6350$class_5832 a dry flag through the Dryable
 * interface. Once strangerthings$makeDry has been called, method_38317 returns null for positive
 * density and the default state of class_2246.field_10124 otherwise, and method_33742 returns
 * false. Instances where the flag is not set run their original code.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_6910;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.util.Dryable;

@Mixin(targets = "net/minecraft/class_6350$class_5832")
public class AquiferSamplerImplMixin implements Dryable {

	/**
	 * Starts false and can only be set to true; both injections read it at the head of their
	 * targets.
	 */
	@Unique private boolean strangerthings$isDry = false;

	@Override
	public void strangerthings$makeDry() {
		this.strangerthings$isDry = true;
	}

	@Override
	public boolean strangerthings$isDry() {
		return strangerthings$isDry;
	}

	@Inject(method = "method_38317(Lnet/minecraft/class_6910$class_6912;D)Lnet/minecraft/class_2680;", at = @At("HEAD"), cancellable = true)
	private void onApply(class_6910.class_6912 pos, double density,
						 CallbackInfoReturnable<class_2680> cir) {
		if (strangerthings$isDry) {
			// Cancels the original computation; a density of exactly 0.0 falls on the field_10124
			// side.
			cir.setReturnValue(density > 0.0 ? null : class_2246.field_10124.method_9564());
		}
	}

	@Inject(method = "method_33742()Z", at = @At("HEAD"), cancellable = true)
	private void onNeedsFluidTick(CallbackInfoReturnable<Boolean> cir) {
		if (strangerthings$isDry) {
			cir.setReturnValue(false);
		}
	}
}
