package org.lorderia.strangerthings.util;

/**
 * Minimal dryness state.
 */
public interface Dryable {
    /**
     * Marks this object as dry.
     */
    void strangerthings$makeDry();

    /**
     * Returns whether this object is currently marked as dry.
     */
    boolean strangerthings$isDry();
}
