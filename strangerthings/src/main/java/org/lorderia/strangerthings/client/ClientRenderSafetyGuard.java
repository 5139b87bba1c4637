/*
 * Tracks client world changes so that rendering sensitive to portals can hold off briefly. tick
 * must run every client tick; it compares the current world key with the last one and opens a
 * grace window on any change, and shouldSkipPortalSensitiveRendering combines that window with
 * ImmersivePortalsCompat.isRenderingPortalView.
 */
package org.lorderia.strangerthings.client;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_310;
import net.minecraft.class_5321;

import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;

@Environment(EnvType.CLIENT)
public final class ClientRenderSafetyGuard {
    private static final int DIMENSION_CHANGE_GRACE_TICKS = 10;
    private static class_5321<class_1937> lastWorldKey;
    private static int transitionTicksRemaining;

    private ClientRenderSafetyGuard() {
    }

    public static void tick(class_310 client) {
        class_5321<class_1937> currentWorldKey = client.field_1687 != null ? client.field_1687.method_27983() : null;
        // Any change counts, including to or from no world; the tick that sees it sets 10 and
        // skips the decrement, so the window stays active through the following nine ticks and
        // ends on the tenth.
        if (!Objects.equals(currentWorldKey, lastWorldKey)) {
            lastWorldKey = currentWorldKey;
            transitionTicksRemaining = DIMENSION_CHANGE_GRACE_TICKS;
            return;
        }

        if (transitionTicksRemaining > 0) {
            transitionTicksRemaining--;
        }
    }

    public static void reset() {
        lastWorldKey = null;
        transitionTicksRemaining = 0;
    }

    public static boolean isDimensionTransitionActive() {
        return transitionTicksRemaining > 0;
    }

    public static boolean shouldSkipPortalSensitiveRendering() {
        return isDimensionTransitionActive() || ImmersivePortalsCompat.isRenderingPortalView();
    }
}
