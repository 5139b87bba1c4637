/*
 * Redirects every read of class_5284's comp_476 field inside any class_6568 method, returning the
 * default state of class_2246.field_10124 while the Upside Down context is active and its water is
 * disabled.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_5284;
import net.minecraft.class_6568;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.world.dimension.UpsideDownContext;

@Mixin(class_6568.class)
public class ChunkNoiseSamplerFieldMixin {
    @Redirect(method = "*", at = @At(value = "FIELD", target = "Lnet/minecraft/class_5284;comp_476:Lnet/minecraft/class_2680;"))
    private class_2680 strangerthings$redirectDefaultFluid(class_5284 instance) {
        if (UpsideDownContext.isUpsideDown()
                && !StrangerThingsConfig.isUpsideDownWaterEnabled()) {
            return class_2246.field_10124.method_9564();
        }
        // In every other case it returns the settings' own value through the accessor, which
        // ChunkGeneratorSettingsMixin also intercepts with the same test.
        return instance.comp_476();
    }
}
