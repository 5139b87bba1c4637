/*
 * After class_1297's method_5759 applies an incoming position and rotation, overwrites the
 * entity's rotation with the client player's yaw and pitch. This happens only when
 * PossessionClientState reports the entity as possessed. The helper gates the TAIL injection, so
 * every other entity keeps the values method_5759 set.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.PossessionClientState;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class PossessedEntityRotationMixin {
  @Unique
  private boolean strangerthings$isPossessedByLocalPlayer() {
    class_1297 self = (class_1297) (Object) this;
    class_310 client = class_310.method_1551();
    // Returns false when there is no field_1724 player, so possession state is not consulted in
    // that case.
    return client.field_1724 != null && PossessionClientState.isPossessingEntity(self);
  }

  @Inject(method = "method_5759(DDDFFI)V", at = @At("TAIL"))
  private void strangerthings$restoreClientRotation(double x, double y, double z, float yaw, float pitch, int interpolationSteps, CallbackInfo ci) {
    if (!strangerthings$isPossessedByLocalPlayer()) {
      return;
    }

    class_310 client = class_310.method_1551();
    if (client.field_1724 == null) {
      return;
    }

    class_1297 self = (class_1297) (Object) this;

    // Override the server-sent rotation with the local player's rotation.
    float playerYaw = client.field_1724.method_36454();
    float playerPitch = client.field_1724.method_36455();

    self.method_36456(playerYaw);
    // Both the value set through method_36456 and field_5982 receive the same yaw, so the two stay
    // equal. The pitch lines below pair method_36457 with field_6004 the same way.
    self.field_5982 = playerYaw;

    self.method_36457(playerPitch);
    self.field_6004 = playerPitch;

    // Only class_1309 instances also get method_5847 and field_6259 set to the player's yaw; other
    // entity types keep theirs.
    if (self instanceof class_1309 living) {
      living.method_5847(playerYaw);
      living.field_6259 = playerYaw;
    }

  }
}
