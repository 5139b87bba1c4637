/*
 * Holds the client's record of the possessed entity, stored as an integer id, and of the
 * selected-slot value to pin while possession lasts. The entity is looked up again on every call
 * rather than cached. It therefore reads as not possessed when the id is negative, when the lookup
 * finds nothing, or when the result is not a class_1309. applyRotation copies given angles onto
 * that entity with the PossessionRotationControl bypass set, and endPossession also clears that
 * bypass.
 */
package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class PossessionClientState {
    private static int possessedEntityId = -1;
    private static int lockedSelectedSlot = -1;

    public static boolean isPossessing() {
        return getPossessedEntity() != null;
    }

    public static class_1309 getPossessedEntity() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || possessedEntityId < 0) {
            return null;
        }
        class_1297 entity = client.field_1687.method_8469(possessedEntityId);
        if (entity instanceof class_1309 livingEntity) {
            return livingEntity;
        }
        return null;
    }

    public static boolean isPossessingEntity(class_1297 entity) {
        return entity != null && entity == getPossessedEntity();
    }

    public static void startPossession(int entityId) {
        // If field_1724 is missing here, the locked slot keeps its previous value, which is -1
        // after endPossession, and lockInventorySelection captures it later.
        possessedEntityId = entityId;
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            lockedSelectedSlot = client.field_1724.method_31548().field_7545;
        }
    }

    public static void endPossession() {
        possessedEntityId = -1;
        lockedSelectedSlot = -1;
        PossessionRotationControl.resetBypass();
    }

    public static void lockInventorySelection() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return;
        }
        // The slot is captured lazily if startPossession could not capture it, then written back
        // on every call so the selection cannot change.
        if (lockedSelectedSlot < 0) {
            lockedSelectedSlot = client.field_1724.method_31548().field_7545;
        }
        client.field_1724.method_31548().field_7545 = lockedSelectedSlot;
    }

    public static void applyRotation(float pitch, float yaw) {
        class_1309 entity = getPossessedEntity();
        if (entity == null) {
            return;
        }
        // The bypass flag is set only around these assignments and cleared immediately after them.
        PossessionRotationControl.enableBypass();
        entity.method_36456(yaw);
        entity.field_5982 = yaw;
        entity.method_36457(pitch);
        entity.field_6004 = pitch;
        entity.method_5847(yaw);
        entity.field_6259 = yaw;
        PossessionRotationControl.resetBypass();
    }
}
