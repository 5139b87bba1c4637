package org.lorderia.strangerthings.client.render.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Duck interface used to flag a render state as being in the Upside Down.
 */
@Environment(EnvType.CLIENT)
public interface UpsideDownLightningState {
    /**
     * Prefixed like the other duck interfaces so the added accessor names stay unique.
     */
    void strangerthings$setInUpsideDown(boolean inUpsideDown);

    boolean strangerthings$isInUpsideDown();
}
