package org.lorderia.strangerthings.entity;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

/**
 * Interface implemented by entities that participate in the Demodog Hivemind.
 * This allows the HivemindManager to handle alerts and shared pain
 * without needing to know the specific mob type.
 */

public interface HivemindMember {
    void reportPlayerSighting(class_1657 player);
    /**
     * The manager calls this only for loaded members within alertRadius of the reported position.
     */
    void receiveHivemindAlert(UUID targetUUID, class_243 pos);
    boolean isHivemindAlerted();
    @Nullable UUID getHivemindTarget();
    @Nullable class_243 getHivemindLastKnownPosition();
    void clearHivemindAlert();
    void registerWithHivemind();

    /**
     * Whether this member is allowed to trigger (start) a new hivemind cycle.
     */
    boolean canCallReinforcements();
    /**
     * Waves spawned by the manager set this to false, so only other members can start a cycle.
     */
    void setCanCallReinforcements(boolean canCall);
    void unregisterFromHivemind();
}
