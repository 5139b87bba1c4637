package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_773;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.client.render.UpsideDownScanRenderer;
import org.lorderia.strangerthings.init.ModBlocks;

/**
 * Intercepts the block model lookup to swap block models when upside-down vision
 * or the scan texture swap is active. Grass and dirt blocks then render with
 * their upside-down models.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_773.class)
public class BlockModelsMixin {
    
    @Inject(
        method = "method_3335(Lnet/minecraft/class_2680;)Lnet/minecraft/class_1087;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void strangerthings$swapUpsideDownModels(class_2680 state, CallbackInfoReturnable<Object> cir) {
        // Either source enables the swap. When both are off, every model lookup goes straight to
        // vanilla.
        if (!VecnaCurseEffects.shouldSwapTextures() && !org.lorderia.strangerthings.client.render.UpsideDownScanRenderer.shouldSwapTextures()) {
            return;
        }
        
        // Check if we should swap this block's model
        if (state.method_27852(ModBlocks.UPSIDE_DOWN_GRASS) || state.method_27852(ModBlocks.UPSIDE_DOWN_DIRT)) {
            // Block is already the upside-down variant
            return;
        }
        
        // The nested method_3335 calls below re-enter this injection with the upside-down state.
        // The early return for those blocks above is what stops them recursing.
        if (state.method_27852(class_2246.field_10219)) {
            // Grass block → upside-down grass block
            class_2680 upsideDownGrass = ModBlocks.UPSIDE_DOWN_GRASS.method_9564();
            class_773 self = (class_773) (Object) this;
            class_1087 model = self.method_3335(upsideDownGrass);
            // A null model leaves the original lookup to run, so the block keeps its own model.
            if (model != null) {
                cir.setReturnValue(model);
            }
        } else if (state.method_27852(class_2246.field_10566)) {
            // Dirt → upside-down dirt
            class_2680 upsideDownDirt = ModBlocks.UPSIDE_DOWN_DIRT.method_9564();
            class_773 self = (class_773) (Object) this;
            class_1087 model = self.method_3335(upsideDownDirt);
            if (model != null) {
                cir.setReturnValue(model);
            }
        }
    }
}
