/*
 * Keeps a per-frame count of rendered rifts in one static int: resetFrame zeroes it, increment
 * bumps it, and getRenderedCount reads it back.
 */
package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class RiftRenderTracker {
    private static int riftsRenderedThisFrame = 0;

    private RiftRenderTracker() {
    }

    public static void resetFrame() {
        riftsRenderedThisFrame = 0;
    }

    public static int getRenderedCount() {
        return riftsRenderedThisFrame;
    }

    public static void increment() {
        riftsRenderedThisFrame++;
    }
}
