package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Static state holder for cinematic lighting effects.
 * Tracks whether cinematic lighting should be rendered.
 */
@Environment(EnvType.CLIENT)
public class CinematicState {
    /**
     * Starts false; reset() returns it to this default.
     */
    private static boolean cinematicLightingEnabled = false;

    public static boolean isCinematicLightingEnabled() {
        return cinematicLightingEnabled;
    }

    public static void setCinematicLightingEnabled(boolean enabled) {
        cinematicLightingEnabled = enabled;
    }

    /**
     * Reset state.
     */
    public static void reset() {
        cinematicLightingEnabled = false;
    }
}
