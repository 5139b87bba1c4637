package org.lorderia.strangerthings.client.render.state;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Duck interface that carries per-frame hivemind data (entity id + hivemind membership)
 * on a render state.
 */
@Environment(EnvType.CLIENT)
public interface HivemindNumberState {
    /**
     * The strangerthings$ prefix keeps these added accessor names from clashing with other members
     * on the implementing render state.
     */
    void strangerthings$setHivemindEntityId(int id);
    int strangerthings$getHivemindEntityId();

    void strangerthings$setHivemindMember(boolean member);
    boolean strangerthings$isHivemindMember();
}
