/*
 * Replaces the ambient light value that method_23284 reads from the dimension type. In the Upside
 * Down level it becomes 0.5 while cinematic lighting is on.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2874;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.lorderia.strangerthings.client.CinematicState;
import org.lorderia.strangerthings.client.ClientRenderSafetyGuard;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Environment(EnvType.CLIENT)
@Mixin(class_765.class)
public class LightmapTextureManagerMixin {

    private static final float CINEMATIC_AMBIENT_LIGHT = 0.5f;

    /**
     * Only the comp_656() call is redirected. Its original value is still read first, so every
     * fallback returns that value unchanged.
     */
    @Redirect(
        method = "method_23284(Lnet/minecraft/class_2874;I)F",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_2874;comp_656()F"
        )
    )
    private static float strangerthings$modifyAmbientLight(class_2874 dimensionType) {
        float originalAmbient = dimensionType.comp_656();

        class_310 client = class_310.method_1551();
        if (client == null) {
            return originalAmbient;
        }

        // The original value is also kept while the safety guard is up, and when the client or
        // world is missing.
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return originalAmbient;
        }

        class_638 world = client.field_1687;
        if (world == null) {
            return originalAmbient;
        }

        // Both conditions must hold. With cinematic lighting off, or in any other level, the
        // dimension's own value is kept.
        if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            if (CinematicState.isCinematicLightingEnabled()) {
                return CINEMATIC_AMBIENT_LIGHT;
            }
        }
        return originalAmbient;
    }
}
