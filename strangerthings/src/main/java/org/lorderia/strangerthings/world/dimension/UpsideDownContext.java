package org.lorderia.strangerthings.world.dimension;

/**
 * Thread-local context for Upside Down generation
 */
public class UpsideDownContext {
    /**
     * Both flags are per thread and start as false. A value set on a reused thread stays until it
     * is set again, so callers reset it when done.
     */
    private static final ThreadLocal<Boolean> IS_UPSIDE_DOWN = ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> IS_GENERATING = ThreadLocal.withInitial(() -> false);
    
    public static void setUpsideDown(boolean isUpsideDown) {
        IS_UPSIDE_DOWN.set(isUpsideDown);
    }
    
    public static boolean isUpsideDown() {
        return IS_UPSIDE_DOWN.get();
    }
    
    public static void setGenerating(boolean isGenerating) {
        IS_GENERATING.set(isGenerating);
    }
    
    public static boolean isGenerating() {
        return IS_GENERATING.get();
    }
    
    /**
     * Check if water should be removed: in the Upside Down and not during generation
     */
    public static boolean shouldRemoveWater() {
        return IS_UPSIDE_DOWN.get() && !IS_GENERATING.get();
    }
}
