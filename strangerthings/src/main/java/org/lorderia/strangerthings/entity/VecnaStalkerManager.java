package org.lorderia.strangerthings.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.curse.VecnaCurseManager;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.AwakeningManager;

/**
 * Manages Vecna stalker spawning for uncursed players in the Overworld.
 * - Spawns behind players on left/right sides
 * - Uses raycast to find valid spawn positions
 * - Spawn distance shrinks with every spawn for the same player
 */
public class VecnaStalkerManager extends class_18 {

    // Spawn distances, indexed by spawn count (last entry is used for all further spawns)
    private static final double[] SPAWN_DISTANCES = {60.0, 50.0, 40.0, 30.0, 20.0, 15.0, 10.0};

    // Spawn timing
    private static final int MIN_SPAWN_INTERVAL = 600;  // 30 seconds minimum between spawns
    private static final int MAX_SPAWN_INTERVAL = 1800; // 90 seconds maximum

    private static final String ID = "strangerthings_vecna_stalker";
    public static final class_18.class_8645<VecnaStalkerManager> TYPE = new class_18.class_8645<>(
            VecnaStalkerManager::new,
            VecnaStalkerManager::fromNbt,
            null
    );

    // Track spawn count per player
    private final Map<UUID, Integer> spawnCounts = new HashMap<>();
    // Track the last spawn time per player (world time)
    private final Map<UUID, Long> lastSpawnTime = new HashMap<>();
    // Track active stalkers
    private final Map<UUID, UUID> activeStalkers = new HashMap<>(); // PlayerUUID -> VecnaUUID

    /**
     * The state is stored with the Overworld, so one instance serves every dimension.
     */
    public static VecnaStalkerManager getServerState(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        return overworld.method_17983().method_17924(TYPE, ID);
    }

    /**
     * Only spawn counts and times are written, so activeStalkers starts empty after every load.
     */
    @Override
    public class_2487 method_75(class_2487 nbt, class_7225.class_7874 registryLookup) {
        // Save spawn counts
        class_2499 spawnCountList = new class_2499();
        for (var entry : spawnCounts.entrySet()) {
            class_2487 tag = new class_2487();
            tag.method_25927("PlayerUUID", entry.getKey());
            tag.method_10569("SpawnCount", entry.getValue());
            spawnCountList.add(tag);
        }
        nbt.method_10566("SpawnCounts", spawnCountList);

        // Save last spawn times
        class_2499 lastSpawnList = new class_2499();
        for (var entry : lastSpawnTime.entrySet()) {
            class_2487 tag = new class_2487();
            tag.method_25927("PlayerUUID", entry.getKey());
            tag.method_10544("LastSpawnTime", entry.getValue());
            lastSpawnList.add(tag);
        }
        nbt.method_10566("LastSpawnTimes", lastSpawnList);

        return nbt;
    }

    public static VecnaStalkerManager fromNbt(class_2487 nbt, class_7225.class_7874 registryLookup) {
        VecnaStalkerManager manager = new VecnaStalkerManager();

        // Load spawn counts
        if (nbt.method_10573("SpawnCounts", 9)) {
            class_2499 spawnCountList = nbt.method_10554("SpawnCounts", 10);
            for (int i = 0; i < spawnCountList.size(); i++) {
                class_2487 tag = spawnCountList.method_10602(i);
                UUID uuid = tag.method_25926("PlayerUUID");
                int count = tag.method_10550("SpawnCount");
                manager.spawnCounts.put(uuid, count);
            }
        }

        // Load last spawn times
        if (nbt.method_10573("LastSpawnTimes", 9)) {
            class_2499 lastSpawnList = nbt.method_10554("LastSpawnTimes", 10);
            for (int i = 0; i < lastSpawnList.size(); i++) {
                class_2487 tag = lastSpawnList.method_10602(i);
                UUID uuid = tag.method_25926("PlayerUUID");
                long lastTime = tag.method_10537("LastSpawnTime");
                manager.lastSpawnTime.put(uuid, lastTime);
            }
        }

        // The logged count covers spawnCounts only; lastSpawnTime may hold a different set of
        // players.
        StrangerThingsMod.LOGGER.info("Loaded VecnaStalkerManager from disk - {} tracked players", manager.spawnCounts.size());
        return manager;
    }

