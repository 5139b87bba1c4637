/*
 * Declares one shared class_6350 instance that returns null for positive density, the default
 * state of class_2246.field_10124 otherwise, and false from method_33742, next to a shadow of
 * class_6568's field_34613. It also hooks the return of the static factory method_39543, where it
 * tests the settings' comp_476 state and comp_481 flag.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_5284;
import net.minecraft.class_6350;
import net.minecraft.class_6568;
import net.minecraft.class_6748;
import net.minecraft.class_6910;
import net.minecraft.class_6916;
import net.minecraft.class_7138;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_6568.class)
public class ChunkNoiseSamplerDryMixin {
	/**
	 * Holds no state, so a single static instance can serve every caller.
	 */
	@Unique
	private static final class_6350 STRANGERTHINGS_DRY_SAMPLER = new class_6350() {
		@Nullable
		@Override
		public class_2680 method_38317(class_6910.class_6912 pos, double density) {
			if (density > 0.0) {
				return null;
			}
			return class_2246.field_10124.method_9564();
		}

		@Override
		public boolean method_33742() {
			return false;
		}
	};

	@Shadow @Mutable
	private class_6350 field_34613;

	/**
	 * The handler is static and has no instance; the sampler that was built is reachable only
	 * through cir.
	 */
	@Inject(method = "method_39543(Lnet/minecraft/class_2791;Lnet/minecraft/class_7138;Lnet/minecraft/class_6916$class_7050;Lnet/minecraft/class_5284;Lnet/minecraft/class_6350$class_6565;Lnet/minecraft/class_6748;)Lnet/minecraft/class_6568;", at = @At("RETURN"))
	private static void strangerthings$dryOnCreate(class_2791 chunk, class_7138 noiseConfig, class_6916.class_7050 beardifying, class_5284 chunkGeneratorSettings, class_6350.class_6565 fluidLevelSampler, class_6748 blender, CallbackInfoReturnable<class_6568> cir) {
		// Example: settings whose comp_476 is field_10124 and whose comp_481 is false give true;
		// any other block, or comp_481 true, gives false.
		boolean isDrySettings = chunkGeneratorSettings.comp_476().method_27852(class_2246.field_10124) && !chunkGeneratorSettings.comp_481();
	}
}
