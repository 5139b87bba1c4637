/*
 * Tints lightning red by swapping the vertex consumer provider passed to method_4034 for a
 * RedLightningRenderWrapper.Provider built around it.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_919;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.client.render.RedLightningRenderWrapper;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Environment(EnvType.CLIENT)
@Mixin(class_919.class)
public class LightningEntityRendererMixin {

    @ModifyVariable(
        method = "method_4034(Lnet/minecraft/class_1538;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
        at = @At("HEAD"),
        argsOnly = true
    )
    private class_4597 strangerthings$tintLightningRed(class_4597 original) {
        // With no client level, the original provider is used as is.
        class_1937 level = class_310.method_1551().field_1687;
        if (level == null) {
            return original;
        }
        // The tint always applies in the Upside Down level, and in the field_25179 level only
        // while curse vision is active; any other level keeps the original provider.
        boolean shouldTint = level.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)
            || (level.method_27983().equals(class_1937.field_25179) && VecnaCurseEffects.isUpsideDownVisionActive());
        if (!shouldTint) {
            return original;
        }
        // Each call creates a new wrapper that keeps the original provider inside it.
        return new RedLightningRenderWrapper.Provider(original);
    }
}
