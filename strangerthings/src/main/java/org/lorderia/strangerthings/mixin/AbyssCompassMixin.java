/*
 * Hooks the head of class_1759's method_7888, which is called for the stack with its holder, slot
 * and selection flag, and acts only on the server side for class_1657 holders. In the Abyss level
 * it reads the corpse coordinates from AbyssMindFlayerState, keeps a class_9291 component on the
 * stack pointing at them, and cancels the original method. In any other level it strips that
 * component and the two set alongside it, but only when the tracked position lies in the Abyss.
 */
package org.lorderia.strangerthings.mixin;

import java.util.Optional;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1759;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_4208;
import net.minecraft.class_9291;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.world.AbyssMindFlayerState;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;

@Mixin(class_1759.class)
public class AbyssCompassMixin {

    /**
     * In the Abyss, points a player's compass at the Mind Flayer corpse;
     * elsewhere, removes a tracker that still points into the Abyss.
     */
    @Inject(
            method = "method_7888(Lnet/minecraft/class_1799;Lnet/minecraft/class_1937;Lnet/minecraft/class_1297;IZ)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void onInventoryTick(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected, CallbackInfo ci) {
        // Client-side calls return here, which also guarantees that the cast to class_3218 below
        // holds.
        if (world.method_8608()) return;
        if (!(entity instanceof class_1657)) return;

        if (world.method_27983().equals(AbyssDimension.ABYSS_LEVEL_KEY)) {
            class_3218 serverWorld = (class_3218) world;
            AbyssMindFlayerState state = AbyssMindFlayerState.get(serverWorld);

            // Integer.MIN_VALUE marks a corpse that is not set; the original method is still
            // cancelled, so it cannot change the stack in the Abyss.
            if (state.getCorpseX() == Integer.MIN_VALUE) {
                ci.cancel();
                return;
            }

            // Falls back to y = 64 when the anchor height is not set: a corpse at x 120, z -40
            // with no anchor gives (120, 64, -40).
            int y = state.getAnchorY() != Integer.MIN_VALUE ? state.getAnchorY() : 64;
            class_2338 corpsePos = new class_2338(state.getCorpseX(), y, state.getCorpseZ());

            class_4208 globalPos = class_4208.method_19443(AbyssDimension.ABYSS_LEVEL_KEY, corpsePos);
            class_9291 desired = new class_9291(Optional.of(globalPos), false);

            class_9291 current = stack.method_57824(class_9334.field_49614);
            // Writes only when the component differs, so an already pointed stack is not rewritten
            // every tick. The name and the boolean component are set together with it.
            if (!desired.equals(current)) {
                stack.method_57379(class_9334.field_49614, desired);
                stack.method_57379(class_9334.field_50239, class_2561.method_43471("item.minecraft.compass"));
                stack.method_57379(class_9334.field_49641, false);
            }

            // Cancelling in the Abyss keeps the original method from running on this stack.
            ci.cancel();
        } else {
            if (stack.method_57826(class_9334.field_49614)) {
                class_9291 tracker = stack.method_57824(class_9334.field_49614);
                if (tracker != null && tracker.comp_2402().isPresent()) {
                    // Only trackers whose level key is the Abyss are removed, and the name and
                    // boolean components go with them.
                    if (tracker.comp_2402().get().comp_2207().equals(AbyssDimension.ABYSS_LEVEL_KEY)) {
                        stack.method_57381(class_9334.field_49614);
                        stack.method_57381(class_9334.field_50239);
                        stack.method_57381(class_9334.field_49641);
                    }
                }
            }
        }
    }
}
