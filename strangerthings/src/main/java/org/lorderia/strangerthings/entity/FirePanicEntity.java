package org.lorderia.strangerthings.entity;

/**
 * Implemented by mobs that can panic because of fire.
 */
public interface FirePanicEntity {

    /** @return true if this entity is currently panicking from fire. */
    boolean isScaredOfFire();

    /** Called to start a panic episode. */
    void onPanicStart();

    /** Called at the end of a panic episode to clean up. */
    void onPanicStop();
}