    /**
     * Register tick handler for stalker spawning
     */
    public static void register() {
        // The state is looked up on every tick rather than held, so the instance the server has
        // loaded is always the one ticked.
        ServerTickEvents.START_SERVER_TICK.register(server -> {
            VecnaStalkerManager manager = getServerState(server);
            manager.tick(server);
        });
        StrangerThingsMod.LOGGER.info("Registered VecnaStalkerManager tick handler");
    }

    /**
     * Main tick method - called every server tick
     */
    public void tick(MinecraftServer server) {
        // Check if world is awakened - no Vecna spawns until awakened
        if (!AwakeningManager.getInstance(server).isAwakened()) {
            return;
        }

        // Check if stalker system is enabled
        if (!StrangerThingsConfig.isVecnaStalkerEnabled()) {
            return;
        }

        // Process each player
        for (class_3222 player : server.method_3760().method_14571()) {
            tickPlayerStalking(server, player);
        }
    }

    private void tickPlayerStalking(MinecraftServer server, class_3222 player) {
        // Only spawn Vecna in the Overworld
        if (player.method_37908().method_27983() != class_1937.field_25179) {
            return;
        }

        VecnaCurseManager curseManager = VecnaCurseManager.getServerState(server);

        // Only stalk players who are not cursed yet
        if (curseManager.isCursed(player.method_5667())) {
            return;
        }

        // Check if player is eligible to receive new curses
        if (!curseManager.canCursePlayer(player)) {
            return;
        }

        // Check if player already has an active Vecna stalker
        if (activeStalkers.containsKey(player.method_5667())) {
            UUID stalkerUUID = activeStalkers.get(player.method_5667());
            // The cast holds because the dimension check above limits this method to the
            // Overworld.
            class_3218 world = (class_3218) player.method_37908();
            class_1297 stalker = world.method_14190(stalkerUUID);
            // A stalker that is gone or no longer alive frees the slot, so a new one can spawn for
            // this player.
            if (stalker != null && stalker.method_5805()) {
                // Stalker still exists, don't spawn another
                return;
            } else {
                // Stalker is gone, remove from tracking
                activeStalkers.remove(player.method_5667());
            }
        }

        // Check spawn timing
        long currentTime = server.method_30002().method_8510();
        Long lastSpawn = lastSpawnTime.get(player.method_5667());
        if (lastSpawn != null) {
            // A new interval of 600 to 1799 ticks is drawn on every check, so the wait between
            // spawns is not fixed in advance.
            int spawnInterval = MIN_SPAWN_INTERVAL + player.method_59922().method_43048(MAX_SPAWN_INTERVAL - MIN_SPAWN_INTERVAL);
            if (currentTime - lastSpawn < spawnInterval) {
                return;
            }
        }

        // Small chance to spawn each tick
        if (player.method_59922().method_43057() > 0.001f) {
            return;
        }

        // Try to spawn Vecna
        trySpawnVecna(player);
    }

    /**
     * Attempt to spawn Vecna near the player
     */
    public void trySpawnVecna(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();

        // Determine spawn distance based on spawn count
        int count = spawnCounts.getOrDefault(player.method_5667(), 0);
        // The count is clamped to the last index, so the 60-block first spawn shrinks to 10 blocks
        // from the seventh spawn onward, e.g. count 9 still uses 10.0.
        double distance = SPAWN_DISTANCES[Math.min(count, SPAWN_DISTANCES.length - 1)];

        // Find a valid spawn position using raycast
        class_243 spawnPos = findSpawnPositionBehindPlayer(player, distance);
        // A failed search leaves the count and timer unchanged, so the same distance is tried
        // again on a later tick.
        if (spawnPos == null) {
            StrangerThingsMod.LOGGER.debug("Could not find valid spawn position for Vecna");
            return;
        }

        // Spawn Vecna
        VecnaStalkerEntity vecna = ModEntities.VECNA_STALKER.method_5883(world);
        if (vecna == null) {
            return;
        }

        vecna.method_23327(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350);
        vecna.setTargetPlayer(player.method_5667());

        // Tag as hallucination + owner
        vecna.method_5780("vecna_hallucination");
        vecna.method_5780("owner_uuid:" + player.method_5845());

        // Face the player initially
        double dx = player.method_23317() - spawnPos.field_1352;
        double dz = player.method_23321() - spawnPos.field_1350;
        // Turns the spawn-to-player vector into a facing yaw; e.g. dx = 0, dz = 10 gives 90 - 90 =
        // 0.
        float yaw = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0f;
        vecna.method_36456(yaw);
        vecna.method_5636(yaw);

        world.method_8649(vecna);

        // Update tracking
        spawnCounts.put(player.method_5667(), count + 1);
        lastSpawnTime.put(player.method_5667(), world.method_8510());
        activeStalkers.put(player.method_5667(), vecna.method_5667());
        method_80();

        StrangerThingsMod.LOGGER.info("Spawned Vecna stalker for {} at distance {} (spawn count: {})",
                player.method_5477().getString(), distance, count + 1);
    }

