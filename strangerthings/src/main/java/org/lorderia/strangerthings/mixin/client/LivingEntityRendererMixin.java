/*
 * Cancels rendering of a living entity at the head of class_922's method_4054 in two cases. The
 * first is when the entity is the client's own field_1724 player and VecnaEffectManager reports a
 * freeze. The second is when PossessionClientState says the entity is possessed and the option
 * check on field_1690 passes.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.PossessionClientState;
import org.lorderia.strangerthings.client.VecnaEffectManager;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public class LivingEntityRendererMixin {
  @Inject(
      method = "method_4054(Lnet/minecraft/class_1309;FFLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
      at = @At("HEAD"),
      cancellable = true
  )
  private void strangerthings_cancelRenderIfVecnaHidden(
      class_1309 entity,
      float entityYaw,
      float tickDelta,
      class_4587 matrices,
      class_4597 vertexConsumers,
      int light,
      CallbackInfo ci
  ) {
    class_310 client = class_310.method_1551();
    // The instanceof check narrows to class_1657 before the identity comparison. This branch
    // returns early, so the possession check is skipped once rendering is already cancelled.
    if (entity instanceof class_1657 && client.field_1724 == entity && VecnaEffectManager.isFrozen()) {
      ci.cancel();
      return;
    }

    // If there is no field_1724 player, this branch cancels nothing and possession state is not
    // consulted.
    if (client.field_1724 != null
        && client.field_1690.method_31044().method_31034()
        && PossessionClientState.isPossessingEntity(entity)) {
      ci.cancel();
    }
  }
}
