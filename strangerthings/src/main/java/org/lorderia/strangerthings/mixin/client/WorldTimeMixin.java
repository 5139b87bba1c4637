package org.lorderia.strangerthings.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.lorderia.strangerthings.client.VecnaLairClientUtil;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;

/**
 * While the camera (or, failing that, the player) is inside the Vecna Lair, the world's time
 * of day is reported as 6000 within the current day. Portal view rendering keeps the real time.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1937.class)
public class WorldTimeMixin {
    private static final long DAY_TICKS = 24000L;
    private static final long LAIR_DAY_TIME = 6000L;

    @ModifyReturnValue(method = "method_8532()J", at = @At("RETURN"))
    private long strangerthings$forceLairDayTime(long original) {
        // A portal view keeps the real time, so the scene seen through a portal is not shifted.
        if (ImmersivePortalsCompat.isRenderingPortalView()) {
            return original;
        }
        class_1937 world = (class_1937)(Object)this;
        // Inside the lair, the day count is kept and the time within the day is pinned. For
        // example, 50500 becomes 48000 + 6000 = 54000.
        if (!VecnaLairClientUtil.isInVecnaLair(world, getCameraPos())) {
            return original;
        }
        // Keep the current day, fixed at LAIR_DAY_TIME within it.
        return original / DAY_TICKS * DAY_TICKS + LAIR_DAY_TIME;
    }

    /**
     * Prefers the camera position, then falls back to the player position. The origin is used only
     * when neither is available.
     */
    private static class_243 getCameraPos() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1773 != null) {
            return client.field_1773.method_19418().method_19326();
        }
        if (client != null && client.field_1724 != null) {
            return client.field_1724.method_19538();
        }
        return class_243.field_1353;
    }
}
