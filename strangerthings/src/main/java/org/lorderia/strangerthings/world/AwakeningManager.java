package org.lorderia.strangerthings.world;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.compat.RiftSpawnManager;
import org.lorderia.strangerthings.config.StrangerThingsConfig;

/**
 * Manages the awakening state of the world.
 *
 * Once awakened, the world stays awakened unless a manual reset is performed.
 *
 * Features:
 * - Triggers awakening at a tank position
 * - Random rift spawning near players
 * - Tracks awakening time and location
 */
public class AwakeningManager extends class_18 {
    /**
     * Kept in the overworld's state storage, so there is one instance per server regardless of
     * dimension.
     */
    private static final String ID = "strangerthings_awakening";
    public static final class_18.class_8645<AwakeningManager> TYPE = new class_18.class_8645<>(
        AwakeningManager::new, AwakeningManager::fromNbt, null
    );

    /** Whether the world has been awakened */
    private boolean worldAwakened = false;

    /** Tick time when awakening was triggered */
    private long awakeningTime = 0;

    /** Location where awakening was triggered */
    private class_2338 awakeningLocation = null;

    /** Track last rift spawn time per player */
    private final Map<java.util.UUID, Long> lastRiftTimePerPlayer = new HashMap<>();

    /** Random generator for spawn location selection */
    private final Random random = new Random();

    /**
     * Gets or creates the AwakeningManager stored in the overworld.
     */
    public static AwakeningManager getInstance(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        return (AwakeningManager) overworld.method_17983().method_17924(TYPE, ID);
    }

