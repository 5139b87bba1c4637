/*
 * After a stack is placed in a jukebox on the server, finds the nearest player with a pending
 * delayed death and starts a music escape for them with the disc's sound id. Delayed deaths come
 * from VecnaDelayedDeathManager, and a player must be within a distance value below 64. Empty
 * stacks and stacks without the class_9334.field_52175 component are ignored. getDiscSoundId looks
 * the id up through the song's registry entry. It falls back first to the song's registry key id,
 * then to a fixed id.
 */
package org.lorderia.strangerthings.mixin;

import java.util.Optional;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2619;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.class_9792;
import net.minecraft.class_9793;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.curse.MusicEscapeManager;
import org.lorderia.strangerthings.curse.VecnaDelayedDeathManager;

@Mixin(class_2619.class)
public class JukeboxBlockEntityMixin {

    /**
     * TAIL runs after the jukebox method has finished, so this reacts to the stack once it is set.
     */
    @Inject(
        method = "method_54077(Lnet/minecraft/class_1799;)V",
        at = @At("TAIL")
    )
    private void onSetStack(class_1799 stack, CallbackInfo ci) {
        class_2619 self = (class_2619) (Object) this;

        // With no world, or on the client, nothing happens; the curse state is read through the
        // server.
        if (self.method_10997() == null || self.method_10997().method_8608()) {
            return;
        }

        if (stack.method_7960()) {
            return;
        }

        if (!stack.method_57826(class_9334.field_52175)) {
            return;
        }

        class_3222 nearestCursedPlayer = null;
        double nearestDistance = Double.MAX_VALUE;

        for (class_1657 player : self.method_10997().method_18456()) {
            if (player instanceof class_3222 serverPlayer) {
                // Distance from the player to the centre of the jukebox block, offset by 0.5 on
                // each axis.
                double dist = player.method_5649(
                    self.method_11016().method_10263() + 0.5,
                    self.method_11016().method_10264() + 0.5,
                    self.method_11016().method_10260() + 0.5
                );

                // The manager is fetched from each player's own server; only players it reports as
                // having a delayed death become candidates.
                VecnaDelayedDeathManager manager = VecnaDelayedDeathManager.getInstance(serverPlayer.method_5682());
                if (manager.hasDelayedDeath(serverPlayer.method_5667())) {
                    // dist must be below 64 and below the best found so far. Because the test is
                    // strict, a tie keeps the earlier player in the list. Example: cursed players
                    // at 40 and 25 give 25; one at 70 is never chosen.
                    if (dist < nearestDistance && dist < 64) {
                        nearestDistance = dist;
                        nearestCursedPlayer = serverPlayer;
                    }
                }
            }
        }

        if (nearestCursedPlayer != null) {
            class_2960 discSoundId = getDiscSoundId(self, stack);
            if (discSoundId != null) {
                StrangerThingsMod.LOGGER.info(
                    "Cursed player {} played disc {} - triggering music escape!",
                    nearestCursedPlayer.method_5477().getString(),
                    discSoundId
                );
                MusicEscapeManager.startEscape(nearestCursedPlayer, discSoundId);
            }
        }
    }

    /**
     * Reads the jukebox component from the disc. Its song reference is resolved against the
     * world's registry manager. If a song is found, its sound entry is mapped to an id through
     * registry class_7923.field_41172. Any exception is logged with its message and ends at the
     * fixed id.
     */
    private class_2960 getDiscSoundId(class_2619 jukebox, class_1799 discStack) {
        try {
            class_9792 jukeboxComponent = discStack.method_57824(class_9334.field_52175);
            if (jukeboxComponent != null) {
                Optional<class_6880<class_9793>> songEntry =
                    jukeboxComponent.comp_2833().method_60739(jukebox.method_10997().method_30349());

                if (songEntry.isPresent()) {
                    class_6880<class_3414> soundEntry = songEntry.get().comp_349().comp_2835();
                    class_2960 soundId = class_7923.field_41172.method_10221(soundEntry.comp_349());
                    if (soundId != null) {
                        return soundId;
                    }
                }
                // Reached when the song is not found, or when its sound has no id in that
                // registry; returns the id of the song's registry key.
                return jukeboxComponent.comp_2833().comp_2832().method_29177();
            }
        } catch (Exception e) {
            StrangerThingsMod.LOGGER.warn("Failed to get disc sound ID: {}", e.getMessage());
        }
        // Fixed fallback minecraft:music_disc.13, used when the component reads back as null or an
        // exception was caught.
        return class_2960.method_60655("minecraft", "music_disc.13");
    }
}
