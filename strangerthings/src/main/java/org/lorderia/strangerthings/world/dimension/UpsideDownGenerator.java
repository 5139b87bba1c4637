package org.lorderia.strangerthings.world.dimension;

/**
 * Interface for chunk generators that support Upside Down dimension
 */
public interface UpsideDownGenerator {
    /**
     * Set whether this generator is in Upside Down mode
     */
    void strangerthings$setUpsideDown(boolean upsideDown);
    
    /**
     * Check whether this generator is in Upside Down mode
     */
    boolean strangerthings$isUpsideDown();
}
