/*
 * Turns water into air as block states are set in a chunk section, but only when the Upside Down
 * water option is off and UpsideDownContext.shouldRemoveWater() is true. The first class_2680
 * argument is replaced at the start of the method, so the section stores the replaced state.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2826;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;

@Mixin(class_2826.class)
public class ChunkSectionMixin {

    @ModifyVariable(
            method = "method_12256(IIILnet/minecraft/class_2680;Z)Lnet/minecraft/class_2680;",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private class_2680 strangerthings$stripWaterInUpsideDown(class_2680 state) {
        if (StrangerThingsConfig.isUpsideDownWaterEnabled()) {
            return state;
        }

        if (!UpsideDownContext.shouldRemoveWater()) {
            return state;
        }

        // Only this single block type is stripped here, unlike the six-type check in
        // ChunkRegionMixin.
        if (state.method_27852(class_2246.field_10382)) {
            return class_2246.field_10124.method_9564();
        }

        return state;
    }
}
