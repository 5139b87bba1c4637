/*
 * Drives client effects for a music escape that the server signals with MusicEscapePayload: start,
 * end with a success flag, and loop requests. While escapeActive is set, tick keeps the chosen
 * sound playing through timed retries and a periodic restart. It also stops class_3419.field_15247
 * sounds during an initial window and advances the particle, boulder and camera shake handlers.
 * Ending clears state, stops the music and resets LairBoulderClientHandler. It also schedules a
 * few chunk refreshes, which tick carries out even after the escape is over.
 */
package org.lorderia.strangerthings.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.network.MusicEscapePayload;

@Environment(EnvType.CLIENT)
public class MusicEscapeClientHandler {
    
    private static boolean escapeActive = false;
    private static String currentMusicId = null;
    /**
     * The one sound started by playMusic, kept so stopMusic can stop it and tick can ask whether
     * it is still playing.
     */
    private static class_1113 currentMusicInstance = null;
    /**
     * Tick at which the current track started, with 0 meaning unset. tick restarts the track once
     * more than 4800 ticks have passed since this value.
     */
    private static long musicStartTick = 0;
    /**
     * Earliest tick for the next start attempt. A value of -1 means nothing is scheduled, and tick
     * then schedules an attempt 5 ticks ahead.
     */
    private static long nextMusicStartTick = -1;
    private static final int MUSIC_START_RETRY_TICKS = 20;
    /**
     * Last tick of the window in which tick keeps stopping field_15247 sounds. A value of -1 means
     * tick sets the window on its next run.
     */
    private static long suppressRecordsUntilTick = -1;
    private static final int RECORD_SUPPRESSION_TICKS = 120;
    /**
     * Countdown after an escape ends; each value divisible by 4 triggers a visible chunk refresh.
     */
    private static int postEscapeChunkRefreshTicks = 0;
    
    public static void registerClient() {
        ClientPlayNetworking.registerGlobalReceiver(MusicEscapePayload.ID,
            (payload, context) -> context.client().execute(() -> handlePayload(payload)));
        
        StrangerThingsMod.LOGGER.info("Registered MusicEscapeClientHandler");
    }
    
    private static void handlePayload(MusicEscapePayload payload) {
        switch (payload.type()) {
            // Type 0 starts, 1 ends and 2 requests a replay; other values do nothing. Type 1
            // ignores musicDiscId.
            case 0 -> startEscapeEffects(payload.musicDiscId());
            case 1 -> endEscapeEffects(payload.success());
            case 2 -> loopMusic(payload.musicDiscId());
        }
    }
    
    private static void startEscapeEffects(String musicDiscId) {
        StrangerThingsMod.LOGGER.info("Starting music escape effects with disc: {}", musicDiscId);

        // Stop any walkman music
        WalkmanClientHandler.stopMusic();
        
        escapeActive = true;
        currentMusicId = musicDiscId;
        musicStartTick = 0;
        nextMusicStartTick = -1;
        postEscapeChunkRefreshTicks = 0;
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            // Suppression lasts 120 ticks from now. Without field_1687 the value stays -1, and
            // tick fills it in once field_1687 is set.
            suppressRecordsUntilTick = client.field_1687.method_8510() + RECORD_SUPPRESSION_TICKS;
        } else {
            suppressRecordsUntilTick = -1;
        }

