package org.lorderia.strangerthings.curse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.ability.WillsPowerManager;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.compat.VecnaVisionPortalManager;
import org.lorderia.strangerthings.item.WalkmanItem;
import org.lorderia.strangerthings.network.LairBoulderPayload;
import org.lorderia.strangerthings.network.MusicEscapePayload;
import org.lorderia.strangerthings.network.WalkmanPlayPayload;
import org.lorderia.strangerthings.world.VecnaLairGenerator;

/**
 * Manages the music-based escape mechanic when Vecna's curse victims try to escape.
 * Handles teleportation to/from the lair and boulder trap timing.
 */
public class MusicEscapeManager {

    // Escaping players and their state
    private static final Map<UUID, EscapeData> escapingPlayers = new HashMap<>();

    // Paused death countdowns
    private static final Map<UUID, Long> pausedCountdowns = new HashMap<>();

    // Registration flag
    private static boolean registered = false;

    /** Data tracking player's escape state */
    public static class EscapeData {
        public final class_243 originalPos;
        public final float originalYaw;
        public final float originalPitch;
        public final String musicDiscId;    // The disc they played to start the escape
        public final long startTick;
        public final long musicLoopTicks;

        public EscapeData(class_243 originalPos, float yaw, float pitch, String musicDiscId, long startTick) {
            this.originalPos = originalPos;
            this.originalYaw = yaw;
            this.originalPitch = pitch;
            this.musicDiscId = musicDiscId;
            this.startTick = startTick;
            // 4800 ticks at 20 ticks per second is 240 seconds. The value is fixed and ignores
            // which disc was played.
            this.musicLoopTicks = 4800; // ~4 minutes
        }
    }

    /** Registers tick handler - call once during mod init */
    public static void register() {
        if (registered) return;
        registered = true;

        ServerTickEvents.END_SERVER_TICK.register(MusicEscapeManager::tick);

        StrangerThingsMod.LOGGER.info("Registered MusicEscapeManager tick handler");
    }

    private static final Random RANDOM = new Random();

