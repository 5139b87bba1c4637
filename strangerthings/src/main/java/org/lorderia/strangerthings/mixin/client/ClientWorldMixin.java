package org.lorderia.strangerthings.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.lorderia.strangerthings.client.CinematicState;
import org.lorderia.strangerthings.client.LairBoulderClientHandler;
import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.client.VecnaLairClientUtil;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Mixin into ClientWorld to modify sky brightness, color, and stars in the Upside Down
 * and when upside-down vision is active.
 * Also overrides sky colors inside Vecna's Lair (blood red) and in the Abyss.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public class ClientWorldMixin {

    /**
     * In the Upside Down, one of these two fixed values replaces the computed brightness entirely.
     */
    private static final float UPSIDE_DOWN_SKY_BRIGHTNESS = 0.15f;
    private static final float CINEMATIC_SKY_BRIGHTNESS = 0.65f;
    
    /** Dark purple-blue sky color for upside-down vision. */
    private static final float UPSIDE_DOWN_SKY_R = 0.04f;
    private static final float UPSIDE_DOWN_SKY_G = 0.06f;
    private static final float UPSIDE_DOWN_SKY_B = 0.14f;
    
    /** Blood-red sky color for inside Vecna's Lair (0x0A0000). */
    private static final int LAIR_SKY_COLOR = 0x0A0000;

    private static final float ABYSS_SKY_R = 0.78f;
    private static final float ABYSS_SKY_G = 0.60f;
    private static final float ABYSS_SKY_B = 0.15f;

    private static final float BLOOD_RED_R = 0.94f;
    private static final float BLOOD_RED_G = 0.08f;
    private static final float BLOOD_RED_B = 0.05f;

    /**
     * Dims the sky in the Upside Down (brighter with cinematic lighting) and
     * fades it toward the same level during upside-down vision in the overworld.
     */
    @ModifyReturnValue(method = "method_23783(F)F", at = @At("RETURN"))
    private float strangerthings$modifySkyBrightness(float original) {
        // Portal buffer views keep the vanilla brightness in every dimension.
        if (isIPPortalRendering()) {
            return original;
        }
        class_638 world = (class_638) (Object) this;
        if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            // Keep sky dark for readability, but allow cinematic mode to brighten skylight.
            return org.lorderia.strangerthings.client.CinematicState.isCinematicLightingEnabled()
                ? CINEMATIC_SKY_BRIGHTNESS
                : UPSIDE_DOWN_SKY_BRIGHTNESS;
        } else if (world.method_27983().equals(class_1937.field_25179)
            && VecnaCurseEffects.isUpsideDownVisionActive()) {
            float intensity = VecnaCurseEffects.getUpsideDownIntensity();
            if (intensity > 0.0f) {
                // Reached only in the overworld with vision active and intensity above zero. Every
                // other case returns the original value.
                return class_3532.method_16439(intensity, original, UPSIDE_DOWN_SKY_BRIGHTNESS);
            }
        }
        return original;
    }
    
    /**
     * Overrides the sky color in the Abyss, in the Upside Down (red lightning flashes),
     * during upside-down vision, and in Vecna's Lair (blood red).
     */
    @ModifyReturnValue(method = "method_23777(Lnet/minecraft/class_243;F)Lnet/minecraft/class_243;", at = @At("RETURN"))
    private class_243 strangerthings$modifySkyColor(class_243 original, class_243 cameraPos, float tickDelta) {
        class_638 abyssCheck = (class_638) (Object) this;
        // Checked before the portal test, so the Abyss color replaces the sky even while a portal
        // view renders.
        if (abyssCheck.method_27983().equals(org.lorderia.strangerthings.world.dimension.AbyssDimension.ABYSS_LEVEL_KEY)) {
            return new class_243(ABYSS_SKY_R, ABYSS_SKY_G, ABYSS_SKY_B);
        }
        if (isIPPortalRendering()) {
            return original;
        }
        class_243 color = original;
        
        // Only the camera's x and z are passed to this check.
        boolean isInLair = VecnaLairClientUtil.isInVecnaLair((class_638)(Object)this, cameraPos.field_1352, cameraPos.field_1350);
        
        if (!isInLair) {
            // Outside the lair: in the Upside Down, tint lightning flashes red.
            class_638 world = (class_638) (Object) this;
            if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
                double r = color.field_1352;
                double g = color.field_1351;
                double b = color.field_1350;

                int lightningTicks = world.method_23789();
                if (lightningTicks > 0) {
                    // The flash is the remaining lightning ticks over 6, bounded to 0..1. Example:
                    // lightningTicks 3 and tickDelta 0 give 0.5, so mix is 0.25 and boost 0.37,
                    // which adds 0.37 red, about 0.14 green and about 0.10 blue.
                    float effectiveFlash = class_3532.method_15363(((float) lightningTicks - tickDelta) / 6.0F, 0.0F, 1.0F);
                    // Squaring makes the red blend fall off faster than the brightness boost,
                    // which stays linear in the flash.
                    float mix = effectiveFlash * effectiveFlash;

                    // Blend sky color toward blood-red.
                    r = class_3532.method_16436(mix, r, BLOOD_RED_R);
                    g = class_3532.method_16436(mix, g, BLOOD_RED_G);
                    b = class_3532.method_16436(mix, b, BLOOD_RED_B);

                    // Brighten the sky with the flash.
                    float boost = effectiveFlash * 0.50f + 0.12f;
                    r = Math.min(1.0, r + boost);
                    g = Math.min(1.0, g + boost * 0.38f);
                    b = Math.min(1.0, b + boost * 0.26f);
                }

                // Also reached with no flash, so the original color is bounded to 0..1 here too.
                return new class_243(
                    class_3532.method_15363((float) r, 0.0f, 1.0f),
                    class_3532.method_15363((float) g, 0.0f, 1.0f),
                    class_3532.method_15363((float) b, 0.0f, 1.0f)
                );
            }
            // Apply upside-down vision sky color if active
            if (world.method_27983().equals(class_1937.field_25179)
                    && VecnaCurseEffects.isUpsideDownVisionActive()) {
                float intensity = VecnaCurseEffects.getUpsideDownIntensity();
                if (intensity > 0.0f) {
                    double r = class_3532.method_16436(intensity, color.field_1352, UPSIDE_DOWN_SKY_R);
                    double g = class_3532.method_16436(intensity, color.field_1351, UPSIDE_DOWN_SKY_G);
                    double b = class_3532.method_16436(intensity, color.field_1350, UPSIDE_DOWN_SKY_B);
                    return new class_243(
                        class_3532.method_15363((float) r, 0.0f, 1.0f),
                        class_3532.method_15363((float) g, 0.0f, 1.0f),
                        class_3532.method_15363((float) b, 0.0f, 1.0f)
                    );
                }
            }
            return color;
        }
        
        // Inside Vecna's Lair: dark blood-red sky (10/255, 0, 0)
        float r = 10f / 255f;
        float g = 0f;
        float b = 0f;

        // Lair lightning flash tints the sky toward bright red.
        float lairFlash = LairBoulderClientHandler.getLightningFlashIntensity();
        // Inside the lair the original sky color is discarded, and the base is 10/255, about 0.039
        // red. Example: lairFlash 0.5 gives mix 0.25 and boost 0.37.
        if (lairFlash > 0.0f) {
            float mix = lairFlash * lairFlash;

            // Blend from dark blood-red toward bright blood-red.
            r = class_3532.method_16439(mix, r, BLOOD_RED_R);
            g = class_3532.method_16439(mix, g, BLOOD_RED_G);
            b = class_3532.method_16439(mix, b, BLOOD_RED_B);

            // Brighten the sky with the flash.
            float boost = lairFlash * 0.50f + 0.12f;
            // Same boost weights as the Upside Down flash (1, 0.38, 0.26). Keep both in step when
            // tuning.
            r = Math.min(1.0f, r + boost);
            g = Math.min(1.0f, g + boost * 0.38f);
            b = Math.min(1.0f, b + boost * 0.26f);
        }

        r = class_3532.method_15363(r, 0f, 1f);
        g = class_3532.method_15363(g, 0f, 1f);
        b = class_3532.method_15363(b, 0f, 1f);
        
        return new class_243(r, g, b);
    }

    /**
     * Adjusts star brightness: fully visible in the Upside Down, hidden inside
     * Vecna's Lair, and brighter during upside-down vision in the overworld.
     */
    @ModifyReturnValue(method = "method_23787(F)F", at = @At("RETURN"))
    private float strangerthings$modifyStarBrightness(float original) {
        // Unlike the sky overrides, star brightness has no portal-view check.
        class_638 world = (class_638) (Object) this;
        
        // Checked before the lair test, so the lair never hides stars in the Upside Down.
        if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            // Upside Down: stars always fully visible
            return 1.0f;
        }
        
        // Hide stars inside Vecna's Lair — enclosed space, no open sky
        class_243 cameraPos = getCameraPos();
        // Uses the full camera position, while the sky color check passes only x and z.
        if (VecnaLairClientUtil.isInVecnaLair((class_638)(Object)this, cameraPos)) {
            return 0.0f;
        }
        
        // Upside-down vision in overworld: make stars visible
        if (world.method_27983().equals(class_1937.field_25179)
                && VecnaCurseEffects.isUpsideDownVisionActive()) {
            float intensity = VecnaCurseEffects.getUpsideDownIntensity();
            if (intensity > 0.0f) {
                // Stars move toward 0.8 brightness as intensity rises.
                return class_3532.method_16439(intensity, original, 0.8f);
            }
        }
        
        return original;
    }

    /**
     * Returns true when rendering into an Immersive Portals portal buffer,
     * where some of the overrides above are skipped.
     */
    private static boolean isIPPortalRendering() {
        return org.lorderia.strangerthings.compat.ImmersivePortalsCompat.isRenderingPortalView();
    }

    /**
     * Gets the camera position from the client, or falls back to the local player position.
     */
    private static class_243 getCameraPos() {
        class_310 client = class_310.method_1551();
        // Prefers the camera position from field_1773, then the local player's position, and
        // finally field_1353 when the client has neither.
        if (client != null && client.field_1773 != null) {
            return client.field_1773.method_19418().method_19326();
        }
        if (client != null && client.field_1724 != null) {
            return client.field_1724.method_19538();
        }
        return class_243.field_1353;
    }
}
