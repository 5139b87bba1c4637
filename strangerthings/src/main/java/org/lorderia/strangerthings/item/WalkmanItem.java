/*
 * Toggles a per-player playing flag on the server when the item is used, telling the player's
 * client through a payload and playing a click sound. Players with a pending delayed death instead
 * get playback forced off and start a music escape with a fixed sound id. The flags live in one
 * static map keyed by player UUID and shared by all instances. Other code can read, drop or clear
 * them through the static methods.
 */
package org.lorderia.strangerthings.item;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.curse.MusicEscapeManager;
import org.lorderia.strangerthings.curse.VecnaDelayedDeathManager;
import org.lorderia.strangerthings.network.WalkmanPlayPayload;

public class WalkmanItem extends class_1792 {
    private static final class_2960 KATE_BUSH_SOUND_ID = class_2960.method_60655("strangerthings", "music_disc.kate_bush");
    /**
     * Absent players count as not playing, so a removed entry and a false entry behave the same in
     * every lookup here.
     */
    private static final Map<UUID, Boolean> PLAYING_PLAYERS = new HashMap<>();
    
    public WalkmanItem(class_1792.class_1793 settings) {
        super(settings);
    }
    
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        
        // The client returns without touching state; the server side alone decides and sends the
        // payload.
        if (world.method_8608()) {
            return class_1271.method_22427(stack);
        }
        
        if (user instanceof class_3222 serverPlayer) {
            UUID playerId = serverPlayer.method_5667();
            VecnaDelayedDeathManager deathManager = VecnaDelayedDeathManager.getInstance(serverPlayer.method_5682());
            // A cursed player uses the walkman to escape instead of toggling playback
            if (deathManager.hasDelayedDeath(playerId)) {
                PLAYING_PLAYERS.put(playerId, false);
                WalkmanPlayPayload.sendToPlayer(serverPlayer, false);
                StrangerThingsMod.LOGGER.info(
                    "Walkman triggering music escape for cursed player {}",
                    serverPlayer.method_5477().getString()
                );
                MusicEscapeManager.startEscape(serverPlayer, KATE_BUSH_SOUND_ID);
                return class_1271.method_22427(stack);
            }

            boolean currentlyPlaying = PLAYING_PLAYERS.getOrDefault(playerId, false);
            
            if (currentlyPlaying) {
                PLAYING_PLAYERS.put(playerId, false);
                WalkmanPlayPayload.sendToPlayer(serverPlayer, false);
                // Stopping and starting use the same sound and differ only in pitch: 1.2 when
                // stopping and 0.8 when starting.
                world.method_43128(
                    null,
                    user.method_23317(), user.method_23318(), user.method_23321(),
                    class_3417.field_15015.comp_349(),
                    class_3419.field_15248,
                    0.5f, 1.2f
                );
            } else {
                PLAYING_PLAYERS.put(playerId, true);
                WalkmanPlayPayload.sendToPlayer(serverPlayer, true);
                world.method_43128(
                    null,
                    user.method_23317(), user.method_23318(), user.method_23321(),
                    class_3417.field_15015.comp_349(),
                    class_3419.field_15248,
                    0.5f, 0.8f
                );
            }
        }
        
        // Users that are not server players fall through here with no state change.
        return class_1271.method_22427(stack);
    }
    
    public static boolean isPlayerPlaying(UUID playerId) {
        return PLAYING_PLAYERS.getOrDefault(playerId, false);
    }
    
    public static void stopPlayback(UUID playerId) {
        // Removing the entry rather than storing false keeps the map from holding players who
        // stopped.
        PLAYING_PLAYERS.remove(playerId);
    }
    
    public static void clearAllPlayback() {
        PLAYING_PLAYERS.clear();
    }
}
