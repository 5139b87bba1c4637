/*
 * Holds client-side telekinesis state in static fields: ids of players whose mode is on, plus two
 * flags that gate grab requests until use is released. Packet handlers and the tick loop read and
 * write it, and clear() resets everything.
 */
package org.lorderia.strangerthings.client;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class TelekinesisClientState {
    /**
     * Because this is a HashSet, enabling an id twice keeps one entry, and removing an absent id
     * does nothing.
     */
    private static final Set<Integer> enabledPlayers = new HashSet<>();
    // Blocks input until the player releases use (prevents rapid re-grab after drop).
    private static boolean requireReleaseBeforeGrab = false;
    // Blocks further activation packets until the player releases use.
    private static boolean activationRequestPending = false;

    public static void setModeEnabled(int playerId, boolean enabled) {
        if (enabled) {
            enabledPlayers.add(playerId);
        } else {
            enabledPlayers.remove(playerId);
        }
    }

    public static boolean isModeEnabled(int playerId) {
        return enabledPlayers.contains(playerId);
    }

    public static void setRequireReleaseBeforeGrab(boolean require) {
        requireReleaseBeforeGrab = require;
    }

    public static boolean requiresReleaseBeforeGrab() {
        return requireReleaseBeforeGrab;
    }

    public static void setActivationRequestPending(boolean pending) {
        activationRequestPending = pending;
    }

    public static boolean isActivationRequestPending() {
        return activationRequestPending;
    }

    /**
     * Called on both join and disconnect, so enabled ids and flags never carry over between
     * servers.
     */
    public static void clear() {
        enabledPlayers.clear();
        requireReleaseBeforeGrab = false;
        activationRequestPending = false;
    }
}
