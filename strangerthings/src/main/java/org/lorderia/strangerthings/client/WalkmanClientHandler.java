package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.network.WalkmanPlayPayload;

/**
 * Client-side handler for Walkman/Music Disc playback.
 * Receives play/stop commands from server and manages music playback.
 */
@Environment(EnvType.CLIENT)
public class WalkmanClientHandler {
    private static class_1113 currentMusicInstance = null;
    private static boolean isPlaying = false;
    private static long musicStartTick = 0;
    
    // Song duration in ticks (at 20 TPS) before the music loops
    private static final long SONG_DURATION_TICKS = 5980;
    
    /**
     * Registers all client-side network receivers for walkman.
     * Call this from client initialization.
     */
    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(WalkmanPlayPayload.ID, (payload, context) -> {
            // Hands the payload to the client thread, where the sound and client state are
            // changed.
            context.client().execute(() -> handlePayload(payload));
        });
        StrangerThingsMod.LOGGER.info("Registered WalkmanClientHandler");
    }
    
    /**
     * Handles the play/stop walkman payload from server.
     */
    private static void handlePayload(WalkmanPlayPayload payload) {
        if (payload.isPlaying()) {
            startMusic();
        } else {
            stopMusic();
        }
    }
    
    /**
     * Starts playing the walkman music.
     */
    private static void startMusic() {
        class_310 client = class_310.method_1551();
        
        // Check if MusicEscape sequence is active - don't play during escape
        if (MusicEscapeClientHandler.isEscapeActive()) {
            StrangerThingsMod.LOGGER.debug("Walkman skipping play - escape sequence is active");
            return;
        }
        
        // Stop any existing music first
        stopMusic();
        
        try {
            class_2960 soundId = class_2960.method_60655("strangerthings", "music_disc.kate_bush");
            class_3414 soundEvent = class_7923.field_41172.method_10223(soundId);
            
            // Returns with isPlaying already false from the stopMusic() call above.
            if (soundEvent == null) {
                StrangerThingsMod.LOGGER.warn("Could not find walkman sound event: {}", soundId);
                return;
            }
            
            // stopMusic() above released the previous instance, so only one instance is ever
            // tracked.
            currentMusicInstance = class_1109.method_4757(soundEvent, 1.0f, 1.0f);
            client.method_1483().method_4873(currentMusicInstance);
            isPlaying = true;
            // Loop timing counts from this tick value. When client.field_1687 is null it counts
            // from 0.
            musicStartTick = client.field_1687 != null ? client.field_1687.method_8510() : 0;
            
            // Show song title to player (like vanilla music discs)
            showSongTitle(client);
            
            StrangerThingsMod.LOGGER.info("Walkman started playing Kate Bush - Running Up That Hill");
            
        } catch (Exception e) {
            // If the failure comes after playback started, for example in showSongTitle, the music
            // and isPlaying stay set.
            StrangerThingsMod.LOGGER.warn("Failed to play walkman music: {}", e.getMessage());
        }
    }
    
    /**
     * Stops the current walkman music.
     */
    public static void stopMusic() {
        class_310 client = class_310.method_1551();
        
        if (currentMusicInstance != null) {
            client.method_1483().method_4870(currentMusicInstance);
            currentMusicInstance = null;
        }
        // Cleared even when nothing was tracked, which also stops the loop checks in tick().
        isPlaying = false;
        
        // Also logged on every start and loop, because startMusic() calls this first.
        StrangerThingsMod.LOGGER.info("Walkman music stopped");
    }
    
    /**
     * Shows the song title to the player (like vanilla music discs).
     */
    private static void showSongTitle(class_310 client) {
        if (client.field_1705 != null) {
            // Show the disc name as the record playing overlay
            class_2561 songTitle = class_2561.method_43471("item.strangerthings.music_disc_kate_bush.desc");
            client.field_1705.method_1732(songTitle);
        }
    }
    
    /**
     * Called each tick to check if music should loop.
     */
    public static void tick() {
        if (!isPlaying) return;
        
        // Stop walkman if MusicEscape sequence becomes active
        if (MusicEscapeClientHandler.isEscapeActive()) {
            StrangerThingsMod.LOGGER.info("Walkman auto-stopping - escape sequence is active");
            stopMusic();
            return;
        }
        
        class_310 client = class_310.method_1551();
        // While this is null the loop check is skipped, and the start tick is kept.
        if (client.field_1687 == null) return;
        
        long currentTick = client.field_1687.method_8510();
        long elapsed = currentTick - musicStartTick;
        
        // If song has ended naturally, restart it (loop)
        if (elapsed > SONG_DURATION_TICKS) {
            startMusic();
            StrangerThingsMod.LOGGER.debug("Walkman music looping");
        }
    }
    
    /**
     * Returns true if walkman music is currently playing.
     */
    public static boolean isPlaying() {
        return isPlaying;
    }
    
    /**
     * Resets walkman state.
     */
    public static void reset() {
        stopMusic();
    }
}
