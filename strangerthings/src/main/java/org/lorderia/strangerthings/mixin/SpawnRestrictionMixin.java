/*
 * Makes a spawn check fail in the Upside Down dimension for every entity type except four of this
 * mod's own. The head injection answers false only when three tests pass in order: the reason is
 * one of the eight listed in strangerthings$shouldBlockInUpsideDown, the server world's key equals
 * UPSIDE_DOWN_LEVEL_KEY, and the type's id is outside the allowed set. In every other case the
 * original check runs unchanged.
 */
package org.lorderia.strangerthings.mixin;

import net.minecraft.class_1299;
import net.minecraft.class_1317;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3730;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

@Mixin(class_1317.class)
public class SpawnRestrictionMixin {

    @Inject(method = "method_20638(Lnet/minecraft/class_1299;Lnet/minecraft/class_5425;Lnet/minecraft/class_3730;Lnet/minecraft/class_2338;Lnet/minecraft/class_5819;)Z", at = @At("HEAD"), cancellable = true)
    private static void strangerthings$blockNaturalSpawnsInUpsideDown(
            class_1299<?> type,
            class_5425 world,
            class_3730 spawnReason,
            class_2338 pos,
            class_5819 random,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (!strangerthings$shouldBlockInUpsideDown(spawnReason)) {
            return;
        }

        if (!world.method_8410().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            return;
        }

        class_2960 id = class_1299.method_5890(type);
        // A type with no id is left to the normal check rather than refused.
        if (id == null) return;
        // Namespace and path must both match, so an id such as othermod:demogorgon is still
        // refused.
        boolean allowed = "strangerthings".equals(id.method_12836()) && (
                "demogorgon".equals(id.method_12832())
                        || "demodog".equals(id.method_12832())
                        || "demo_bat".equals(id.method_12832())
                        || "meat_monster".equals(id.method_12832())
        );
        if (!allowed) {
            cir.setReturnValue(false);
        }
    }

    private static boolean strangerthings$shouldBlockInUpsideDown(class_3730 spawnReason) {
        return switch (spawnReason) {
            case field_16459,
                 field_16472,
                 field_16474,
                 field_16527,
                 field_16467,
                 field_16463,
                 field_16460,
                 field_16461 -> true;
            // Any unlisted reason lets the spawn through to the normal check regardless of
            // dimension.
            default -> false;
        };
    }
}
