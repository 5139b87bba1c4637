/*
 * Keeps one global camera shake as static state: trigger starts or overrides it, tick must run
 * once per tick to count it down and roll fresh random offsets, and the getters read the latest
 * values.
 */
package org.lorderia.strangerthings.client;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class CameraShakeManager {

    private static float shakeIntensity = 0f;
    private static int shakeDuration = 0;
    private static final Random RANDOM = new Random();
    private static float currentShakeX = 0f;
    private static float currentShakeY = 0f;

    public static void trigger(float intensity, int ticks) {
        // A new request wins only if stronger or if nothing is running; with 0.5 active,
        // trigger(0.3, 40) is ignored but trigger(0.8, 5) replaces it, also cutting the remaining
        // time to 5.
        if (intensity > shakeIntensity || shakeDuration == 0) {
            shakeIntensity = Math.min(intensity, 1.0f);
            shakeDuration = ticks;
        }
    }

    public static void tick() {
        if (shakeDuration > 0) {
            shakeDuration--;

            // Decay is remaining/(remaining+1), so a 20-tick shake scales by 0.95 on its first
            // tick and 0.5 on its second-to-last, keeping offsets within ±intensity×decay.
            float decay = shakeDuration > 0 ? (float) shakeDuration / (shakeDuration + 1) : 0f;
            currentShakeX = (RANDOM.nextFloat() - 0.5f) * 2f * shakeIntensity * decay;
            currentShakeY = (RANDOM.nextFloat() - 0.5f) * 2f * shakeIntensity * decay;

            if (shakeDuration == 0) {
                shakeIntensity = 0f;
                currentShakeX = 0f;
                currentShakeY = 0f;
            }
        }
    }

    public static boolean isShaking() {
        return shakeDuration > 0 && shakeIntensity > 0f;
    }

    public static float getIntensity() {
        return shakeIntensity;
    }

    public static float getShakeOffsetX() {
        return currentShakeX;
    }

    public static float getShakeOffsetY() {
        return currentShakeY;
    }

    public static void reset() {
        shakeIntensity = 0f;
        shakeDuration = 0;
        currentShakeX = 0f;
        currentShakeY = 0f;
    }
}
