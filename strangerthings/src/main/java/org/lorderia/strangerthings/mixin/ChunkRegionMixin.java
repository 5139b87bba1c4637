/*
 * Rewrites each block state written through a chunk region in the Upside Down level before the
 * write happens. Light sources become unlit variants. Some other blocks become air, but only when
 * the water option is off and generation is not in progress. The handler swaps the state argument
 * at the start of the set-block method, so that method stores whatever is returned.
 * replaceWithUnlitBlock is tried first and wins whenever it changes the state; the air rule only
 * sees states it left untouched.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2350;
import net.minecraft.class_2555;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3233;
import net.minecraft.class_3749;
import net.minecraft.class_3922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Mixin(class_3233.class)
public class ChunkRegionMixin {

    @ModifyVariable(method = "method_30092(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;II)Z", at = @At("HEAD"), argsOnly = true)
    private class_2680 strangerthings$modifyUpsideDownBlocks(class_2680 state) {
        class_3233 region = (class_3233) (Object) this;
        // All rules are limited to the Upside Down level; in any other level the original state is
        // written.
        if (!region.method_8410().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return state;
        }

        class_2680 unlitState = replaceWithUnlitBlock(state);
        // Comparing by reference works because replaceWithUnlitBlock hands back the very same
        // instance when no branch matches.
        if (unlitState != state) {
            return unlitState;
        }

        // Skip water replacement if upside down water is enabled
        if (StrangerThingsConfig.isUpsideDownWaterEnabled()) {
            return state;
        }

        // While UpsideDownContext reports generation in progress, the six block types below are
        // kept as they are.
        if (UpsideDownContext.isGenerating()) {
            return state;
        }

        // Any of these six block types is written as the default air state; every other state
        // passes through unchanged.
        if (state.method_27852(class_2246.field_10382) ||
            state.method_27852(class_2246.field_10422) ||
            state.method_27852(class_2246.field_9993) ||
            state.method_27852(class_2246.field_10463) ||
            state.method_27852(class_2246.field_10376) ||
            state.method_27852(class_2246.field_10238)) {
            return class_2246.field_10124.method_9564();
        }

        return state;
    }

    /**
     * Maps light blocks to unlit ones, copying the properties each branch names from the original
     * so the new block keeps them. Two block types map to UNLIT_TORCH and two to UNLIT_WALL_TORCH.
     * Any unmatched state is returned as the same instance, which the caller relies on.
     */
    private static class_2680 replaceWithUnlitBlock(class_2680 state) {
        if (state.method_27852(class_2246.field_10336) || state.method_27852(class_2246.field_22092)) {
            return ModBlocks.UNLIT_TORCH.method_9564();
        } else if (state.method_27852(class_2246.field_10099) || state.method_27852(class_2246.field_22093)) {
            return ModBlocks.UNLIT_WALL_TORCH.method_9564()
                    .method_11657(class_2555.field_11731, state.method_11654(class_2555.field_11731));
        } else if (state.method_27852(class_2246.field_16541)) {
            return ModBlocks.UNLIT_LANTERN.method_9564()
                    .method_11657(class_3749.field_16545, state.method_11654(class_3749.field_16545))
                    .method_11657(class_2741.field_12508, state.method_11654(class_2741.field_12508));
        } else if (state.method_27852(class_2246.field_22110)) {
            return ModBlocks.UNLIT_SOUL_LANTERN.method_9564()
                    .method_11657(class_3749.field_16545, state.method_11654(class_3749.field_16545))
                    .method_11657(class_2741.field_12508, state.method_11654(class_2741.field_12508));
        } else if ((state.method_27852(class_2246.field_17350) || state.method_27852(class_2246.field_23860))
                && state.method_11654(class_3922.field_17352)) {
            return state.method_11657(class_3922.field_17352, false);
        } else if (state.method_27852(class_2246.field_10009)) {
            return class_2246.field_10147.method_9564()
                    .method_11657(class_2741.field_12481, state.method_11654(class_2741.field_12481));
        } else {
            return state;
        }
    }
}
