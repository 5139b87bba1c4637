package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

/**
 * Full-screen black fade overlay.
 * Fades to black, holds at black, then fades back in.
 */
@Environment(EnvType.CLIENT)
public class VoidFadeRenderer {
    
    /**
     * State is static, so the whole client has one fade; starting a new fade replaces the running
     * one.
     */
    private static boolean fadeActive = false;
    private static boolean fadingIn = true; // true = fading to black, false = fading back in
    private static int fadeDurationTicks = 30;
    private static long fadeStartTime = 0;
    private static float currentOpacity = 0;
    private static float targetOpacity = 0;
    private static boolean holdingAtBlack = false; // True once the fade to black has completed
    
    public static void register() {
        HudRenderCallback.EVENT.register(VoidFadeRenderer::renderFadeOverlay);
    }
    
    /**
     * Starts a fade-to-black effect.
     * The screen stays black after the fade completes until startFadeOut() or reset() is called.
     * @param durationTicks Duration in ticks (20 ticks = 1 second)
     */
    public static void startFadeIn(int durationTicks) {
        fadeActive = true;
        // Opacity is left alone here; the next tick() sets it from eased progress starting at 0,
        // even if the screen was partly dark.
        fadingIn = true;
        fadeDurationTicks = durationTicks;
        // Timing uses wall-clock milliseconds, so fade speed does not depend on how often tick()
        // runs.
        fadeStartTime = System.currentTimeMillis();
        targetOpacity = 1.0f;
        holdingAtBlack = false; // Will be set by tick when fade completes
    }
    
    /**
     * Starts a fade-from-black effect, starting at full black.
     * @param durationTicks Duration in ticks (20 ticks = 1 second)
     */
    public static void startFadeOut(int durationTicks) {
        fadeActive = true;
        fadingIn = false;
        fadeDurationTicks = durationTicks;
        fadeStartTime = System.currentTimeMillis();
        // Starts from full black regardless of the current opacity, then eases down to 0.
        currentOpacity = 1.0f;
        targetOpacity = 0.0f;
        holdingAtBlack = false;
    }
    
    /**
     * Called each client tick to update fade state
     */
    public static void tick() {
        if (!fadeActive) {
            // With no active fade, leftover opacity drops 0.05 per tick, so full black clears in
            // 20 ticks.
            if (currentOpacity > 0) {
                // Fade out quickly if not explicitly active
                currentOpacity = Math.max(0, currentOpacity - 0.05f);
            }
            return;
        }
        
        long elapsed = System.currentTimeMillis() - fadeStartTime;
        // Example: 30 ticks gives 1500 ms; 750 ms elapsed gives progress 0.5, which eases to 0.5.
        float durationMs = fadeDurationTicks * 50.0f; // 50ms per tick
        float progress = Math.min(1.0f, elapsed / durationMs);
        
        // Smooth easing
        float easedProgress = easeInOutQuad(progress);
        
        if (fadingIn) {
            currentOpacity = easedProgress;
            if (progress >= 1.0f) {
                // Fade to black complete - hold at black
                currentOpacity = 1.0f;
                // fadeActive stays true, so every later tick reaches progress 1 again and keeps
                // opacity at 1.
                holdingAtBlack = true;
                // Don't set fadeActive = false, keep screen black
            }
        } else {
            currentOpacity = 1.0f - easedProgress;
            if (progress >= 1.0f) {
                // Fade from black complete
                currentOpacity = 0.0f;
                fadeActive = false;
                holdingAtBlack = false;
            }
        }
    }
    
    /**
     * Renders the fade overlay
     */
    private static void renderFadeOverlay(class_332 context, class_9779 tickCounter) {
        // isFadeActive() uses the same cutoff.
        if (currentOpacity <= 0.001f) {
            return;
        }
        
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }
        
        int width = client.method_22683().method_4486();
        int height = client.method_22683().method_4502();
        
        // Draw black overlay with opacity
        int alpha = (int)(currentOpacity * 255);
        // Opacity 0.5 gives alpha 127. The clamp keeps alpha within 0..255.
        alpha = Math.max(0, Math.min(255, alpha));
        
        if (alpha == 0) {
            return;
        }
        
        // Draw full screen black overlay
        int color = (alpha << 24) | 0x000000;
        context.method_25294(0, 0, width, height, color);
    }
    
    /**
     * Smooth easing function for cinematic transitions
     */
    private static float easeInOutQuad(float t) {
        // Maps 0..1 onto 0..1, slow at both ends: 0.25 gives 0.125, 0.5 gives 0.5 and 0.75 gives
        // 0.875.
        return t < 0.5f ? 2 * t * t : 1 - (float)Math.pow(-2 * t + 2, 2) / 2;
    }
    
    public static boolean isFadeActive() {
        // Also true during the decay after a fade ends, while opacity is still visible.
        return fadeActive || currentOpacity > 0.001f;
    }
    
    public static float getCurrentOpacity() {
        return currentOpacity;
    }
    
    /**
     * Returns true if the screen is being held at full black
     */
    public static boolean isHoldingAtBlack() {
        return holdingAtBlack;
    }
    
    /**
     * Resets all fade state
     */
    public static void reset() {
        fadeActive = false;
        currentOpacity = 0;
        targetOpacity = 0;
        holdingAtBlack = false;
    }
}
