/*
 * A single static flag that PossessionClientState raises around its rotation writes and clears
 * afterwards and on endPossession.
 */
package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PossessionRotationControl {
    private static boolean bypassRotationBlock = false;

    public static void enableBypass() {
        bypassRotationBlock = true;
    }

    public static boolean isBypassActive() {
        return bypassRotationBlock;
    }

    public static void resetBypass() {
        bypassRotationBlock = false;
    }
}
