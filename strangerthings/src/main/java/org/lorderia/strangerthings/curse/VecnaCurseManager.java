package org.lorderia.strangerthings.curse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.network.VecnaCursePayload;
import org.lorderia.strangerthings.world.AwakeningManager;

/**
 * Manages Vecna curses on players.
 * When a player is cursed, they get 20 minutes (24000 ticks) of nightmare effects.
 * If the curse runs out, a delayed death is scheduled for the player.
 */
public class VecnaCurseManager extends class_18 {

    // Curse duration in ticks (20 minutes = 1200 seconds = 24000 ticks)
    public static final long CURSE_DURATION_TICKS = 24000L; // 20 minutes to survive

    // Storage key for NBT
    private static final String ID = "strangerthings_vecna_curse";

    // Type for persistence
    public static final class_18.class_8645<VecnaCurseManager> TYPE = new class_18.class_8645<>(
            VecnaCurseManager::new,
            VecnaCurseManager::fromNbt,
            null
    );

    // Map of player UUID -> world time when curse expires
    private final Map<UUID, Long> cursedPlayers = new HashMap<>();

    // Map of player UUID -> last curse time (for cooldown tracking)
    private final Map<UUID, Long> lastCurseTime = new HashMap<>();

    // Map of player UUID -> first seen time (for initial probation)
    private final Map<UUID, Long> firstSeenTime = new HashMap<>();

    // Debug mode flag, sent to clients along with the curse
    private boolean debugMode = false;

    /**
     * Get or create the VecnaCurseManager from the server state.
     * Stored on the overworld.
     */
    public static VecnaCurseManager getServerState(MinecraftServer server) {
        // State lives on the overworld only, so one instance holds the curses of players in every
        // dimension.
        class_3218 overworld = server.method_30002();
        return overworld.method_17983().method_17924(TYPE, ID);
    }

    /**
     * Save curse data to NBT
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        // Save cursed players
        class_2499 cursedList = new class_2499();
        // End times are absolute world times, not remaining ticks, so a curse keeps its deadline
        // across restarts without any conversion.
        for (Map.Entry<UUID, Long> entry : cursedPlayers.entrySet()) {
            class_2487 curseNbt = new class_2487();
            curseNbt.method_25927("PlayerUUID", entry.getKey());
            curseNbt.method_10544("EndTime", entry.getValue());
            cursedList.add(curseNbt);
        }
        nbt.method_10566("CursedPlayers", cursedList);

        // Save last curse times
        class_2499 cooldownList = new class_2499();
        for (Map.Entry<UUID, Long> entry : lastCurseTime.entrySet()) {
            class_2487 cooldownNbt = new class_2487();
            cooldownNbt.method_25927("PlayerUUID", entry.getKey());
            cooldownNbt.method_10544("LastCurseTime", entry.getValue());
            cooldownList.add(cooldownNbt);
        }
        nbt.method_10566("LastCurseTimes", cooldownList);

        // Save first seen times
        class_2499 firstSeenList = new class_2499();
        for (Map.Entry<UUID, Long> entry : firstSeenTime.entrySet()) {
            class_2487 seenNbt = new class_2487();
            seenNbt.method_25927("PlayerUUID", entry.getKey());
            seenNbt.method_10544("FirstSeenTime", entry.getValue());
            firstSeenList.add(seenNbt);
        }
        nbt.method_10566("FirstSeenTimes", firstSeenList);

        // Save debug mode
        nbt.method_10556("DebugMode", debugMode);

        // The same compound passed in is filled and returned.
        return nbt;
    }

    /**
     * Load curse data from NBT
     */
    public static VecnaCurseManager fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        VecnaCurseManager manager = new VecnaCurseManager();

        // Load cursed players
        if (nbt.method_10573("CursedPlayers", 9)) { // 9 = list tag type
            // If a key is absent, its map stays empty, so older saves without a list load as no
            // entries.
            class_2499 cursedList = nbt.method_10554("CursedPlayers", 10); // 10 = compound tag type
            for (int i = 0; i < cursedList.size(); i++) {
                class_2487 curseNbt = cursedList.method_10602(i);
                UUID playerUUID = curseNbt.method_25926("PlayerUUID");
                long endTime = curseNbt.method_10537("EndTime");
                manager.cursedPlayers.put(playerUUID, endTime);
            }
        }

