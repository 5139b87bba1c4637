/*
 * Cancels incoming damage on the server by making the damage method return false at its start, in
 * two cases. The first is when the attacking entity carries the vecna_hallucination tag. The
 * second is when the source matches damage type class_8111.field_42345 and
 * AbyssBoundaryTeleportFallback.consumeProtectedLanding accepts this entity. Client-side calls are
 * left alone.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_8111;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.compat.AbyssBoundaryTeleportFallback;

@Mixin(class_1309.class)
public abstract class LivingEntityDamageMixin {

    @Inject(method = "method_5643(Lnet/minecraft/class_1282;F)Z", at = @At("HEAD"), cancellable = true)
    private void strangerthings_cancelHallucinationDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (((class_1309) (Object) this).method_37908().field_9236) {
            return;
        }

        // Block damage FROM hallucinations.
        class_1297 attacker = source.method_5529();
        // A null attacker, such as damage with no entity behind it, skips to the next check.
        if (attacker != null && attacker.method_5752().contains("vecna_hallucination")) {
            cir.setReturnValue(false);
            return;
        }

        // The && short-circuits, so consumeProtectedLanding is only called for this damage type
        // and never for other damage.
        if (source.method_49708(class_8111.field_42345)
            && AbyssBoundaryTeleportFallback.consumeProtectedLanding((class_1309) (Object) this)) {
            cir.setReturnValue(false);
        }
    }
}
