/*
 * Declares paired getters and setters for three boolean flags, telekinesis use, holding a psychic
 * focus and an empty main hand, that an implementing object carries for client rendering.
 */
package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Interface for telekinesis render state tracking
 */
@Environment(EnvType.CLIENT)
public interface TelekinesisRenderState {
    boolean isUsingTelekinesis();
    void setUsingTelekinesis(boolean using);

    boolean isHoldingPsychicFocus();
    void setHoldingPsychicFocus(boolean holding);

    boolean isMainHandEmpty();
    void setMainHandEmpty(boolean empty);
}