    /**
     * Find a spawn position behind the player by raycasting.
     * Uses raycasting to ensure the player CAN see Vecna.
     * Tries the full distance first, then 75% and 50% of it.
     */
    private class_243 findSpawnPositionBehindPlayer(class_3222 player, double distance) {
        class_3218 world = (class_3218) player.method_37908();
        class_243 playerPos = player.method_19538();
        class_243 playerEye = player.method_33571();
        class_243 lookDir = player.method_5828(1.0f).method_1029();

        // Yaw of the direction the player is looking in
        double lookYaw = Math.atan2(lookDir.field_1350, lookDir.field_1352);

        // Angles to check relative to the look direction, starting directly behind
        double[] anglesToTry = {180.0, 170.0, 160.0, 150.0, 175.0, 165.0, 155.0, 145.0, 140.0};

        // Randomly pick left/right preference while checking both sides
        boolean preferLeft = player.method_59922().method_43056();
        // Each angle tries the preferred side first and then the other one.
        boolean[] sidesFirst = { preferLeft, !preferLeft };

        for (double angleDeg : anglesToTry) {
            for (boolean tryLeft : sidesFirst) {
                double angleRad = Math.toRadians(angleDeg) * (tryLeft ? 1 : -1);
                double spawnYaw = lookYaw + angleRad;

                double spawnDirX = Math.cos(spawnYaw);
                double spawnDirZ = Math.sin(spawnYaw);

                class_243 candidate = trySpawnPosition(world, player, playerPos, playerEye, spawnDirX, spawnDirZ, distance);
                if (candidate != null) {
                    StrangerThingsMod.LOGGER.debug("Found valid spawn at angle {}{} at distance {}",
                        angleDeg, (tryLeft ? " left" : " right"), distance);
                    return candidate;
                }
            }
        }

        // If nothing found at full distance, try at 75% and then 50% distance
        double[] fallbackDistances = { distance * 0.75, distance * 0.5 };
        for (double fallbackDist : fallbackDistances) {
            for (double angleDeg : anglesToTry) {
                for (boolean tryLeft : sidesFirst) {
                    double angleRad = Math.toRadians(angleDeg) * (tryLeft ? 1 : -1);
                    double spawnYaw = lookYaw + angleRad;

                    double spawnDirX = Math.cos(spawnYaw);
                    double spawnDirZ = Math.sin(spawnYaw);

                    class_243 candidate = trySpawnPosition(world, player, playerPos, playerEye, spawnDirX, spawnDirZ, fallbackDist);
                    if (candidate != null) {
                        StrangerThingsMod.LOGGER.debug("Found fallback spawn at distance {}", fallbackDist);
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Try to find a valid spawn position at given direction and distance.
     * Requires line of sight from the player's eyes to Vecna.
     */
    private class_243 trySpawnPosition(class_3218 world, class_3222 player, class_243 playerPos, class_243 playerEye,
                                    double dirX, double dirZ, double distance) {
        double spawnX = playerPos.field_1352 + dirX * distance;
        double spawnZ = playerPos.field_1350 + dirZ * distance;

        // Find valid Y position (on top of solid block)
        double spawnY = findValidYPosition(world, spawnX, spawnZ, playerPos.field_1351);
        // findValidYPosition returns -10000 when nothing fits, and this threshold catches only
        // that value.
        if (spawnY < -1000) {
            return null; // No valid position found
        }

        // Check Y difference isn't too extreme (+/-15 blocks)
        if (Math.abs(spawnY - playerPos.field_1351) > 15) {
            return null;
        }

        class_243 spawnPos = new class_243(spawnX, spawnY, spawnZ);

        // Only requirement: player must be able to see Vecna (entity visible from player's eyes)
        // Check from player eye to Vecna chest height (~1.2m above feet)
        class_243 vecnaChest = spawnPos.method_1031(0, 1.2, 0);

        if (!hasLineOfSight(world, playerEye, vecnaChest)) {
            return null; // Player can't see Vecna
        }

        // Check whether the player can see the spot 1.5 blocks behind Vecna
        // Note: the result is not required for spawning
        class_243 behindVecna = spawnPos.method_1031(-dirX * 1.5, 1.0, -dirZ * 1.5);
        boolean seesBack = hasLineOfSight(world, playerEye, behindVecna);

        return spawnPos;
    }

    /**
     * Find a valid Y position for spawning (solid ground with 2 non-solid blocks above)
     * Searches within reasonable range around player's Y
     */
    private double findValidYPosition(class_3218 world, double x, double z, double playerY) {
        class_2338.class_2339 checkPos = new class_2338.class_2339();
        int playerLevelY = (int) Math.floor(playerY);

        // Search upward and downward from player's Y level
        for (int yOffset = 0; yOffset <= 10; yOffset++) {
            // Check up first (Vecna on higher ground)
            int checkY = playerLevelY + yOffset;
            checkPos.method_10103((int) Math.floor(x), checkY, (int) Math.floor(z));
            if (isValidSpawnSpot(world, checkPos)) {
                return checkY;
            }

            // Check down (Vecna on lower ground)
            if (yOffset > 0) {
                checkY = playerLevelY - yOffset;
                // Keeps the floor block checked one below inside the world's bottom limit.
                if (checkY > world.method_31607()) {
                    checkPos.method_10103((int) Math.floor(x), checkY, (int) Math.floor(z));
                    if (isValidSpawnSpot(world, checkPos)) {
                        return checkY;
                    }
                }
            }
        }

        // Fallback to heightmap if nothing found
        class_2338 heightmapPos = world.method_8598(
            class_2902.class_2903.field_13203,
            class_2338.method_49637(x, 0, z)
        );
        // The heightmap result is used only within the same 15-block band that trySpawnPosition
        // enforces.
        if (Math.abs(heightmapPos.method_10264() - playerY) <= 15) {
            checkPos.method_10101(heightmapPos);
            if (isValidSpawnSpot(world, checkPos)) {
                return heightmapPos.method_10264();
            }
        }

        // A sentinel well below any Y this search can return; callers test for it with spawnY <
        // -1000.
        return -10000; // No valid position found
    }

    /**
     * Check if a position is valid for spawning (solid floor, 2 non-solid blocks)
     */
    private boolean isValidSpawnSpot(class_3218 world, class_2338 pos) {
        // A spot needs a solid floor below it and two free blocks for feet and head.
        class_2338 groundPos = pos.method_10074();
        if (!world.method_8320(groundPos).method_26212(world, groundPos)) {
            return false; // No solid floor
        }
        if (world.method_8320(pos).method_26212(world, pos)) {
            return false; // Feet space blocked
        }
        if (world.method_8320(pos.method_10084()).method_26212(world, pos.method_10084())) {
            return false; // Head space blocked
        }
        return true;
    }

    /**
     * Check if there's clear line of sight between two points
     */
    private boolean hasLineOfSight(class_3218 world, class_243 from, class_243 to) {
        class_243 direction = to.method_1020(from);
        double distance = direction.method_1033();
        class_243 step = direction.method_1029().method_1021(0.5);

        class_243 current = from;
        // Samples every half block and stops half a block short of the target, so the target's own
        // block is not tested; e.g. distance 10 checks 19 points, the last at 9.5.
        for (double d = 0; d < distance - 0.5; d += 0.5) {
            current = current.method_1019(step);
            class_2338 pos = class_2338.method_49638(current);
            if (world.method_8320(pos).method_26216(world, pos)) {
                return false; // Blocked
            }
        }
        return true;
    }

    /**
     * Get spawn count for a player
     */
    public int getSpawnCount(UUID playerUUID) {
        return spawnCounts.getOrDefault(playerUUID, 0);
    }

    /**
     * Reset spawn tracking for a player
     */
    public void resetPlayer(UUID playerUUID) {
        // After a reset the player's next spawn starts again at the first distance and has no
        // interval to wait out.
        spawnCounts.remove(playerUUID);
        lastSpawnTime.remove(playerUUID);
        activeStalkers.remove(playerUUID);
        method_80();
    }

    /**
     * Remove active stalker tracking when stalker is removed
     */
    public void notifyStalkerRemoved(UUID playerUUID) {
        // No method_80 call here because activeStalkers is not saved.
        activeStalkers.remove(playerUUID);
    }
}
