/*
 * Skips drawing one armor slot for an invisible player whose vehicle is one of five mod creature
 * types, by cancelling the armor feature's per-slot render call at its head. Each call carries one
 * slot, so every worn piece is tested and dropped the same way, while visible players, non-player
 * entities and players on other vehicles render armor as usual.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_572;
import net.minecraft.class_970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.entity.DemoBatEntity;
import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.entity.MeatMonsterEntity;
import org.lorderia.strangerthings.entity.VecnaStalkerEntity;

/**
 * Hides armor on an invisible player riding a possessed creature
 * (demogorgon, demodog, demobat, Vecna stalker or meat monster).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_970.class)
public class ArmorFeatureRendererMixin {

    @Inject(method = "method_4169(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;Lnet/minecraft/class_1309;Lnet/minecraft/class_1304;ILnet/minecraft/class_572;)V", at = @At("HEAD"), cancellable = true)
    private void strangerthings_hidePossessionArmor(class_4587 matrices, class_4597 vertexConsumers, class_1309 entity, class_1304 armorSlot, int light, class_572<?> model, CallbackInfo ci) {
        if (entity instanceof class_1657 player && player.method_5767()) {
            // method_5854 gives the ridden entity, or null when the player rides nothing; null
            // fails every instanceof below, so an unmounted invisible player keeps their armor.
            if (isPossessionVehicle(player.method_5854())) {
                // Cancelling at HEAD means none of the vanilla rendering for this slot runs.
                ci.cancel();
            }
        }
    }

    private static boolean isPossessionVehicle(class_1297 vehicle) {
        return vehicle instanceof DemogorgonEntity
                || vehicle instanceof DemoDogEntity
                || vehicle instanceof DemoBatEntity
                || vehicle instanceof VecnaStalkerEntity
                || vehicle instanceof MeatMonsterEntity;
    }
}