        // Load last curse times
        if (nbt.method_10573("LastCurseTimes", 9)) {
            class_2499 cooldownList = nbt.method_10554("LastCurseTimes", 10);
            for (int i = 0; i < cooldownList.size(); i++) {
                class_2487 cooldownNbt = cooldownList.method_10602(i);
                UUID playerUUID = cooldownNbt.method_25926("PlayerUUID");
                long lastTime = cooldownNbt.method_10537("LastCurseTime");
                manager.lastCurseTime.put(playerUUID, lastTime);
            }
        }

        // Load first seen times
        if (nbt.method_10573("FirstSeenTimes", 9)) {
            class_2499 firstSeenList = nbt.method_10554("FirstSeenTimes", 10);
            for (int i = 0; i < firstSeenList.size(); i++) {
                class_2487 seenNbt = firstSeenList.method_10602(i);
                UUID playerUUID = seenNbt.method_25926("PlayerUUID");
                long firstTime = seenNbt.method_10537("FirstSeenTime");
                manager.firstSeenTime.put(playerUUID, firstTime);
            }
        }

        // Load debug mode
        manager.debugMode = nbt.method_10577("DebugMode");

        // This is the only place the loaded curse count is reported.
        StrangerThingsMod.LOGGER.info("Loaded VecnaCurseManager from disk - {} active curses",
                manager.cursedPlayers.size());

