/*
 * Changes how held items are drawn in first person. Everything is hidden while possessing, and the
 * psychic focus is always hidden. A flamethrower's normal draw is replaced by a custom transform,
 * model call and particle spawn, and every other item falls through to the original method_3228.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.client.PossessionClientState;
import org.lorderia.strangerthings.client.render.FlamethrowerParticleHelper;
import org.lorderia.strangerthings.init.ModItems;

@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {

    @Shadow
    public abstract void method_3233(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, int light);

    @Shadow
    protected abstract void method_3224(class_4587 matrices, class_1306 arm, float equipProgress);

    @Inject(method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings_hidePsychicFocusFirstPerson(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        if (PossessionClientState.isPossessing()) {
            ci.cancel();
            return;
        }
        if (item.method_31574(ModItems.PSYCHIC_FOCUS)) {
            ci.cancel();
            return;
        }
        if (!item.method_31574(ModItems.FLAMETHROWER)) {
            return;
        }

        boolean isMainHand = hand == class_1268.field_5808;

        // When both hands hold a flamethrower, the off-hand copy is skipped, so only the main-hand
        // one is drawn.
        if (!isMainHand && player.method_6047().method_31574(ModItems.FLAMETHROWER)) {
            ci.cancel();
            return;
        }

        // From here on, the original render is cancelled and fully replaced by the steps below.
        ci.cancel();

        // The off hand uses the arm opposite method_6068(), and direction is 1 for field_6183 and
        // -1 otherwise, which mirrors the sideways offset and the second rotation. For example, an
        // off-hand flamethrower with method_6068() equal to field_6183 uses field_6182. It is then
        // translated by (-0.3, -0.3, 0.2) and rotated by +2 degrees about field_40718.
        class_1306 arm = isMainHand ? player.method_6068() : (player.method_6068() == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183);
        float direction = arm == class_1306.field_6183 ? 1.0f : -1.0f;
        class_811 renderMode = arm == class_1306.field_6183 ? class_811.field_4322 : class_811.field_4321;

        // This push must stay paired with the pop at the end, so the shared matrix stack is
        // restored for the rest of the frame.
        matrices.method_22903();

        this.method_3224(matrices, arm, equipProgress);

        matrices.method_46416(0.3f * direction, -0.3f, 0.2f);

        matrices.method_22907(class_7833.field_40714.rotationDegrees(2.0f));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(-2.0f * direction));

        float gunScale = 1.8f;
        matrices.method_22905(gunScale, gunScale, gunScale);

        this.method_3233(player, item, renderMode, arm == class_1306.field_6182, matrices, vertexConsumers, light);

        // Particles spawn only while the player is using an item with this same hand and the
        // active stack is a flamethrower.
        if (player.method_6115() && player.method_6058() == hand && player.method_6030().method_31574(ModItems.FLAMETHROWER)) {
            FlamethrowerParticleHelper.spawnFirstPersonParticles(player);
        }

        matrices.method_22909();
    }
}
