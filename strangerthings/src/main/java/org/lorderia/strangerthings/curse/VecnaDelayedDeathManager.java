package org.lorderia.strangerthings.curse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.command.VecnaKillCommand;
import org.lorderia.strangerthings.network.VecnaBuildupSoundPayload;
import org.lorderia.strangerthings.world.VecnaLairGenerator;

/**
 * Manages delayed death countdowns for players killed by Vecna.
 * The death triggers after 25 seconds unless it is cancelled, and the
 * countdown can be paused and resumed.
 */
public class VecnaDelayedDeathManager {

    // 25 seconds * 20 ticks = 500 ticks total (also used as countdown for time remaining)
    public static final int DELAYED_DEATH_TICKS = 500;

    // Buildup sound trigger points (ticks remaining when sound plays)
    private static final int SOUND_AT_25S = 500;
    private static final int SOUND_AT_20S = 400;
    private static final int SOUND_AT_15S = 300;
    private static final int SOUND_AT_8S = 160;
    private static final int SOUND_AT_5S = 100;
    private static final int SOUND_AT_3S = 60;
    private static final int SOUND_AT_1S = 20;

    // Maps player UUID to the world time when their death will trigger
    private final Map<UUID, Long> scheduledDeaths = new HashMap<>();
    // Tracks which sound phases have been triggered for each player
    private final Map<UUID, Integer> lastSoundTriggered = new HashMap<>();

    // Overworld time seen on the most recent tick
    private long lastWorldTime;

    // Static cache for instance
    private static VecnaDelayedDeathManager CACHED_INSTANCE = null;

    // Singleton accessor - the lifecycle events registered below reset it per server
    public static VecnaDelayedDeathManager getInstance(MinecraftServer server) {
        // The server argument is not used, so one instance is shared by whichever server is
        // ticking.
        if (CACHED_INSTANCE == null) {
            CACHED_INSTANCE = new VecnaDelayedDeathManager();
            StrangerThingsMod.LOGGER.info("Created new VecnaDelayedDeathManager instance");
        }
        return CACHED_INSTANCE;
    }

    public static void clearInstance() {
        if (CACHED_INSTANCE != null) {
            CACHED_INSTANCE = null;
            StrangerThingsMod.LOGGER.info("Cleared VecnaDelayedDeathManager instance");
        }
    }

