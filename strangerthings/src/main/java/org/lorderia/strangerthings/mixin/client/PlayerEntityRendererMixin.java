/*
 * Forces the arm pose returned by class_1007's static method_4210 to
 * class_572.class_573.field_3408 when the stack in the queried hand is the flamethrower item.
 * Otherwise the vanilla choice is kept.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_572;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.init.ModItems;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public class PlayerEntityRendererMixin {

    @Inject(method = "method_4210(Lnet/minecraft/class_742;Lnet/minecraft/class_1268;)Lnet/minecraft/class_572$class_573;", at = @At("HEAD"), cancellable = true)
    private static void strangerthings_flamethrowerArmPose(class_742 player, class_1268 hand,
            CallbackInfoReturnable<class_572.class_573> cir) {
        // The stack is read for the hand being queried, so the override is per hand: a
        // flamethrower in only one hand changes only that hand's pose.
        class_1799 stack = player.method_5998(hand);
        // Setting the return value at HEAD cancels the rest of the method for this call.
        if (stack.method_31574(ModItems.FLAMETHROWER)) {
            cir.setReturnValue(class_572.class_573.field_3408);
        }
    }
}
