package org.lorderia.strangerthings.client.render.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Duck interface that flags a render state as belonging to a hidden Vecna player.
 */
@Environment(EnvType.CLIENT)
public interface VecnaHiddenState {
    /**
     * The implementing render state holds the flag; these only read and write it.
     */
    void strangerthings$setVecnaHidden(boolean hidden);

    boolean strangerthings$isVecnaHidden();
}
