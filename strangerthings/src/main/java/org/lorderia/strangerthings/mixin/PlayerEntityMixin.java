/*
 * Before method_16078 runs for a player, grants a death-drop allowance through
 * UpsideDownDropAllowance at the player's block position. This happens only when method_8608 is
 * false and the player's world is a class_3218 whose key is the Upside Down level.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.world.UpsideDownDropAllowance;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Ensures death drops are allowed in the Upside Down.
 */
@Mixin(class_1657.class)
public class PlayerEntityMixin {

    @Inject(method = "method_16078()V", at = @At("HEAD"))
    private void strangerthings$allowUpsideDownDeathDrops(CallbackInfo ci) {
        class_1657 player = (class_1657) (Object) this;
        // When method_8608 is true this returns before any lookup. The instanceof check below also
        // skips worlds that are not class_3218.
        if (player.method_37908().method_8608()) {
            return;
        }

        if (player.method_37908() instanceof class_3218 serverWorld) {
            if (!serverWorld.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
                return;
            }
            // The allowance is tied to this world and to the block position from method_24515, not
            // to the player.
            UpsideDownDropAllowance.allowDeathDrops(serverWorld, player.method_24515());
        }
    }
}
