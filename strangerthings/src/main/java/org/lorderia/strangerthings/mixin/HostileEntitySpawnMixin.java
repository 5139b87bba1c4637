/*
 * Vetoes hostile mob spawn checks by making the static spawn-rule method return false at its
 * start. Positions inside the void area, or with X above 1,900,000, are refused in every level. In
 * the Upside Down level only, mobs in the minecraft namespace are refused while the vanilla purge
 * is on, and strangerthings mobs while the Upside Down purge is on. Any case not refused returns
 * without setting a value, so the vanilla rules decide.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1299;
import net.minecraft.class_1588;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.command.PurgeMobsCommand;
import org.lorderia.strangerthings.util.VoidManager;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Mixin(class_1588.class)
public class HostileEntitySpawnMixin {
    @Inject(method = "method_20680(Lnet/minecraft/class_1299;Lnet/minecraft/class_5425;Lnet/minecraft/class_3730;Lnet/minecraft/class_2338;Lnet/minecraft/class_5819;)Z", at = @At("HEAD"), cancellable = true)
    private static void preventSpawns(class_1299<? extends class_1588> type, class_5425 world, class_3730 spawnReason, class_2338 pos, class_5819 random, CallbackInfoReturnable<Boolean> cir) {
        // Prevent Void spawns
        if (VoidManager.isInVoidArea(pos)) {
            cir.setReturnValue(false);
            return;
        }

        // Prevent spawns beyond X = 1,900,000
        if (pos.method_10263() > 1900000) {
            cir.setReturnValue(false);
            return;
        }

        // The namespace purges below apply only in the Upside Down level.
        if (!world.method_8410().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return;
        }

        // The namespace comes from the entity type's registry id, e.g. minecraft:zombie yields
        // minecraft.
        class_2960 entityId = class_1299.method_5890(type);
        String namespace = entityId.method_12836();
        if (PurgeMobsCommand.isVanillaPurgeEnabled() && "minecraft".equals(namespace)) {
            cir.setReturnValue(false);
            return;
        }

        // Both purges can be on together; each checks its own namespace, and mobs from any other
        // namespace are never refused here.
        if (PurgeMobsCommand.isUpsideDownPurgeEnabled() && "strangerthings".equals(namespace)) {
            cir.setReturnValue(false);
        }
    }
}
