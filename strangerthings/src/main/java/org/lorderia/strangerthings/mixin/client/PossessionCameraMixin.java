package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.PossessionClientState;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class PossessionCameraMixin {
  @Shadow
  private float field_18717;
  @Shadow
  private float field_18718;

  @Shadow
  protected abstract void method_19325(float yaw, float pitch);

  @Shadow
  public abstract class_243 method_19326();

  @Shadow
  protected abstract void method_19327(double x, double y, double z);

  /**
   * Runs at TAIL, after method_19321 has placed and rotated the camera. When nothing is possessed,
   * or the focus is another entity, the result of method_19321 stands.
   */
  @Inject(method = "method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V", at = @At("TAIL"))
  private void onUpdateTail(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta, CallbackInfo ci) {
    class_310 client = class_310.method_1551();
    if (client.field_1724 == null) return;


    class_1309 possessed = PossessionClientState.getPossessedEntity();
    if (possessed == null) return;

    // Only move the camera while it is focused on the local player.
    if (focusedEntity == client.field_1724) {
      float playerPitch = client.field_1724.method_5695(tickDelta);
      float playerYaw = client.field_1724.method_5705(tickDelta);

      // Use real player rotation for aiming (don't interpolate via the possessed entity rotation state).
      this.method_19325(playerYaw, playerPitch);

      // Keep vanilla's offset from the player's eye position, but anchor it at the possessed entity.
      class_243 playerCameraAnchor = focusedEntity.method_5836(tickDelta);
      // The offset is the camera position minus the player anchor. For example, camera (10, 65, 3)
      // and anchor (10, 64.6, 0) give (0, 0.4, 3).
      class_243 vanillaOffset = this.method_19326().method_1020(playerCameraAnchor);

      class_243 possessedCameraAnchor = possessed.method_5836(tickDelta);
      // Adding the same offset at the possessed anchor keeps the third-person distance and
      // direction, now measured from the possessed entity.
      class_243 adjustedPos = possessedCameraAnchor.method_1019(vanillaOffset);

      // In first person, push the camera slightly forward along the look direction.
      if (thirdPerson == false) {
        // The look vector is scaled by 0.2. A unit direction of (0, 0, 1) moves the camera 0.2
        // along z.
        adjustedPos = adjustedPos.method_1019(client.field_1724.method_5828(tickDelta).method_1021(0.2D));
      }

      // The position is set after method_19325, so both rotation and position end up overridden.
      this.method_19327(adjustedPos.field_1352, adjustedPos.field_1351, adjustedPos.field_1350);
    }

  }
}
