/*
 * Recolours and thickens the fog for four of the mod's states: the vision portal reported by
 * ImmersivePortalsCompat, a band of player X coordinates, the curse's upside-down vision, and
 * Vecna's lair. One hook overwrites the three shadowed colour fields after method_3210. One forces
 * the thickFog argument of method_3211, and two scale the values passed to setShaderFogStart and
 * setShaderFogEnd. In each hook the first matching case returns, so reordering the checks changes
 * which effect wins when several apply.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.ClientRenderSafetyGuard;
import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.client.VecnaLairClientUtil;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public class FogRendererMixin {
    /**
     * UPSIDE_DOWN_FOG_R is also the only nonzero component used for the vision portal and the
     * lair, which set the other two fields to zero.
     */
    private static final float UPSIDE_DOWN_FOG_R = 0.04f;
    private static final float UPSIDE_DOWN_FOG_G = 0.06f;
    private static final float UPSIDE_DOWN_FOG_B = 0.14f;

    /**
     * These multipliers serve both the vision portal and the lair: a fog start of 10 becomes 2,
     * and a fog end of 100 becomes 70.
     */
    private static final float VISION_PORTAL_FOG_START_SCALE = 0.2f;
    private static final float VISION_PORTAL_FOG_END_SCALE = 0.7f;

    /**
     * The colour hook writes the R, G and B constants into field_4034, field_4033 and field_4032
     * respectively.
     */
    @Shadow
    private static float field_4034;

    @Shadow
    private static float field_4033;

    @Shadow
    private static float field_4032;

    @Inject(
            method = "method_3210(Lnet/minecraft/class_4184;FLnet/minecraft/class_638;IF)V",
            at = @At("TAIL")
    )
    private static void strangerthings$overrideFogColorAfterRender(class_4184 camera, float tickDelta,
            class_638 level, int renderDistance, float darkenWorldAmount, CallbackInfo ci) {
        if (level == null) {
            return;
        }
        // The safety guard stops the colour change unless the vision portal is being drawn, so the
        // portal tint still applies while the guard is up.
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering() && !isRenderingVisionPortal()) {
            return;
        }

        // In the Upside Down and Abyss levels, the fog colour stays as method_3210 left it.
        if (level.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return;
        }
        if (level.method_27983().equals(AbyssDimension.ABYSS_LEVEL_KEY)) {
            return;
        }
        if (isRenderingVisionPortal()) {
            field_4034 = UPSIDE_DOWN_FOG_R;
            field_4033 = 0.0f;
            field_4032 = 0.0f;
            return;
        }
        // Players inside this X coordinate band get black, dense fog
        if (class_310.method_1551().field_1724 != null) {
            double playerX = class_310.method_1551().field_1724.method_23317();
            // Both bounds are exclusive: a playerX of 1000000 takes this branch, but exactly
            // 990000 or 1100000 does not.
            if (playerX > 990000 && playerX < 1100000) {
                field_4034 = 0.0f;
                field_4033 = 0.0f;
                field_4032 = 0.0f;
                return;
            }
        }
        if (level.method_27983().equals(class_1937.field_25179)) {
            if (VecnaCurseEffects.isUpsideDownVisionActive()) {
                float intensity = VecnaCurseEffects.getUpsideDownIntensity();
                if (intensity > 0) {
                    // Up to intensity 0.5 without the kill transform, each field is recomputed by
                    // method_16439 from intensity, its current value and the constant. Above 0.5,
                    // or during the kill transform, the fields take the constants directly, so 0.3
                    // takes the first path and 0.6 the second.
                    if (!VecnaCurseEffects.isVecnaKillTransformActive() && !(intensity > 0.5f)) {
                        field_4034 = class_3532.method_16439(intensity, field_4034, UPSIDE_DOWN_FOG_R);
                        field_4033 = class_3532.method_16439(intensity, field_4033, UPSIDE_DOWN_FOG_G);
                        field_4032 = class_3532.method_16439(intensity, field_4032, UPSIDE_DOWN_FOG_B);
                    } else {
                        field_4034 = UPSIDE_DOWN_FOG_R;
                        field_4033 = UPSIDE_DOWN_FOG_G;
                        field_4032 = UPSIDE_DOWN_FOG_B;
                    }
                }
            }
        }

        // The lair check comes last and does not return early, so inside the lair its colour
        // replaces any curse colour set above.
        if (isInVecnaLair(level)) {
            field_4034 = UPSIDE_DOWN_FOG_R;
            field_4033 = 0.0f;
            field_4032 = 0.0f;
        }
    }

    /**
     * Forces thick fog for the vision portal, for curse vision with intensity above zero, for the
     * X band and for the lair. The guard blocks only the cases after the portal check, and unlike
     * the other hooks the curse case here does not check the level key.
     */
    @ModifyVariable(
            method = "method_3211(Lnet/minecraft/class_4184;Lnet/minecraft/class_758$class_4596;FZF)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private static boolean strangerthings$modifyThickFog(boolean thickFog) {
        if (isRenderingVisionPortal()) {
            return true;
        }
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return thickFog;
        }
        if (VecnaCurseEffects.isUpsideDownVisionActive() &&
            VecnaCurseEffects.getUpsideDownIntensity() > 0) {
            return true;
        }
        if (class_310.method_1551().field_1724 != null) {
            double playerX = class_310.method_1551().field_1724.method_23317();
            if (playerX > 990000 && playerX < 1100000) {
                return true;
            }
        }
        if (isInVecnaLair(class_310.method_1551().field_1687)) {
            return true;
        }
        return thickFog;
    }

    /**
     * Unlike the colour hook, this has no Upside Down exclusion, and the lair is tested before the
     * X band. In the band a start of 100 becomes 2.
     */
    @ModifyArg(
            method = "method_3211(Lnet/minecraft/class_4184;Lnet/minecraft/class_758$class_4596;FZF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderFogStart(F)V"
            ),
            index = 0
    )
    private static float strangerthings$modifyFogStart(float fogStart) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return fogStart;
        }
        if (isRenderingVisionPortal()) {
            return fogStart * VISION_PORTAL_FOG_START_SCALE;
        }
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return fogStart;
        }
        if (level.method_27983().equals(AbyssDimension.ABYSS_LEVEL_KEY)) {
            return fogStart;
        }
        if (isInVecnaLair(level)) {
            return fogStart * VISION_PORTAL_FOG_START_SCALE;
        }
        if (class_310.method_1551().field_1724 != null) {
            double playerX = class_310.method_1551().field_1724.method_23317();
            if (playerX > 990000 && playerX < 1100000) {
                return fogStart * 0.02f;
            }
        }
        if (level.method_27983().equals(class_1937.field_25179)) {
            if (VecnaCurseEffects.isUpsideDownVisionActive()) {
                float intensity = VecnaCurseEffects.getUpsideDownIntensity();
                if (intensity > 0) {
                    // The scale comes from method_16439 with intensity and the ends 1.0 and 0.15,
                    // and then multiplies fogStart.
                    float fogStartScale = class_3532.method_16439(intensity, 1.0f, 0.15f);
                    return fogStart * fogStartScale;
                }
            }
        }
        return fogStart;
    }

    /**
     * This mirrors the start hook with its own factors: in the X band, 0.3 of the end distance is
     * kept, so 100 becomes 30.
     */
    @ModifyArg(
            method = "method_3211(Lnet/minecraft/class_4184;Lnet/minecraft/class_758$class_4596;FZF)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/systems/RenderSystem;setShaderFogEnd(F)V"
            ),
            index = 0
    )
    private static float strangerthings$modifyFogEnd(float fogEnd) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return fogEnd;
        }
        if (isRenderingVisionPortal()) {
            return fogEnd * VISION_PORTAL_FOG_END_SCALE;
        }
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return fogEnd;
        }
        if (level.method_27983().equals(AbyssDimension.ABYSS_LEVEL_KEY)) {
            return fogEnd;
        }
        if (isInVecnaLair(level)) {
            return fogEnd * VISION_PORTAL_FOG_END_SCALE;
        }
        if (class_310.method_1551().field_1724 != null) {
            double playerX = class_310.method_1551().field_1724.method_23317();
            if (playerX > 990000 && playerX < 1100000) {
                return fogEnd * 0.3f;
            }
        }
        if (level.method_27983().equals(class_1937.field_25179)) {
            if (VecnaCurseEffects.isUpsideDownVisionActive()) {
                float intensity = VecnaCurseEffects.getUpsideDownIntensity();
                if (intensity > 0) {
                    // Here the ends are 1.0 and 0.8, rather than the 1.0 and 0.15 used by the
                    // start hook.
                    float fogEndScale = class_3532.method_16439(intensity, 1.0f, 0.8f);
                    return fogEnd * fogEndScale;
                }
            }
        }
        return fogEnd;
    }

    private static boolean isRenderingVisionPortal() {
        return ImmersivePortalsCompat.isRenderingVisionPortal();
    }

    /**
     * A null world counts as outside the lair; otherwise VecnaLairClientUtil decides from the
     * camera position.
     */
    private static boolean isInVecnaLair(class_638 world) {
        if (world == null) {
            return false;
        }
        return VecnaLairClientUtil.isInVecnaLair(world, getCameraPos());
    }

    /**
     * Falls back in order: first the method_19418() position of field_1773, then the player's
     * method_19538(), and last class_243.field_1353 when neither exists.
     */
    private static class_243 getCameraPos() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1773 != null) {
            return client.field_1773.method_19418().method_19326();
        }
        if (client != null && client.field_1724 != null) {
            return client.field_1724.method_19538();
        }
        return class_243.field_1353;
    }
}
