/*
 * Guards the client handling of DimLib's DimSyncPacket. An injection at the head of handle cancels
 * the call in two cases where it would run without a usable target; otherwise the original runs
 * unchanged.
 */
package org.lorderia.strangerthings.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2602;
import net.minecraft.class_310;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.client.compat.FlashbackCompat;

@Environment(EnvType.CLIENT)
@Mixin(targets = "qouteall/dimlib/DimLibNetworking$DimSyncPacket", remap = false)
public class DimLibNetworkingMixin {
    @Inject(method = "handle(Lnet/minecraft/class_2602;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private void strangerthings_nullSafeHandle(class_2602 listener, CallbackInfo ci) {
        // A null listener cancels at once with a debug log, so the original handle body never
        // receives it.
        if (listener == null) {
            StrangerThingsMod.LOGGER.debug("DimLib DimSyncPacket.handle() skipped: listener is null (likely Flashback replay)");
            ci.cancel();
            return;
        }

        // The client's method_1562 result is checked only when FlashbackCompat reports the mod
        // loaded, and a null handler also cancels.
        if (FlashbackCompat.isFlashbackLoaded()) {
            class_310 client = class_310.method_1551();
            class_634 handler = client.method_1562();
            if (handler == null) {
                StrangerThingsMod.LOGGER.debug("DimLib DimSyncPacket.handle() skipped: network handler is null during Flashback replay");
                ci.cancel();
                return;
            }
        }
    }
}