        // Play the music
        if (!playMusic(musicDiscId)) {
            // A failed start retries after 10 ticks. A successful one still schedules a check 5
            // ticks later, which replays the track only if the sound has stopped.
            scheduleMusicStart(10L);
        } else {
            scheduleMusicStart(5L);
        }
    }
    
    private static void endEscapeEffects(boolean success) {
        StrangerThingsMod.LOGGER.info("Ending music escape effects (success: {})", success);
        
        escapeActive = false;
        currentMusicId = null;
        nextMusicStartTick = -1;
        suppressRecordsUntilTick = -1;
        // A value of 12 gives three refreshes, at counter values 12, 8 and 4. This is why tick
        // handles the countdown before its escapeActive return.
        postEscapeChunkRefreshTicks = 12;
        
        // Reset falling boulders and lightning
        LairBoulderClientHandler.reset();
        
        // Stop music
        stopMusic();
        
        // Stop walkman music too
        WalkmanClientHandler.stopMusic();
        
        // Success sound
        if (success) {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) {
                client.field_1724.method_5783(class_3417.field_15195, 1.0f, 1.0f);
            }
        }
    }
    
    private static boolean playMusic(String musicId) {
        class_310 client = class_310.method_1551();
        // Returns false before touching any sound. Only startEscapeEffects and tick reschedule
        // after a failure; loopMusic does not.
        if (client == null || client.method_1483() == null) {
            return false;
        }
        
        // Stop any currently playing music
        stopMusic();
        client.method_1483().method_4875(null, class_3419.field_15247);
        
        try {
            // Convert music ID to sound event
            class_2960 soundId = class_2960.method_60654(musicId);
            class_3414 soundEvent = class_7923.field_41172.method_10223(soundId);
            
            // A null lookup result is treated as a missing sound and reported, without throwing.
            if (soundEvent == null) {
                StrangerThingsMod.LOGGER.warn("Could not find sound event: {}", musicId);
                return false;
            }
            
            // Create and start music sound instance
            currentMusicInstance = class_1109.method_4757(soundEvent, 1.0f, 1.0f);
            client.method_1483().method_4873(currentMusicInstance);
            
            if (client.field_1687 != null) {
                // Without field_1687 the start tick stays at the 0 that stopMusic above just set,
                // so the 4800-tick restart check fires on tick's next pass while this instance is
                // playing.
                musicStartTick = client.field_1687.method_8510();
            }
            
            StrangerThingsMod.LOGGER.info("Started playing music: {}", musicId);
            return true;
        } catch (Exception e) {
            StrangerThingsMod.LOGGER.warn("Failed to play music disc: {}", e.getMessage());
            return false;
        }
    }
    
    private static void stopMusic() {
        class_310 client = class_310.method_1551();
        // Clearing the tracked instance makes tick treat the music as stopped, so tick may start
        // it again.
        if (currentMusicInstance != null) {
            client.method_1483().method_4870(currentMusicInstance);
            currentMusicInstance = null;
        }
        if (client != null && client.method_1483() != null) {
            client.method_1483().method_4875(null, class_3419.field_15247);
        }
        musicStartTick = 0;
    }
    
    private static void loopMusic(String musicId) {
        // Loop requests that arrive after the escape has ended are ignored.
        if (escapeActive) {
            playMusic(musicId);
        }
    }
    
    // Called every client tick
    public static void tick() {
        class_310 client = class_310.method_1551();

        // Refresh visible chunks every few ticks for a short time after an escape ends
        if (postEscapeChunkRefreshTicks > 0) {
            // Refreshes happen only while field_1687 is set, but the counter keeps counting down
            // without it.
            if (client.field_1687 != null && (postEscapeChunkRefreshTicks % 4) == 0) {
                VecnaCurseEffects.forceRefreshVisibleChunks();
            }
            postEscapeChunkRefreshTicks--;
        }

        if (!escapeActive) return;
        
        if (client.field_1687 == null) return;

        // Fills in the window that startEscapeEffects could not set because field_1687was missing.
        if (suppressRecordsUntilTick < 0) {
            suppressRecordsUntilTick = client.field_1687.method_8510() + RECORD_SUPPRESSION_TICKS;
        }

        if (client.field_1687.method_8510() <= suppressRecordsUntilTick) {
            // This repeats on every tick of the window, because a single stop would not catch
            // sounds that start later.
            client.method_1483().method_4875(null, class_3419.field_15247);
        }
        
        // Ensure music continues to play (loop check)
        if (currentMusicId != null) {
            // On the first pass with no schedule, the start waits 5 more ticks.
            if (nextMusicStartTick < 0) {
                nextMusicStartTick = client.field_1687.method_8510() + 5L;
            }

            // A null instance counts as not playing.
            boolean isPlaying = currentMusicInstance != null
                && client.method_1483().method_4877(currentMusicInstance);

            // Attempts are spaced at least 20 ticks apart. For example, a sound that stops at tick
            // 1000 with the next slot at 995 replays at 1000, and the next attempt can come no
            // sooner than 1020.
            if (!isPlaying && client.field_1687.method_8510() >= nextMusicStartTick) {
                playMusic(currentMusicId);
                nextMusicStartTick = client.field_1687.method_8510() + MUSIC_START_RETRY_TICKS;
            }
        }
        
        // Tick the effect managers
        LairAmbientParticleHandler.tick();
        LairAmbientParticleHandler.spawnSprintDust();
        
        // The effect handlers are advanced from here only while the escape is active and
        // field_1687 is set.
        LairBoulderClientHandler.tick();
        CameraShakeManager.tick();
        
        if (currentMusicId != null && currentMusicInstance != null && client.method_1483().method_4877(currentMusicInstance)) {
            long elapsed = client.field_1687.method_8510() - musicStartTick;
            // Once more than 4800 ticks have passed, the track is restarted even though it is
            // still playing. playMusic stops the current instance and records a new start tick.
            if (elapsed > 4800) {
                musicStartTick = client.field_1687.method_8510();
                playMusic(currentMusicId);
                StrangerThingsMod.LOGGER.debug("Looping music: {}", currentMusicId);
            }
        }
    }
    
    public static boolean isEscapeActive() {
        return escapeActive;
    }
    
    // Dark red/black tint for atmosphere
    public static int getEscapeSkyColor() {
        // Dark red-black sky
        return 0x3D0000;
    }
    
    /**
     * Constant values that do not check escapeActive themselves.
     */
    public static int getEscapeFogColor() {
        // Dark red fog
        return 0x4A0000;
    }
    
    public static float getEscapeFogDensity() {
        // Dense fog
        return 0.03f;
    }
    
    /**
     * Unlike endEscapeEffects, this plays no sound, leaves LairBoulderClientHandler and walkman
     * audio alone, and schedules no chunk refresh.
     */
    public static void reset() {
        escapeActive = false;
        currentMusicId = null;
        nextMusicStartTick = -1;
        suppressRecordsUntilTick = -1;
        postEscapeChunkRefreshTicks = 0;
        stopMusic();
    }

    /**
     * Without field_1687 the schedule stays at -1, so tick picks a start 5 ticks after field_1687
     * becomes available.
     */
    private static void scheduleMusicStart(long delayTicks) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            nextMusicStartTick = -1;
            return;
        }
        nextMusicStartTick = client.field_1687.method_8510() + delayTicks;
    }
}
