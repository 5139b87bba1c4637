package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_572;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.render.TelekinesisRenderer;

@Environment(EnvType.CLIENT)
@Mixin(class_572.class)
public class TelekinesisArmPoseMixin<T extends class_1309> {
  @Shadow @Final public class_630 field_3401;
  @Shadow @Final public class_630 field_27433;

  /**
   * Runs at TAIL, so these angles override what method_17087 set on the arm for this frame.
   */
  @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
  private void strangerthings_telekinesisPose(
      T entity,
      float limbAngle,
      float limbDistance,
      float animationProgress,
      float headYaw,
      float headPitch,
      CallbackInfo ci
  ) {
    if (entity instanceof class_1657 player) {
      // Only players that TelekinesisRenderer reports as casting, looked up by method_5628, are
      // posed. Everyone else keeps the normal pose.
      if (!TelekinesisRenderer.isCasting(player.method_5628())) {
        return;
      }

      boolean mainHandEmpty = player.method_6047().method_7960();
      class_1306 mainArm = player.method_6068();

      // If the main hand can be used for casting, force that arm to be held up in front of the body.
      // Otherwise, the main hand is already holding something, so force the off hand instead.
      class_630 arm;
      if (mainHandEmpty) {
        // With field_6183 the empty main hand uses field_3401, otherwise field_27433. The else
        // branch picks the opposite arm.
        arm = mainArm == class_1306.field_6183 ? this.field_3401 : this.field_27433;
      } else {
        arm = mainArm == class_1306.field_6183 ? this.field_27433 : this.field_3401;
      }

      // Held in front and slightly out from the body.
      arm.field_3654 = -1.4F;
      // Only field_27433 is angled out, by 0.3 on field_3675. field_3401 stays at 0.
      arm.field_3675 = arm == this.field_27433 ? 0.3F : 0.0F;
      arm.field_3674 = 0.0F;

      // Slight tremble.
      float tremble = (float) (Math.sin(animationProgress * 0.4F) * 0.03D);
      arm.field_3654 += tremble;
      arm.field_3674 += tremble * 0.5F;
    }

  }
}
