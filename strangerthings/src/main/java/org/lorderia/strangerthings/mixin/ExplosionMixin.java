/*
 * Before an explosion changes the world, removes protected void concrete positions from its
 * affected-block list. This only happens on the server and only in the level the log message calls
 * the Overworld (class_1937.field_25179). Every remaining position is then recorded in the
 * server's BlockChangeTracker as changed to air. Because the hook runs at the start of
 * method_8350, the explosion goes on to act on the filtered list.
 */
package org.lorderia.strangerthings.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.util.VoidManager;
import org.lorderia.strangerthings.world.BlockChangeTracker;

@Mixin(class_1927.class)
public class ExplosionMixin {
    @Shadow @Final private ObjectArrayList<class_2338> field_9188;
    @Shadow @Final private class_1937 field_9187;

    @Inject(method = "method_8350(Z)V", at = @At("HEAD"))
    private void onAffectWorld(boolean particles, CallbackInfo ci) {
        if (field_9187.field_9236) return;
        
        if (field_9187.method_27983() == class_1937.field_25179) {
            if (field_9187 instanceof class_3218 serverWorld) {
                // Filtering must come before the tracking loop so protected positions are never
                // recorded; each check reads the block state currently at that position.
                field_9188.removeIf(blockPos -> VoidManager.isProtectedVoidConcrete(blockPos, serverWorld.method_8320(blockPos)));
                BlockChangeTracker tracker = BlockChangeTracker.getServerState(serverWorld.method_8503());
                
                StrangerThingsMod.LOGGER.info("ExplosionMixin: Explosion detected in Overworld. Affected blocks: " + field_9188.size());
                
                // Each remaining position is recorded with the default air state, whatever block
                // stands there now.
                for (class_2338 pos : field_9188) {
                    tracker.markBlockChanged(pos, class_2246.field_10124.method_9564());
                }
            }
        }
    }
}
