package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Manages Vecna visual effects such as entity freezing.
 */
@Environment(EnvType.CLIENT)
public class VecnaEffectManager {
    /**
     * Timeout is checked only in isFrozen, so this flag and the tracked id can stay set past 30
     * seconds until that method is called.
     */
    private static boolean frozen = false;
    private static long freezeStartTime = 0;
    private static int trackedEntityId = -1;
    private static final long MAX_FREEZE_DURATION_MS = 30000; // 30 seconds max

    /**
     * Start the freeze effect.
     */
    public static void startFreeze(int entityId) {
        frozen = true;
        // Calling startFreeze again restarts the timeout and replaces the tracked entity.
        freezeStartTime = System.currentTimeMillis();
        trackedEntityId = entityId;
    }

    /**
     * End the freeze effect.
     */
    public static void endFreeze() {
        frozen = false;
        freezeStartTime = 0;
        trackedEntityId = -1;
    }

    /**
     * Check if freeze is active.
     * Also checks for timeout to prevent infinite freeze.
     */
    public static boolean isFrozen() {
        if (!frozen) return false;

        // Check for timeout
        if (System.currentTimeMillis() - freezeStartTime > MAX_FREEZE_DURATION_MS) {
            // Expiry also clears the tracked id; exactly 30000 ms after start still counts as
            // frozen.
            endFreeze();
            return false;
        }

        return true;
    }

    /**
     * Get the ID of the currently tracked entity.
     */
    public static int getTrackedEntityId() {
        return trackedEntityId;
    }

    /**
     * Check if the given entity is the tracked one.
     */
    public static boolean isTracking(int entityId) {
        return trackedEntityId == entityId;
    }
}