    // Register tick handler and lifecycle events
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            VecnaDelayedDeathManager manager = getInstance(server);
            manager.tick(server);
        });

        // Clear instance on server lifecycle events to prevent stale references
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> clearInstance());
        // State lives only in memory. Clearing on start and stop drops every scheduled and paused
        // death, so none survive a restart.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> clearInstance());

        StrangerThingsMod.LOGGER.info("Registered VecnaDelayedDeathManager tick handler");
    }

    /**
     * Schedule a delayed death for a player killed by Vecna.
     * The death will occur after DELAYED_DEATH_TICKS ticks (25 seconds).
     */
    public void scheduleDelayedDeath(class_3222 player) {
        // The deadline is overworld time plus 500. Scheduling an already cursed player overwrites
        // the deadline and restarts the full 25 seconds.
        long deathTick = player.method_5682().method_30002().method_8510() + DELAYED_DEATH_TICKS;
        scheduledDeaths.put(player.method_5667(), deathTick);

        // Reset sound tracking for this player - start at 500 since the initial sound is sent right here
        lastSoundTriggered.put(player.method_5667(), SOUND_AT_25S);

        // Register player for escape
        VecnaLairGenerator.registerPlayerForEscape(player);

        // Play immediate sound to confirm they've been cursed
        VecnaBuildupSoundPayload.sendToPlayer(player, 0, 0.5f);  // Type 0

        StrangerThingsMod.LOGGER.info("Scheduled delayed Vecna death for {} in 25 seconds",
            player.method_5477().getString());
    }

    /**
     * Cancel a scheduled or paused delayed death for a player.
     */
    public void cancelDelayedDeath(class_3222 player) {
        UUID uuid = player.method_5667();
        boolean removed = scheduledDeaths.remove(uuid) != null;
        // Uses |= rather than || so the paused map is cleared even when a scheduled entry was
        // removed.
        removed |= pausedDeaths.remove(uuid) != null;
        if (removed) {
            lastSoundTriggered.remove(uuid);
            StrangerThingsMod.LOGGER.info("Cancelled delayed Vecna death for {}", player.method_5477().getString());
        }
    }

    /**
     * Check if a player has a scheduled or paused delayed death.
     */
    public boolean hasDelayedDeath(UUID playerUUID) {
        return scheduledDeaths.containsKey(playerUUID) || pausedDeaths.containsKey(playerUUID);
    }

    // Paused deaths - maps UUID to the death time they had when paused
    private final Map<UUID, Long> pausedDeaths = new HashMap<>();

    /**
     * Pause the death countdown for a player.
     */
    public void pauseCountdown(UUID playerUUID) {
        // Only running countdowns move to the paused map. Pausing an unknown or already paused
        // player does nothing.
        Long deathTick = scheduledDeaths.remove(playerUUID);
        if (deathTick != null) {
            pausedDeaths.put(playerUUID, deathTick);
            StrangerThingsMod.LOGGER.info("Paused Vecna death countdown for player");
        }
    }

    /**
     * Resume a paused death countdown for a player.
     * The player gets 5 seconds (100 ticks), not the time they had left before pausing.
     */
    public void resumeCountdown(UUID playerUUID) {
        Long pausedTick = pausedDeaths.remove(playerUUID);
        if (pausedTick != null) {
            // The deadline stored when pausing is discarded. The new deadline is always 100 ticks
            // after the last ticked world time.
            scheduledDeaths.put(playerUUID, lastWorldTime + 100);
            // Reset sound tracking so they get the remaining buildup sounds again
            lastSoundTriggered.put(playerUUID, 100);
            StrangerThingsMod.LOGGER.info("Resumed Vecna death countdown for player (5 seconds remaining)");
        }
    }

    /**
     * Process scheduled deaths - called every server tick.
     * Also triggers buildup sounds at specific time points.
     */
    public void tick(MinecraftServer server) {
        // Updated before the empty check so resumeCountdown can base its deadline on the latest
        // overworld time even when no countdown is running.
        lastWorldTime = server.method_30002().method_8510();
        if (scheduledDeaths.isEmpty()) {
            return;
        }

        long currentTime = lastWorldTime;
        Iterator<Map.Entry<UUID, Long>> iterator = scheduledDeaths.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            UUID playerUUID = entry.getKey();
            long deathTick = entry.getValue();

            // Get player from server
            class_3222 player = server.method_3760().method_14602(playerUUID);
            // The deadline is absolute world time, so it keeps running while the player is
            // offline. If it passed meanwhile, the death fires on the first tick after they are
            // back.
            if (player == null) {
                // Player offline - keep death scheduled
                continue;
            }

            long remaining = deathTick - currentTime;

            // Check if death should trigger
            if (remaining <= 0) {
                // Removing through the iterator is required to drop the entry during iteration
                // without a ConcurrentModificationException.
                iterator.remove();
                lastSoundTriggered.remove(playerUUID);
                triggerDeath(player);
            } else {
                // Check if we should trigger buildup sounds
                // remaining is in ticks, SOUND_AT_X constants are also in ticks
                triggerBuildupSounds(player, (int) remaining);
            }
        }
    }

    /**
     * Trigger buildup sounds at specific time points.
     * Uses simple if-else to ensure only ONE sound plays per tick.
     */
    private void triggerBuildupSounds(class_3222 player, int remainingTicks) {
        Integer lastTrigger = lastSoundTriggered.get(player.method_5667());
        if (lastTrigger == null) {
            return;
        }

        // Only trigger ONE sound per tick, use if-else to prevent stacking
        if (remainingTicks <= SOUND_AT_1S && lastTrigger > SOUND_AT_1S) {
            // Type 3
            VecnaBuildupSoundPayload.sendToPlayer(player, 3, 1.0f);
            // Storing the threshold marks it as played. A sound fires only while lastTrigger is
            // above its threshold, so each plays at most once per countdown.
            lastSoundTriggered.put(player.method_5667(), SOUND_AT_1S);
        } else if (remainingTicks <= SOUND_AT_3S && lastTrigger > SOUND_AT_3S) {
            // Type 1
            VecnaBuildupSoundPayload.sendToPlayer(player, 1, 0.95f);
            lastSoundTriggered.put(player.method_5667(), SOUND_AT_3S);
        } else if (remainingTicks <= SOUND_AT_5S && lastTrigger > SOUND_AT_5S) {
            // Type 1
            VecnaBuildupSoundPayload.sendToPlayer(player, 1, 0.9f);
            lastSoundTriggered.put(player.method_5667(), SOUND_AT_5S);
        } else if (remainingTicks <= SOUND_AT_8S && lastTrigger > SOUND_AT_8S) {
            // Type 1
            VecnaBuildupSoundPayload.sendToPlayer(player, 1, 0.85f);
            lastSoundTriggered.put(player.method_5667(), SOUND_AT_8S);
        } else if (remainingTicks <= SOUND_AT_15S && lastTrigger > SOUND_AT_15S) {
            // Type 2
            VecnaBuildupSoundPayload.sendToPlayer(player, 2, 1.0f);
            lastSoundTriggered.put(player.method_5667(), SOUND_AT_15S);
        } else if (remainingTicks <= SOUND_AT_20S && lastTrigger > SOUND_AT_20S) {
            // Type 2
            VecnaBuildupSoundPayload.sendToPlayer(player, 2, 1.0f);
            lastSoundTriggered.put(player.method_5667(), SOUND_AT_20S);
        }
        // SOUND_AT_25S (initial sound) is sent immediately in scheduleDelayedDeath()
    }

    /**
     * Execute the actual death when the delayed timer expires
     * by running the Vecna kill on the player.
     */
    private void triggerDeath(class_3222 player) {
        StrangerThingsMod.LOGGER.info("Delayed death triggered for {}", player.method_5477().getString());
        VecnaKillCommand.executeVecnaKillOnPlayer(player);
    }
}