        return manager;
    }

    public VecnaCurseManager() {
        super();
    }

    /**
     * Register the tick handler for curse processing and re-sync on join
     */
    public static void register() {
        // The state is looked up every tick, so expiry is checked once per server tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            VecnaCurseManager manager = getServerState(server);
            manager.tick(server);
        });

        // Re-sync curse when player joins (in case they rejoined mid-curse)
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            class_3222 player = handler.method_32311();
            VecnaCurseManager manager = getServerState(server);
            manager.syncCurseToPlayer(player);
        });

        StrangerThingsMod.LOGGER.info("Registered VecnaCurseManager tick handler");
    }

    /**
     * Re-send curse start packet to a player who just joined/reconnected,
     * so a player who disconnected mid-curse gets the client state back.
     */
    private void syncCurseToPlayer(class_3222 player) {
        UUID uuid = player.method_5667();
        // Players without an entry get nothing, including ones whose curse already expired and was
        // removed.
        if (!cursedPlayers.containsKey(uuid)) return;

        // Calculate remaining ticks
        long currentTime = ((class_3218) player.method_37908()).method_8510();
        long endTime = cursedPlayers.get(uuid);
        long remaining = endTime - currentTime;

        // If curse already expired, don't send (tick will handle death)
        if (remaining <= 0) return;

        // Re-send the curse start packet with remaining duration
        org.lorderia.strangerthings.network.VecnaCursePayload.sendCurseStart(player, remaining, debugMode);
        StrangerThingsMod.LOGGER.info("Re-synced Vecna curse to reconnecting player {} - {} ticks remaining",
                player.method_5477().getString(), remaining);
    }

    /**
     * Apply curse to a player.
     * Player will get 20 minutes of nightmares, then die.
     * Skips if Vecna hasn't been awakened yet.
     */
    public void applyCurse(class_3222 player) {
        // With force off, both the config switch and the cooldowns apply.
        applyCurse(player, false);
    }

    /**
     * Apply curse to a player.
     * @param player The player to curse
     * @param force If true, bypasses cooldown checks
     */
    public void applyCurse(class_3222 player, boolean force) {
        // Check if Vecna has been awakened - no curses until then
        AwakeningManager awakeningManager = AwakeningManager.getInstance(player.method_5682());
        // This check comes before canCursePlayer, so through this path no first-seen time is
        // recorded before awakening and the probation clock starts after it.
        if (!awakeningManager.isAwakened()) {
            return; // Silent - don't curse before awakening
        }

        // Check cooldowns unless forced
        if (!force && !canCursePlayer(player)) {
            // A blocked curse changes nothing except a possible new first-seen entry.
            StrangerThingsMod.LOGGER.debug("Curse blocked by cooldown for {}", player.method_5477().getString());
            return;
        }

        class_3218 world = (class_3218) player.method_37908();
        long currentTime = world.method_8510();
        // For example, a curse applied at world time 1000 ends at 25000.
        long endTime = currentTime + CURSE_DURATION_TICKS;

        // A player who is already cursed is overwritten, which restarts the full 24000 ticks when
        // forced or once the cooldown has passed.
        cursedPlayers.put(player.method_5667(), endTime);
        // The cooldown counts from when the curse starts, not from when it expires.
        lastCurseTime.put(player.method_5667(), currentTime);
        this.method_80(); // Save to disk

        // Send packet to client to start the effect (duration-based)
        org.lorderia.strangerthings.network.VecnaCursePayload.sendCurseStart(player, CURSE_DURATION_TICKS, debugMode);

        StrangerThingsMod.LOGGER.info("Applied Vecna curse to {} - expires at world time {}",
                player.method_5477().getString(), endTime);
    }

    /**
     * Check if a player can be cursed (cooldown checks).
     * @return true if player can receive a curse, false if on cooldown
     */
    public boolean canCursePlayer(class_3222 player) {
        // Check if Vecna Stalker is enabled in config
        if (!StrangerThingsConfig.isVecnaStalkerEnabled()) {
            // A disabled stalker blocks only unforced curses, because force skips this method
            // entirely.
            return false;
        }

        UUID uuid = player.method_5667();
        class_3218 world = (class_3218) player.method_37908();
        long currentTime = world.method_8510();

        // Track first time we see this player
        if (!firstSeenTime.containsKey(uuid)) {
            // Simply checking a player starts their probation, even though the call may then
            // return false.
            firstSeenTime.put(uuid, currentTime);
            this.method_80(); // Save new first seen time
        }

        // Check if player has been cursed before
        Long lastCurse = lastCurseTime.get(uuid);
        if (lastCurse != null) {
            // Player has been cursed before - check cooldown
            long cooldownTicks = StrangerThingsConfig.getVecnaRepeatCurseCooldownTicks();
            // The comparison is strict, so the curse is allowed exactly at the cooldown boundary;
            // with a cooldown of 48000 and a last curse at 10000, cursing is possible from 58000
            // on.
            if (currentTime - lastCurse < cooldownTicks) {
                return false; // Still on cooldown
            }
            return true; // Cooldown passed
        }

        // Player never cursed - check initial probation
        long firstSeen = firstSeenTime.get(uuid);
        // On the very first check the elapsed time is 0, so it passes only if the delay is 0 or
        // less; with a delay of 12000 and first seen at 5000, the earliest curse is at 17000.
        long delayTicks = StrangerThingsConfig.getVecnaFirstCurseDelayTicks();

        // For the first curse, use the configured delay since first seen
        return currentTime - firstSeen >= delayTicks;
    }

    /**
     * Reset cooldowns for a specific player.
     */
    public void resetCooldowns(UUID playerUUID) {
        // An active curse is left in place; the next check records a fresh first-seen time and so
        // restarts probation.
        lastCurseTime.remove(playerUUID);
        firstSeenTime.remove(playerUUID);
        this.method_80(); // Save to disk
    }

    /**
     * Remove curse from a player
     */
    public void removeCurse(class_3222 player) {
        // The end packet and save happen only if a curse was actually present.
        if (cursedPlayers.remove(player.method_5667()) != null) {
            this.method_80(); // Save to disk
            // Send packet to client to stop the effect
            org.lorderia.strangerthings.network.VecnaCursePayload.sendCurseEnd(player);
            StrangerThingsMod.LOGGER.info("Removed Vecna curse from {}", player.method_5477().getString());
        }
    }

    /**
     * Check if a player is cursed
     */
    public boolean isCursed(UUID playerUUID) {
        return cursedPlayers.containsKey(playerUUID);
    }

    /**
     * Get remaining curse time for a player in ticks
     */
    public long getRemainingTime(UUID playerUUID, long currentWorldTime) {
        Long endTime = cursedPlayers.get(playerUUID);
        if (endTime == null) return 0;
        // This is clamped to 0 because an expired entry can remain until tick processes it, for
        // example while the player is offline.
        return Math.max(0, endTime - currentWorldTime);
    }

    /**
     * Set debug mode
     */
    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
        this.method_80(); // Save to disk
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Tick method - called every server tick.
     * Checks for expired curses and handles death.
     * Does nothing if Vecna hasn't been awakened yet.
     */
    public void tick(MinecraftServer server) {
        // Check if Vecna has been awakened - no nightmares until then
        AwakeningManager awakeningManager = AwakeningManager.getInstance(server);
        // While not awakened, deadlines keep passing in world time, so curses that ran out during
        // that period all expire on the first tick after awakening.
        if (!awakeningManager.isAwakened()) {
            return; // Silent - don't process curses before awakening
        }

        // Early exit if no curses
        if (cursedPlayers.isEmpty()) {
            return;
        }

        // Every curse is compared with overworld time, whatever dimension the player is in.
        class_3218 overworld = server.method_30002();
        long currentTime = overworld.method_8510();

        // Process every tick; nightmare calls are rare
        // (0.05% per tick = ~1 per 100 seconds per player)

        // Track if any curses need removal
        boolean changed = false;

        // Check all cursed players
        var iterator = cursedPlayers.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            UUID playerUUID = entry.getKey();
            long endTime = entry.getValue();

            // Get player
            class_3222 player = server.method_3760().method_14602(playerUUID);
            // Offline players keep their entry, so a curse that ran out while they were away
            // triggers death on the first tick after they rejoin.
            if (player == null) continue; // Player offline

            // Check if curse expired
            long remaining = endTime - currentTime;
            if (remaining <= 0) {
                // Curse expired - death!
                iterator.remove();
                // The entry is removed through the iterator before the death is triggered, so each
                // expiry fires only once and the map is not modified mid-loop.
                changed = true;
                triggerFinalDeath(player);
            } else {
                // Trigger nightmare effect (random chance)
                triggerNightmareEffect(player, remaining);
            }
        }

        // Save to disk if any curses were removed
        if (changed) {
            // Nightmare effects alone never mark the state for saving; only removals do.
            this.method_80();
        }
    }

    /**
     * Trigger Vecna's final death on a player.
     * Uses VecnaDelayedDeathManager for the countdown system.
     */
    private void triggerFinalDeath(class_3222 player) {
        StrangerThingsMod.LOGGER.info("Curse expired for {} - starting delayed Vecna death countdown", player.method_5477().getString());

        // Tell the client the curse has ended (tracking entry was already removed by the caller)
        VecnaCursePayload.sendCurseEnd(player);

        // Schedule delayed death with countdown
        VecnaDelayedDeathManager deathManager = VecnaDelayedDeathManager.getInstance(player.method_5682());
        // A player keeps at most one countdown, but the curse-end packet has already gone out
        // either way.
        if (deathManager.hasDelayedDeath(player.method_5667())) {
            StrangerThingsMod.LOGGER.warn("Player {} already has a delayed Vecna death scheduled", player.method_5477().getString());
            return;
        }
        deathManager.scheduleDelayedDeath(player);
    }

    /**
     * Trigger a random nightmare effect with rare chance.
     * Called every tick, but only triggers rarely to keep effects impactful.
     */
    private void triggerNightmareEffect(class_3222 player, long remainingTicks) {
        // Fixed 0.05% chance per tick
        if (player.method_59922().method_43057() > 0.0005F) {
            // Any roll above 0.0005 returns, so roughly one tick in 2000 passes, which is about
            // one nightmare every 100 seconds at 20 ticks per second.
            return;
        }

        // Get random nightmare type
        NightmareEffectHandler.NightmareType type = NightmareEffectHandler.getRandomNightmareType(player.method_59922());

        // Trigger the nightmare effect
        NightmareEffectHandler.triggerNightmare(player, type);
    }
}
