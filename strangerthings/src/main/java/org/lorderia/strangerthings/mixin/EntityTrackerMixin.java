/*
 * Limits which players see an entity tagged vecna_hallucination: only a player whose UUID string
 * matches one of its owner_uuid: tags keeps tracking it. The hook runs at the start of the
 * per-player tracking update. For a non-owner it removes the player's connection from the listener
 * set. When a connection was actually removed, it also calls the tracker entry's method_14302 for
 * that player. It then cancels the vanilla update, so tracking is never added. Entities without
 * the tag are untouched.
 */
package org.lorderia.strangerthings.mixin;

import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_3222;
import net.minecraft.class_3231;
import net.minecraft.class_5629;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.class_3898$class_3208")
public class EntityTrackerMixin {

    @Shadow @Final private class_1297 field_18247; // Target entity
    @Shadow @Final private class_3231 field_18246; // Tracker entry
    @Shadow @Final private Set<class_5629> field_18250; // Listeners

    @Inject(
            method = "method_18736(Lnet/minecraft/class_3222;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void restrictHallucinationVisibility(class_3222 player, CallbackInfo ci) {
        // Only apply to Vecna Hallucinations
        if (field_18247.method_5752().contains("vecna_hallucination")) {
            // Check if player is owner
            boolean isOwner = false;
            String playerUuid = player.method_5845();

            // Tag format: "owner_uuid:<uuid>"
            for (String tag : field_18247.method_5752()) {
                // Exact string match against owner_uuid: plus the method_5845 value; the entity
                // may carry several tags and any one match makes the player an owner.
                if (tag.equals("owner_uuid:" + playerUuid)) {
                    isOwner = true;
                    break;
                }
            }

            if (!isOwner) {
                // Not owner -> Do not track
                // If already tracking, remove them
                if (field_18250.remove(player.field_13987)) {
                    field_18246.method_14302(player);
                }

                // Cancel the update/add
                ci.cancel();
            }
            // Owners also reach this return, but without a cancel, so the vanilla method carries
            // on for them.
            return;
        }
    }
}