    /** Per SERVER TICK update - handles boulder timing and escape checks */
    private static void tick(MinecraftServer server) {
        // With nobody escaping, this return also skips FallingBoulderManager.tick, so boulders
        // only advance while at least one escape is active.
        if (escapingPlayers.isEmpty()) return;

        // Update falling boulder manager
        FallingBoulderManager.tick(server);

        // Entries are removed through the iterator. Removing through the map inside this loop
        // would make the next call to next() throw ConcurrentModificationException.
        Iterator<Map.Entry<UUID, EscapeData>> iterator = escapingPlayers.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, EscapeData> entry = iterator.next();
            UUID playerUuid = entry.getKey();
            EscapeData data = entry.getValue();

            class_3222 player = server.method_3760().method_14602(playerUuid);
            // failEscape is not called here because it needs an online player. Only the map entry
            // and the boulder state are dropped.
            if (player == null) {
                // Player disconnected - drop escape and boulder state
                iterator.remove();
                FallingBoulderManager.cleanup(playerUuid);
                continue;
            }

            // Add atmospheric lightning flashes as player progresses - increases from mild to very intense
            double playerZ = player.method_23321() - 0.0;
            // Progress is not clamped. At z 0 it is 0 and at z 350 it is 1. Past 350 it keeps
            // growing, and negative z gives a negative chance, which means no flashes.
            float progress = (float)playerZ / 350.0f;
            // Lightning chance: 0.2% at start → 1.0% at end
            float flashChance = 0.002f + progress * 0.008f;
            if (RANDOM.nextFloat() < flashChance) {
                // Random intensity for variety (1-3 intensity levels)
                int intensity = 1 + RANDOM.nextInt(3);
                LairBoulderPayload.sendLightningFlash(player, intensity);
            }

            // Check if player reached the exit portal (end of lair)
            if (VecnaLairGenerator.isInExitZone(player)) {
                // completeEscape reads this player's EscapeData from the map, so the entry must be
                // removed only after it returns.
                completeEscape(player);
                iterator.remove();
                continue;
            }

            // Check if player died or left the lair - fail the escape
            // This will resume the Vecna death countdown
            if (!player.method_5805() || !VecnaLairGenerator.isInLair(player)) {
                failEscape(player);
                iterator.remove();
            }
        }
    }

    /** Starts the escape sequence for a player */
    public static void startEscape(class_3222 player, class_2960 discSoundId) {
        // The same player triggering a second jukebox while escaping is ignored, so the first
        // EscapeData and original position are kept.
        if (isEscaping(player.method_5667())) {
            StrangerThingsMod.LOGGER.warn("Player {} already in escape sequence", player.method_5477().getString());
            return;
        }

        // Verify player is under Vecna's curse
        VecnaDelayedDeathManager deathManager = VecnaDelayedDeathManager.getInstance(player.method_5682());
        // Only players with a pending Vecna death can start an escape. Anyone else's jukebox use
        // does nothing here.
        if (!deathManager.hasDelayedDeath(player.method_5667())) {
            StrangerThingsMod.LOGGER.debug("Player {} not under Vecna's curse, ignoring jukebox",
                player.method_5477().getString());
            return;
        }

        StrangerThingsMod.LOGGER.info("Starting music escape sequence for {} with disc {}",
            player.method_5477().getString(), discSoundId);

        // Stop walkman music - escape music takes over
        WalkmanItem.stopPlayback(player.method_5667());
        // Tells the client to stop its walkman playback to match the server side.
        WalkmanPlayPayload.sendToPlayer(player, false);

        // Pause the death countdown
        deathManager.pauseCountdown(player.method_5667());

        // Update original position in lair data and store for portal teleport
        VecnaLairGenerator.updateOriginalPosition(player);

        // Store escape data
        EscapeData escapeData = new EscapeData(
            player.method_19538(),
            player.method_36454(),
            player.method_36455(),
            discSoundId.toString(),
            player.method_5682().method_30002().method_8510()
        );
        // The entry is stored before the lair lookup, so the tick handler sees this player from
        // here on.
        escapingPlayers.put(player.method_5667(), escapeData);

        // Get lair data
        VecnaLairGenerator.LairData lairData = VecnaLairGenerator.getLairData(player.method_5667());
        if (lairData == null) {
            StrangerThingsMod.LOGGER.error("No lair generated for player {}!", player.method_5477().getString());
            failEscape(player);
            return;
        }

        // PRELOAD THE ENTIRE LAIR before teleporting - prevents falling through world
        class_3218 lairLevel = (class_3218) player.method_37908();
        VecnaLairGenerator.preloadEntireLair(lairLevel);

        // Read before the teleport so it is the jukebox position that the vision portal leads back
        // to.
        class_243 originalPos = player.method_19538();

        // Teleport player to lair
        player.method_48105(
            lairLevel,
            lairData.spawnPos.method_10263() + 0.5,
            lairData.spawnPos.method_10264(),
            lairData.spawnPos.method_10260() + 0.5,
            java.util.Set.of(),
            0.0f, 0.0f  // Force rotation to face +Z direction (south)
        );

        // Create in-world portal that teleports player back when they pass through
        if (ImmersivePortalsCompat.isLoaded()) {
            VecnaVisionPortalManager.createVisionPortal(
                lairLevel,
                player,
                originalPos
            );
        }

        // Play escape start sound
        lairLevel.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_14981, class_3419.field_15251, 1.5f, 0.5f);

        // Send visual escape start payload
        MusicEscapePayload.sendEscapeStart(player, discSoundId.toString());

        StrangerThingsMod.LOGGER.info("Player {} teleported to Vecna's Lair",
            player.method_5477().getString());
    }

    /** Called when player successfully escapes (reaches exit portal) */
    private static void completeEscape(class_3222 player) {
        StrangerThingsMod.LOGGER.info("Player {} successfully escaped Vecna's Lair!",
            player.method_5477().getString());

        // Get the starting position from escape data (original position before teleport to lair)
        EscapeData data = escapingPlayers.get(player.method_5667());

        // Teleport player back to their starting position (where they used the jukebox)
        class_3218 originLevel = (class_3218) player.method_37908();
        player.method_48105(
            originLevel,
            data.originalPos.field_1352,
            data.originalPos.field_1351,
            data.originalPos.field_1350,
            java.util.Set.of(),
            data.originalYaw,
            data.originalPitch
        );

        // Cancel the Vecna curse
        VecnaDelayedDeathManager deathManager = VecnaDelayedDeathManager.getInstance(player.method_5682());
        // The curse is cancelled before powers are granted and before the end payload tells the
        // client the escape succeeded.
        deathManager.cancelDelayedDeath(player);

        // Grant Will's powers!
        WillsPowerManager.grantPowers(player);

        // Send escape end payload
        MusicEscapePayload.sendEscapeEnd(player, true);

        // Escape complete sound
        originLevel.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
            class_3417.field_15195, class_3419.field_15248, 1.0f, 1.0f);

        // Clean up lair data
        VecnaLairGenerator.cleanup(player.method_5667());

        // Clean up boulder manager
        FallingBoulderManager.cleanup(player.method_5667());

        // Clean up Vecna vision portals
        if (ImmersivePortalsCompat.isLoaded()) {
            VecnaVisionPortalManager.cleanup(player.method_5667());
        }

        // Remove paused countdown
        pausedCountdowns.remove(player.method_5667());
    }

    /** Called when player fails escape (died, left lair, or no lair was generated) */
    private static void failEscape(class_3222 player) {
        StrangerThingsMod.LOGGER.info("Player {} failed to escape Vecna's Lair",
            player.method_5477().getString());

        // Resume the death countdown
        VecnaDelayedDeathManager deathManager = VecnaDelayedDeathManager.getInstance(player.method_5682());
        // The countdown paused in startEscape continues from where it stopped.
        deathManager.resumeCountdown(player.method_5667());

        // Send escape end payload (failure)
        MusicEscapePayload.sendEscapeEnd(player, false);

        // Clean up lair data
        VecnaLairGenerator.cleanup(player.method_5667());

        // Clean up boulder manager
        FallingBoulderManager.cleanup(player.method_5667());

        // Clean up Vecna vision portals
        if (ImmersivePortalsCompat.isLoaded()) {
            VecnaVisionPortalManager.cleanup(player.method_5667());
        }

        // Remove paused countdown
        pausedCountdowns.remove(player.method_5667());
    }

    /** Checks if a player is currently in the escape sequence */
    public static boolean isEscaping(UUID playerUuid) {
        return escapingPlayers.containsKey(playerUuid);
    }

    /** Gets escape data for a player */
    public static EscapeData getEscapeData(UUID playerUuid) {
        return escapingPlayers.get(playerUuid);
    }

    /** Gets all player UUIDs currently in escape sequence (public accessor) */
    public static Set<UUID> getEscapingPlayerIds() {
        // This is the map's live key view, not a copy. It reflects later changes, and removing
        // from it removes that player's escape entry.
        return escapingPlayers.keySet();
    }

    /** Clears all escape state */
    public static void clearAll() {
        escapingPlayers.clear();
        pausedCountdowns.clear();
        FallingBoulderManager.clearAll();
        if (ImmersivePortalsCompat.isLoaded()) {
            VecnaVisionPortalManager.clearAll();
        }
    }
}
