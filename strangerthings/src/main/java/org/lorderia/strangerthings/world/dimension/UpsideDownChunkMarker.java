/*
 * Declares a boolean upside-down flag with a matching setter and getter.
 */
package org.lorderia.strangerthings.world.dimension;

public interface UpsideDownChunkMarker {
    void strangerthings$setUpsideDown(boolean upsideDown);
    boolean strangerthings$isUpsideDown();
}
