package org.lorderia.strangerthings.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.ClientRenderSafetyGuard;
import org.lorderia.strangerthings.client.LairBoulderClientHandler;
import org.lorderia.strangerthings.client.RiftRenderTracker;
import org.lorderia.strangerthings.client.VecnaCurseEffects;
import org.lorderia.strangerthings.client.VecnaLairClientUtil;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Client-side suppression of sky, cloud and weather rendering in the Upside Down, during the
 * Upside Down vision in the overworld, inside the Vecna lair and in the far void region, plus
 * sky tinting during lightning flashes.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldRendererBaseMixin {
    private static final float BLOOD_RED_R = 0.94F;
    private static final float BLOOD_RED_G = 0.08F;
    private static final float BLOOD_RED_B = 0.05F;
    private static final float LAIR_SKY_R = 0.04F;
    private static final float LAIR_SKY_G = 0.0F;
    private static final float LAIR_SKY_B = 0.0F;

    /**
     * Reset the per-frame rift-render flag at the beginning of each world render pass.
     */
    @Inject(method = "method_22710(Lnet/minecraft/class_9779;ZLnet/minecraft/class_4184;Lnet/minecraft/class_757;Lnet/minecraft/class_765;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;)V", at = @At("HEAD"))
    private void strangerthings$onRenderStart(CallbackInfo ci) {
        // Runs at the head of each frame's render call, before the sky, cloud and weather hooks
        // below fire for that frame, so the rift flag never carries over from the previous frame.
        RiftRenderTracker.resetFrame();
    }

    /**
     * Weather rendering: skipped in the Upside Down dimension, during a strong Upside Down
     * vision in the overworld, and inside the Vecna lair area.
     */
    @Inject(method = "method_22714(Lnet/minecraft/class_765;FDDD)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings$renderWeatherBase(class_765 manager, float tickDelta, double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        // Returning without cancelling leaves vanilla rendering as it is. Every hook in this class
        // opens with this guard, so none of them acts while it holds.
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return;
        }
        class_1937 world = class_310.method_1551().field_1687;
        if (world != null && world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            ci.cancel();
            return;
        }
        // No weather in the overworld while the Upside Down vision is strong.
        if (world != null && world.method_27983().equals(class_1937.field_25179)
            && VecnaCurseEffects.isUpsideDownVisionActive()
            && VecnaCurseEffects.getUpsideDownIntensity() > 0.5F) {
            ci.cancel();
            return;
        }
        // This lair check is skipped while a portal view is being drawn, so weather seen through a
        // portal follows the other side's rules.
        if (!ImmersivePortalsCompat.isRenderingPortalView() && VecnaLairClientUtil.isInVecnaLair(world, cameraX, cameraZ)) {
            ci.cancel();
        }
    }

    /**
     * Sky rendering: during the Upside Down vision and inside the Vecna lair area the vanilla
     * sky is skipped and the background is cleared to a fixed dark color instead.
     */
    @Inject(method = "method_3257(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FLnet/minecraft/class_4184;ZLjava/lang/Runnable;)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings$renderSkyBase(Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean isFoggy, Runnable runnable, CallbackInfo ci) {
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_1937 world = client.field_1687;
        if (world == null) {
            return;
        }

        if (world.method_27983().equals(class_1937.field_25179)
            && VecnaCurseEffects.isUpsideDownVisionActive()) {
            // The kill transform forces the dark background at any vision intensity. Otherwise
            // intensity must exceed 0.5, and a weaker vision falls through to the lair check
            // below.
            if (VecnaCurseEffects.isVecnaKillTransformActive()) {
                // Dark blue background instead of the sky during the kill transform.
                RenderSystem.clearColor(0.04F, 0.06F, 0.14F, 1.0F);
                RenderSystem.clear(16384, class_310.field_1703);
                ci.cancel();
                return;
            }
            if (VecnaCurseEffects.getUpsideDownIntensity() > 0.5F) {
                // Same dark blue background once the vision is strong.
                RenderSystem.clearColor(0.04F, 0.06F, 0.14F, 1.0F);
                RenderSystem.clear(16384, class_310.field_1703);
                ci.cancel();
                return;
            }
        }

        // This uses the camera position, not the player position, to decide whether the lair
        // background applies.
        boolean isInLair = VecnaLairClientUtil.isInVecnaLair(world, camera.method_19326());
        if (isInLair) {
            // Skip the overworld sky render and clear to the near-black lair sky color.
            RenderSystem.clearColor(0.04F, 0.0F, 0.0F, 1.0F);
            RenderSystem.clear(16384, class_310.field_1703);
            ci.cancel();
            return;
        }
    }

    /**
     * Cloud rendering: skipped in the Upside Down dimension, during a strong Upside Down
     * vision in the overworld, and inside the Vecna lair area.
     */
    @Inject(method = "method_3259(Lnet/minecraft/class_4587;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FDDD)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings$renderCloudsBase(class_4587 matrices, Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta, double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return;
        }
        class_1937 world = class_310.method_1551().field_1687;
        if (world == null) {
            return;
        }
        if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            ci.cancel();
            return;
        }
        // No clouds in the overworld while the Upside Down vision is strong.
        if (world.method_27983().equals(class_1937.field_25179)
            && VecnaCurseEffects.isUpsideDownVisionActive()
            && VecnaCurseEffects.getUpsideDownIntensity() > 0.5F) {
            ci.cancel();
            return;
        }
        if (!ImmersivePortalsCompat.isRenderingPortalView() && VecnaLairClientUtil.isInVecnaLair(world, cameraX, cameraZ)) {
            ci.cancel();
        }
    }

    /**
     * Replaces the sky color lookup inside the sky render. The vanilla color is computed first, so
     * every early return either passes it through or overrides it.
     */
    @Redirect(method = "method_3257(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FLnet/minecraft/class_4184;ZLjava/lang/Runnable;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_638;method_23777(Lnet/minecraft/class_243;F)Lnet/minecraft/class_243;"))
    private class_243 strangerthings$tintSkyDuringFlash(class_638 clientWorld, class_243 pos, float tickDelta) {
        class_243 skyColor = clientWorld.method_23777(pos, tickDelta);
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return skyColor;
        }
        double r = skyColor.field_1352;
        double g = skyColor.field_1351;
        double b = skyColor.field_1350;

        // Force a dark sky in the Vecna Lair area.
        boolean isInLair = VecnaLairClientUtil.isInVecnaLair(clientWorld, pos);
        // The lair color is set before the flash is applied, so lightning in the lair tints up
        // from this near-black base.
        if (isInLair) {
            r = 0.04f;
            g = 0.0;
            b = 0.0;
        }

        // Black sky while the player is in the far void region.
        if (class_310.method_1551().field_1724 != null) {
            // Both bounds are exclusive: an X of exactly 990000 or 1100000 is outside the region.
            // This returns before any flash tint, so lightning never lights this sky. This check
            // reads the player's X, while the void hooks below read the camera's X.
            double playerX = class_310.method_1551().field_1724.method_23317();
            if (playerX > 990000.0 && playerX < 1100000.0) {
                return class_243.field_1353;
            }
        }

        int lightningTicks = clientWorld.method_23789();
        // The lair flash only counts inside the lair, and the stronger of the two flashes is used.
        float lairFlash = isInLair ? LairBoulderClientHandler.getLightningFlashIntensity() : 0.0F;
        float effectiveFlash = 0.0F;

        if (lightningTicks > 0) {
            // Fades over the last six ticks. Example: 3 ticks with tickDelta 0.5 gives (3 - 0.5) /
            // 6 ≈ 0.417; anything at 6 or more gives a full 1.0.
            effectiveFlash = class_3532.method_15363((float)lightningTicks - tickDelta, 0.0F, 6.0F) / 6.0F;
        }
        if (lairFlash > effectiveFlash) {
            effectiveFlash = lairFlash;
        }

        if (effectiveFlash > 0.0F) {
            // Squaring makes the pull toward blood red weaker than the flash itself: a flash of
            // 0.5 blends only 0.25 of the way.
            float mix = effectiveFlash * effectiveFlash;
            r = class_3532.method_16436(mix, r, BLOOD_RED_R);
            g = class_3532.method_16436(mix, g, BLOOD_RED_G);
            b = class_3532.method_16436(mix, b, BLOOD_RED_B);
            // Any flash adds at least 0.12. A full flash adds 0.62 to red, about 0.24 to green and
            // 0.16 to blue, which keeps the tint warm.
            float brightness = effectiveFlash * 0.5f + 0.12f;
            r = Math.min(1.0, r + brightness);
            g = Math.min(1.0, g + brightness * 0.38f);
            b = Math.min(1.0, b + brightness * 0.26f);
        }

        // The final clamp keeps every channel in 0..1 even when the vanilla color, or a tint that
        // is never capped below zero, falls outside that range.
        r = class_3532.method_15363((float)r, 0.0f, 1.0f);
        g = class_3532.method_15363((float)g, 0.0f, 1.0f);
        b = class_3532.method_15363((float)b, 0.0f, 1.0f);
        return new class_243(r, g, b);
    }

    @Inject(method = "method_3257(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FLnet/minecraft/class_4184;ZLjava/lang/Runnable;)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings$renderSkyVoid(Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta, class_4184 camera, boolean isFoggy, Runnable runnable, CallbackInfo ci) {
        // Like the other void hooks, this cancels in every dimension, using the camera X with the
        // same exclusive bounds.
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return;
        }
        // No sky in the far void region.
        double cameraX = camera.method_19326().field_1352;
        if (cameraX > 990000.0 && cameraX < 1100000.0) {
            ci.cancel();
        }
    }

    @Inject(method = "method_3259(Lnet/minecraft/class_4587;Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;FDDD)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings$renderCloudsVoid(class_4587 matrices, Matrix4f matrix4f, Matrix4f projectionMatrix, float tickDelta, double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return;
        }
        if (cameraX > 990000.0 && cameraX < 1100000.0) {
            ci.cancel();
        }
    }

    @Inject(method = "method_22714(Lnet/minecraft/class_765;FDDD)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings$renderWeatherVoid(class_765 manager, float tickDelta, double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        if (ClientRenderSafetyGuard.shouldSkipPortalSensitiveRendering()) {
            return;
        }
        if (cameraX > 990000.0 && cameraX < 1100000.0) {
            ci.cancel();
        }
    }
}