    // ==================== NBT SERIALIZATION ====================

    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        nbt.method_10556("Awakened", this.worldAwakened);
        nbt.method_10544("AwakeningTime", this.awakeningTime);
        // The location keys are written only when a location exists. The loader checks AwakeningX
        // alone to decide whether to read all three.
        if (this.awakeningLocation != null) {
            nbt.method_10569("AwakeningX", this.awakeningLocation.method_10263());
            nbt.method_10569("AwakeningY", this.awakeningLocation.method_10264());
            nbt.method_10569("AwakeningZ", this.awakeningLocation.method_10260());
        }
        // Save rift cooldowns
        class_2499 riftList = new class_2499();
        for (Map.Entry<java.util.UUID, Long> entry : this.lastRiftTimePerPlayer.entrySet()) {
            class_2487 riftTag = new class_2487();
            riftTag.method_25927("PlayerUUID", entry.getKey());
            riftTag.method_10544("LastRiftTime", entry.getValue());
            riftList.add(riftTag);
        }
        nbt.method_10566("RiftCooldowns", riftList);
        return nbt;
    }

    public static AwakeningManager fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        AwakeningManager manager = new AwakeningManager();
        manager.worldAwakened = nbt.method_10577("Awakened");
        manager.awakeningTime = nbt.method_10537("AwakeningTime");
        if (nbt.method_10545("AwakeningX")) {
            manager.awakeningLocation = new class_2338(
                nbt.method_10550("AwakeningX"),
                nbt.method_10550("AwakeningY"),
                nbt.method_10550("AwakeningZ")
            );
        }
        // Load rift cooldowns
        if (nbt.method_10573("RiftCooldowns", 9)) {
            class_2499 riftList = nbt.method_10554("RiftCooldowns", 10);
            for (int i = 0; i < riftList.size(); i++) {
                class_2487 riftTag = riftList.method_10602(i);
                java.util.UUID playerUUID = riftTag.method_25926("PlayerUUID");
                long lastRiftTime = riftTag.method_10537("LastRiftTime");
                manager.lastRiftTimePerPlayer.put(playerUUID, lastRiftTime);
            }
        }
        return manager;
    }

    // ==================== MOD REGISTRATION ====================

    /**
     * Registers the awakening manager with game events.
     * Handles random rift spawning near players.
     */
    public static void register() {
        // Tick event for random rift spawning
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Looked up every tick rather than cached, so a reset or reloaded state is always the
            // one ticked.
            AwakeningManager manager = getInstance(server);
            manager.tick(server);
        });

        StrangerThingsMod.LOGGER.info("Registered AwakeningManager");
    }

    // ==================== AWAKENING CONTROL ====================

    /**
     * Checks if the world has been awakened.
     */
    public boolean isAwakened() {
        return this.worldAwakened;
    }

    /**
     * Triggers the awakening of the world.
     * Does nothing if the world is already awakened.
     *
     * @param world The server world
     * @param tankPos The location of the tank
     */
    public void triggerAwakening(class_3218 world, class_2338 tankPos) {
        if (this.worldAwakened) {
            // Already awakened, ignore
            return;
        }

        this.worldAwakened = true;
        this.awakeningTime = world.method_8510();
        this.awakeningLocation = tankPos;

        // Mark dirty for persistence
        this.method_80();

        StrangerThingsMod.LOGGER.info("AWAKENING TRIGGERED at {} - Upside Down behaviors now active!", tankPos);
    }

    /**
     * Gets the location where awakening was triggered.
     * Returns null if not awakened.
     */
    public class_2338 getAwakeningLocation() {
        return this.awakeningLocation;
    }

    /**
     * Gets the tick time when awakening was triggered.
     * Returns 0 if not awakened.
     */
    public long getAwakeningTime() {
        return this.awakeningTime;
    }

    // ==================== RANDOM RIFT SPAWNING ====================

    /**
     * Tick method - handles random rift spawning for awakened worlds.
     */
    private void tick(MinecraftServer server) {
        // Only tick if awakened
        if (!this.worldAwakened) {
            return;
        }

        // Check if rifts are enabled
        if (!StrangerThingsConfig.isRiftRandomEnabled()) {
            return;
        }

        class_3218 overworld = server.method_30002();
        // All cooldowns are measured against overworld time, the same clock that is saved with
        // them.
        long currentTime = overworld.method_8510();

        // Check each player for rift spawning
        for (class_3222 player : server.method_3760().method_14571()) {
            tickRandomRiftForPlayer(server, player, currentTime);
        }
    }

    /**
     * Rolls a random rift near the player. The chance grows with the time
     * since the player's last rift, between the configured min and max intervals.
     */
    private void tickRandomRiftForPlayer(MinecraftServer server, class_3222 player, long currentTime) {
        java.util.UUID uuid = player.method_5667();

        // Only spawn in the overworld
        if (player.method_37908().method_27983() != class_1937.field_25179) {
            return;
        }

        // Skip if player is in creative/spectator
        if (player.method_7337() || player.method_7325()) {
            return;
        }

        // Get or create last rift time
        Long lastRiftTime = this.lastRiftTimePerPlayer.get(uuid);
        // A player seen for the first time starts the timer now, so they wait the full minimum
        // interval before any rift can spawn.
        if (lastRiftTime == null) {
            lastRiftTime = currentTime;
            this.lastRiftTimePerPlayer.put(uuid, lastRiftTime);
        }

        // Calculate time since last rift
        long timeSinceLastRift = currentTime - lastRiftTime;

        // Get min/max delay from config
        long minRiftInterval = StrangerThingsConfig.getRiftMinIntervalTicks();
        long maxRiftInterval = StrangerThingsConfig.getRiftMaxIntervalTicks();

        // Check if enough time has passed
        if (timeSinceLastRift < minRiftInterval) {
            // Too soon - no rift
            return;
        }

        // The longer since the last rift, the higher the chance of a new one
        double progress = (double)(timeSinceLastRift - minRiftInterval) /
                         Math.max(1, (maxRiftInterval - minRiftInterval));
        progress = Math.min(progress, 1.0); // Cap at 100%

        double baseChance = 0.0001 + (progress * 0.0009); // 0.01% to 0.1% per tick

        double roll = player.method_59922().method_43058();

        if (roll <= baseChance) {
            // Reduce chance based on number of players (to avoid overwhelming)
            int playerCount = server.method_3760().method_14571().size();
            if (playerCount > 1) {
                // 2 players give a 12.5% skip; 5 or more are capped at 50%.
                float skipChance = Math.min(0.5f, (playerCount - 1) * 0.125f);
                if (player.method_59922().method_43057() < skipChance) {
                    return;
                }
            }

            // Find a random spawn position near the player
            class_2338 spawnPos = findRiftPositionForPlayer(player);
            // The timer is not reset on failure, so the same raised chance is rolled again next
            // tick.
            if (spawnPos == null) {
                // Couldn't find a valid position, try again later
                return;
            }

            // Spawn the rift using our rift system
            class_3218 overworld = (class_3218) player.method_37908();
            boolean spawned = RiftSpawnManager.spawnRiftWithEmergence(
                overworld, spawnPos, player
            );

            // The cooldown restarts only when a rift actually spawned.
            if (spawned) {
                // Reset the timer
                this.lastRiftTimePerPlayer.put(uuid, currentTime);
                this.method_80(); // Mark dirty

                StrangerThingsMod.LOGGER.info("Spawned random rift near {} at {}",
                    player.method_5477().getString(), spawnPos);
            }
        }
    }

    /**
     * Finds a random valid position to spawn a rift near a player.
     *
     * @param player The player to spawn near
     * @return A valid spawn position, or null if none found
     */
    private class_2338 findRiftPositionForPlayer(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();

        // Try multiple times to find a valid spot
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = this.random.nextDouble() * Math.PI * 2.0;
            // Uses this manager's own Random, not the player's, for position selection.
            double distance = 20.0 + this.random.nextDouble() * 30.0; // 20-50 blocks away

            // The int cast truncates toward zero, so on the negative side it rounds toward the
            // origin.
            int x = (int)(player.method_23317() + Math.cos(angle) * distance);
            int z = (int)(player.method_23321() + Math.sin(angle) * distance);

            // Get surface position
            class_2338 surfacePos = world.method_8598(
                class_2902.class_2903.field_13203,
                new class_2338(x, 0, z)
            );

            // Check if position is valid (solid ground with air for rift)
            if (world.method_8320(surfacePos.method_10074()).method_26212(world, surfacePos.method_10074()) &&
                !world.method_8320(surfacePos).method_26212(world, surfacePos) &&
                !world.method_8320(surfacePos.method_10084()).method_26212(world, surfacePos.method_10084())) {
                return surfacePos;
            }
        }

        // Couldn't find a valid position
        return null;
    }

    /**
     * Forces awakening via command.
     */
    public void forceAwaken(MinecraftServer server) {
        // Unlike triggerAwakening, this sets no location, so getAwakeningLocation keeps its
        // previous value (null after a reset or on a fresh state).
        if (!this.worldAwakened) {
            this.worldAwakened = true;
            this.awakeningTime = server.method_30002().method_8510();
            this.method_80();
            StrangerThingsMod.LOGGER.info("AWAKENING FORCED via command");
        }
    }

    /**
     * Resets awakening state and clears rift cooldowns.
     */
    public void resetAwakening() {
        this.worldAwakened = false;
        this.awakeningTime = 0;
        this.awakeningLocation = null;
        // Clearing the cooldowns means every player restarts their timer when they are next seen
        // after re-awakening.
        this.lastRiftTimePerPlayer.clear();
        this.method_80(); // Mark dirty
        StrangerThingsMod.LOGGER.info("AWAKENING RESET - world returned to dormant state");
    }
}
