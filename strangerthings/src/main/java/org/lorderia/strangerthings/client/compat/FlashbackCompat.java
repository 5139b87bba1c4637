package org.lorderia.strangerthings.client.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Compatibility utilities for Flashback (replay mod).
 * Lets DimLib-related handlers detect replay playback.
 */
@Environment(EnvType.CLIENT)
public final class FlashbackCompat {
    
    /**
     * Checked once at class load, and the static block logs the detection once.
     */
    private static final boolean FLASHBACK_LOADED = 
        FabricLoader.getInstance().isModLoaded("flashback");
    
    static {
        if (FLASHBACK_LOADED) {
            StrangerThingsMod.LOGGER.info("Flashback mod detected - enabling compatibility mode");
        }
    }
    
    private FlashbackCompat() {
        // Utility class - no instantiation
    }
    
    /**
     * Returns true if Flashback is loaded in the current environment.
     */
    public static boolean isFlashbackLoaded() {
        return FLASHBACK_LOADED;
    }
    
    /**
     * Returns true if currently watching a replay.
     * Uses reflection to safely check without hard dependency.
     */
    public static boolean isInReplay() {
        if (!FLASHBACK_LOADED) {
            return false;
        }
        
        try {
            // Looked up by name on every call, so there is no compile-time dependency on
            // Flashback.
            Class<?> flashbackClass = Class.forName("com.moulberry.flashback.Flashback");
            // Invoked as a static method with a null receiver. Any failure, including a null
            // result that fails to unbox, gives false.
            return (Boolean) flashbackClass.getMethod("isInReplay").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Helper method for components that should skip during replay playback.
     * Use this as a guard clause in handlers for DimLib.
     */
    public static boolean shouldSkipDimLibNetworking() {
        // Currently identical to isInReplay().
        return isInReplay();
    }
}
