/*
 * After the class_6568 constructor finishes, replaces its field_34613 sampler with an anonymous
 * class_6350 when UpsideDownContext reports the Upside Down and the config disables water there.
 * The replacement returns null for positive density, the default state of class_2246.field_10124
 * otherwise, and false from method_33742. Instances built in any other case keep the sampler the
 * constructor made.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_5284;
import net.minecraft.class_5309;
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
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;

@Mixin(class_6568.class)
public class ChunkNoiseSamplerAquiferMixin {
	@Shadow
	@Mutable
	private class_6350 field_34613;

	@Inject(method = "<init>(ILnet/minecraft/class_7138;IILnet/minecraft/class_5309;Lnet/minecraft/class_6916$class_7050;Lnet/minecraft/class_5284;Lnet/minecraft/class_6350$class_6565;Lnet/minecraft/class_6748;)V", at = @At("RETURN"))
	private void strangerthings$forceDryAquifer(int horizontalCellCount, class_7138 noiseConfig, int startX, int startZ, class_5309 generationShapeConfig, class_6916.class_7050 beardifying, class_5284 chunkGeneratorSettings, class_6350.class_6565 fluidLevelSampler, class_6748 blender, CallbackInfo ci) {
		// Read once at construction, so a sampler keeps its choice even if the context changes
		// later.
		boolean isUp = UpsideDownContext.isUpsideDown();
		// Check if water is disabled for Upside Down. If so, replace the aquifer sampler with one that returns air.
		if (isUp && !StrangerThingsConfig.isUpsideDownWaterEnabled()) {
			this.field_34613 = new class_6350() {
				@Nullable
				@Override
				public class_2680 method_38317(class_6910.class_6912 pos, double density) {
					// Example: a density of 0.4 yields null, while -0.2 or 0.0 yield the
					// field_10124 state.
					return density > 0.0 ? null : class_2246.field_10124.method_9564();
				}

				@Override
				public boolean method_33742() {
					return false;
				}
			};
		}
	}
}
