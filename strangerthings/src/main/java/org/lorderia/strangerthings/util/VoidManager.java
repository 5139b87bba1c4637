package org.lorderia.strangerthings.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2482;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2771;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6089;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.ability.TelekinesisPowerManager;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.network.VoidFadePayload;
import org.lorderia.strangerthings.world.VoidReturnState;

/**
 * Manages player entry and exit from the Void area.
 *
 * Entry: Player stays submerged in a dark, sealed black concrete tank
 * for 3 seconds.
 *
 * Exit: Player sneaks for 2 seconds, or the exit is forced.
 */
public class VoidManager {

    // Store player's previous locations for normal return scenario
    private static final Map<UUID, class_243> previousLocations = new HashMap<>();

    // Store player's previous dimensions for correct return when changing dimensions
    private static final Map<UUID, String> previousDimensions = new HashMap<>();

    // Track time player has been in clear tank (ticks)
    private static final Map<UUID, Integer> tankImmersionTime = new HashMap<>();

    // Track time player has been fading (ticks)
    private static final Map<UUID, Integer> fadingPlayers = new HashMap<>();
    private static final Map<UUID, Integer> exitingPlayers = new HashMap<>();
    private static final Map<UUID, Runnable> exitCallbacks = new HashMap<>();
    private static final Map<UUID, Integer> voidExitCooldown = new HashMap<>();
    private static final Map<UUID, Integer> voidEscapeHoldTime = new HashMap<>();
    private static final Map<UUID, Integer> voidHintCooldown = new HashMap<>();

    private static final int REQUIRED_IMMERSION_TICKS = 60; // 3 seconds
    private static final int VOID_EXIT_COOLDOWN_TICKS = 100; // 5 seconds
    private static final int VOID_ESCAPE_HOLD_TICKS = 40; // Hold sneak for 2 seconds inside void
    private static final int VOID_HINT_INTERVAL_TICKS = 300; // 15 seconds
    public static final int FADE_DURATION_TICKS = 30; // 1.5 seconds

    // Maximum light level allowed in the tank (0 = completely dark)
    private static final int MAX_LIGHT_LEVEL = 0;

    // Minimum size for the tank detection
    private static final int MIN_TANK_SIZE = 8;
    private static final int MAX_TANK_SEARCH_SIZE = 2000;
    private static final int MAX_TANK_DISTANCE = 10;

    // The Void spawn position, far from the normal play area
    public static final class_2338 VOID_SPAWN_POS = new class_2338(200000, 40, 200000);
    // Detection bounds around the spawn position
    private static final int VOID_DETECTION_RADIUS = 96;
    private static final int VOID_MIN_Y_OFFSET = -16;
    private static final int VOID_MAX_Y_OFFSET = 64;
    private static final int VOID_STRUCTURE_RADIUS = 50;
    private static final int VOID_STRUCTURE_MIN_Y_OFFSET = -10;
    private static final int VOID_STRUCTURE_MAX_Y_OFFSET = 30;
    private static final int PASSIVE_DEMOGORGON_SPAWN_ATTEMPTS = 8;
    private static final double PASSIVE_DEMOGORGON_MIN_DISTANCE = 10.0;
    private static final double PASSIVE_DEMOGORGON_MAX_DISTANCE = 24.0;

    /**
     * Register the tick, block protection and cleanup handlers.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register((MinecraftServer server) -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                tick(player);
            }
        });

        // Protect black concrete and the black concrete slab solely inside the Void
        // structure bounds.
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            if (world.method_8608()) {
                return true;
            }

            if (!isProtectedVoidConcrete(pos, state)) {
                return true;
            }

            player.method_7353(class_2561.method_30163("§8§oThe Void resists your touch."), true);
            // Returning false cancels the break. This happens only for protected blocks; all other
            // breaks go ahead.
            return false;
        });

        // Cleanup on server stop to prevent memory leaks
        ServerLifecycleEvents.SERVER_STOPPED.register((MinecraftServer server) -> {
            // Only the in-memory maps are cleared. Return locations persisted in VoidReturnState
            // survive a restart.
            previousLocations.clear();
            previousDimensions.clear();
            tankImmersionTime.clear();
            fadingPlayers.clear();
            exitingPlayers.clear();
            exitCallbacks.clear();
            voidExitCooldown.clear();
            voidEscapeHoldTime.clear();
            voidHintCooldown.clear();
        });
    }

    /**
     * Check entry/exit conditions for a player.
     */
    private static void tick(class_3222 player) {
        // Order matters. An exit fade takes precedence over everything. The post-exit cooldown
        // then blocks all entry logic. A running entry fade is handled before the void and tank
        // checks.
        UUID playerId = player.method_5667();

        // Skip if player is fading out from void exit
        if (exitingPlayers.containsKey(playerId)) {
            tickExitingPlayer(player);
            return;
        }

        // Skip during post-exit cooldown to avoid instant re-entry
        if (voidExitCooldown.containsKey(playerId)) {
            // Counts down from VOID_EXIT_COOLDOWN_TICKS, which performExitTeleport sets. For those
            // 100 ticks (5 s) no fade, void or tank logic runs.
            int remaining = voidExitCooldown.get(playerId) - 1;
            if (remaining <= 0) {
                voidExitCooldown.remove(playerId);
            } else {
                voidExitCooldown.put(playerId, remaining);
            }
            // Reset immersion so the tank timer doesn't continue
            tankImmersionTime.remove(playerId);
            return;
        }

        // Skip if already fading
        if (fadingPlayers.containsKey(playerId)) {
            int fadeTime = fadingPlayers.get(playerId);
            fadeTime++;
            // The counter starts at 0 in startVoidFade, so the teleport fires on the 30th tick.
            // Added to the 60 immersion ticks, entry takes 90 ticks (4.5 s).
            if (fadeTime >= FADE_DURATION_TICKS) {
                // Fade complete, teleport now
                fadingPlayers.remove(playerId);
                performVoidTeleport(player);
            } else {
                fadingPlayers.put(playerId, fadeTime);
            }
            return;
        }

        // Check if player is in the void area
        if (isInVoid(player)) {
            // The tank timer never runs inside the Void. Outside it, escape and hint state are
            // dropped so a later visit starts fresh.
            tankImmersionTime.remove(playerId);
            tickVoidEscape(player);
            return;
        } else {
            voidEscapeHoldTime.remove(playerId);
            voidHintCooldown.remove(playerId);
        }

        // Check if player is standing in valid clear tank
        if (checkTankStructure(player)) {
            // Any tick outside a valid tank drops the counter, so the 60 ticks must be
            // consecutive.
            int immersionTime = tankImmersionTime.getOrDefault(playerId, 0) + 1;
            tankImmersionTime.put(playerId, immersionTime);

            // Send hints as the player waits in the tank
            if (immersionTime == 20) { // 1 second
                // The equality tests make each hint fire only once per immersion.
                player.method_7353(class_2561.method_30163("§8§oThe darkness surrounds you..."), true);
            } else if (immersionTime == 40) { // 2 seconds
                player.method_7353(class_2561.method_30163("§8§oYou feel yourself slipping away..."), true);
            }

            // After required time, start fade effect then teleport
            if (immersionTime >= REQUIRED_IMMERSION_TICKS) {
                startVoidFade(player);
                tankImmersionTime.remove(playerId);
            }
        } else {
            // Reset if not in tank
            if (tankImmersionTime.containsKey(playerId)) {
                // The action bar is cleared only when a count was running, so players outside a
                // tank are not sent an empty message every tick.
                tankImmersionTime.remove(playerId);
                player.method_7353(class_2561.method_30163(""), true); // Clear action bar
            }
        }
    }

    /**
     * Check if player is within the Void area bounds.
     */
    private static boolean isInVoid(class_3222 player) {
        return isInVoidArea(player.method_23317(), player.method_23318(), player.method_23321());
    }

    public static boolean isPlayerInVoid(class_3222 player) {
        return isInVoid(player);
    }

    public static boolean isInVoidArea(double x, double y, double z) {
        // The centre is x 200000.5 and z 200000.5, so the area spans x and z from 199904.5 to
        // 200096.5 and y from 24 to 104. This is wider than the generated room.
        double centerX = VOID_SPAWN_POS.method_10263() + 0.5;
        double centerZ = VOID_SPAWN_POS.method_10260() + 0.5;

        double dx = Math.abs(x - centerX);
        double dz = Math.abs(z - centerZ);

        double minY = VOID_SPAWN_POS.method_10264() + VOID_MIN_Y_OFFSET;
        double maxY = VOID_SPAWN_POS.method_10264() + VOID_MAX_Y_OFFSET;

        return dx <= VOID_DETECTION_RADIUS && dz <= VOID_DETECTION_RADIUS && y >= minY && y <= maxY;
    }

    public static boolean isInVoidArea(class_2338 pos) {
        // Uses the block centre so a block position takes the same test as an entity standing in
        // its middle.
        return isInVoidArea(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /**
     * Black concrete blocks are indestructible inside the Void structure bounds.
     */
    public static boolean isProtectedVoidConcrete(class_2338 pos, class_2680 state) {
        if (!isInVoidStructureBounds(pos)) {
            return false;
        }
        return state.method_27852(class_2246.field_10458)
                || state.method_27852(ModBlocks.BLACK_CONCRETE_SLAB);
    }

    private static boolean isInVoidStructureBounds(class_2338 pos) {
        // Integer test covering x and z 199950..200050 and y 30..70. That is the same extent
        // generateVoidPlatform fills.
        int dx = Math.abs(pos.method_10263() - VOID_SPAWN_POS.method_10263());
        int dz = Math.abs(pos.method_10260() - VOID_SPAWN_POS.method_10260());
        int minY = VOID_SPAWN_POS.method_10264() + VOID_STRUCTURE_MIN_Y_OFFSET;
        int maxY = VOID_SPAWN_POS.method_10264() + VOID_STRUCTURE_MAX_Y_OFFSET;
        return dx <= VOID_STRUCTURE_RADIUS && dz <= VOID_STRUCTURE_RADIUS
                && pos.method_10264() >= minY && pos.method_10264() <= maxY;
    }

    private static void tickVoidEscape(class_3222 player) {
        UUID playerId = player.method_5667();

        if (!player.method_5715()) {
            voidEscapeHoldTime.remove(playerId);
            // With no stored value the countdown starts at VOID_HINT_INTERVAL_TICKS, so the hint
            // appears every 300 ticks (15 s) while not holding sneak.
            int cooldown = voidHintCooldown.getOrDefault(playerId, VOID_HINT_INTERVAL_TICKS) - 1;
            if (cooldown <= 0) {
                player.method_7353(class_2561.method_30163("§7§oHold sneak to return from the Void"), true);
                cooldown = VOID_HINT_INTERVAL_TICKS;
            }
            voidHintCooldown.put(playerId, cooldown);
            return;
        }

        // In void and sneaking - count up to escape
        int holdTicks = voidEscapeHoldTime.getOrDefault(playerId, 0) + 1;
        voidEscapeHoldTime.put(playerId, holdTicks);

        // A countdown shows every 10 ticks. At 10 held ticks, 30 remain, which is 15 tenths and
        // prints "1.5s". Later messages print 1.0s and 0.5s. One tick is half a tenth of a second.
        if (holdTicks % 10 == 0 && holdTicks < VOID_ESCAPE_HOLD_TICKS) {
            int ticksLeft = VOID_ESCAPE_HOLD_TICKS - holdTicks;
            int tenthsLeft = Math.max(1, (int) Math.ceil(ticksLeft / 2.0));
            player.method_7353(class_2561.method_30163("§7§oReturning in " + (tenthsLeft / 10.0) + "s..."), true);
        }

        if (holdTicks >= VOID_ESCAPE_HOLD_TICKS) {
            // The counter is reset first. If exitVoid finds no return location, the player stays
            // and can retry after another 40 ticks of holding.
            voidEscapeHoldTime.remove(playerId);
            player.method_7353(class_2561.method_30163("§7§oReturning..."), true);
            exitVoid(player);
        }
    }

    /**
     * Check if player is standing in a valid clear tank structure.
     *
     * Validates:
     * 1. The player is submerged in water
     * 2. No block light and no sky light at the player's head level
     * 3. A sealed black concrete tank surrounds the player
     */
    private static boolean checkTankStructure(class_1657 player) {
        class_1937 world = player.method_37908();
        class_2338 playerPos = player.method_24515();

        // First check: player must be in water
        if (!player.method_5777(class_3486.field_15517)) {
            return false;
        }

        // Second check: No light from any source at player's head level
        class_2338 headPos = class_2338.method_49638(player.method_33571());
        // Light is measured at headPos. The flood fill starts from the player's block position
        // instead.
        int blockLight = world.method_8314(class_1944.field_9282, headPos);
        int skyLight = world.method_8314(class_1944.field_9284, headPos);

        // Light level must be 0 (completely dark)
        if (blockLight > MAX_LIGHT_LEVEL || skyLight > MAX_LIGHT_LEVEL) {
            return false;
        }

        // Third check: Player must be inside a sealed black concrete volume
        return isInSealedBlackConcreteBox(world, playerPos);
    }

    /**
     * Flood-fill to find the enclosed water/air pocket around the player and ensure
     * it's sealed by black concrete or the black concrete slab. Any other block
     * without fluid, or a pocket reaching too far, fails the check.
     */
    private static boolean isInSealedBlackConcreteBox(class_1937 world, class_2338 startPos) {
        Set<class_2338> visited = new HashSet<>();
        Queue<class_2338> queue = new LinkedList<>();
        queue.add(startPos);
        visited.add(startPos);

        int waterAirCount = 0;

        while (!queue.isEmpty()) {
            // The visited set also counts cells still queued, so one check touches at most
            // MAX_TANK_SEARCH_SIZE positions. This check runs every tick while the player is in
            // dark water.
            if (visited.size() >= MAX_TANK_SEARCH_SIZE) {
                return false; // Too large, not a sealed tank
            }

            class_2338 current = queue.poll();

            if (current.method_19455(startPos) > MAX_TANK_DISTANCE) {
                return false; // Water escapes too far, not sealed
            }

            class_2680 state = world.method_8320(current);
            class_2248 block = state.method_26204();

            // Allow tank wall blocks
            if (isTankWallBlock(state)) {
                // Wall cells are never expanded, so the fill stops at them. Every other reachable
                // cell must be water, air or hold a fluid.
                continue;
            }

            // Accept water, air, or water-filled blocks in the flood-fill interior
            class_3610 fluidState = world.method_8316(current);
            boolean isWater = fluidState.method_39360(class_3612.field_15910)
                    || fluidState.method_39360(class_3612.field_15909);
            boolean isAir = state.method_26215();
            boolean isWaterBlock = block == class_2246.field_10382;

            if (isWater || isAir || isWaterBlock) {
                waterAirCount++;
            } else if (!state.method_26227().method_15769()) {
                // Blocks holding a fluid also count as part of the interior
                waterAirCount++;
            } else {
                return false; // Not sealed black concrete
            }

            for (class_2338 neighbor : new class_2338[] {
                    current.method_10084(), current.method_10074(), current.method_10095(),
                    current.method_10072(), current.method_10078(), current.method_10067()
            }) {
                if (visited.contains(neighbor)) {
                    continue;
                }
                // A neighbour beyond MAX_TANK_DISTANCE fails the check even if it would be a wall.
                // Interior cells must therefore lie within 9 of the start, and the walls no
                // farther than 10.
                if (neighbor.method_19455(startPos) > MAX_TANK_DISTANCE) {
                    return false;
                }
                visited.add(neighbor);
                queue.add(neighbor);
            }
        }

        // Must have enough water/air
        if (waterAirCount < MIN_TANK_SIZE) {
            // The start cell counts too, so 8 interior cells including the player's own are
            // enough.
            return false;
        }

        return true;
    }

    /**
     * Check if a block is a valid tank wall block (black concrete).
     */
    private static boolean isTankWallBlock(class_2680 state) {
        // Only black concrete blocks can be part of the Clear Biome Tank
        return state.method_27852(class_2246.field_10458)
                || state.method_27852(ModBlocks.BLACK_CONCRETE_SLAB);
    }

    /**
     * Store player's previous location for return trip with dimension.
     * Also persists to VoidReturnState for reconnection scenarios.
     */
    private static void rememberPreviousLocation(class_3222 player, class_243 pos, String dimensionId) {
        UUID playerId = player.method_5667();
        previousLocations.put(playerId, pos);
        previousDimensions.put(playerId, dimensionId);

        // Persist to world storage for reconnection scenarios
        MinecraftServer server = player.method_5682();
        if (server != null) {
            // The persisted copy lets ensurePreviousLocationLoaded recover the return point after
            // the in-memory maps are cleared.
            VoidReturnState.get(server).setReturnLocation(playerId, pos, dimensionId);
        }
    }

    /**
     * Ensures the return location is loaded into runtime cache. If missing, pull
     * from persisted VoidReturnState (covers reconnect scenarios).
     */
    private static boolean ensurePreviousLocationLoaded(class_3222 player) {
        UUID playerId = player.method_5667();
        // The runtime cache takes priority. Persisted data is read only when the cache has no
        // entry.
        if (previousLocations.containsKey(playerId)) {
            return true;
        }

        MinecraftServer server = player.method_5682();
        if (server == null) {
            return false;
        }

        VoidReturnState.ReturnData data = VoidReturnState.get(server).getReturnLocation(playerId);
        if (data == null) {
            return false;
        }

        previousLocations.put(playerId, data.position());
        previousDimensions.put(playerId, data.dimensionId());
        return true;
    }

    /**
     * Clear stored return location runtime and persisted data.
     */
    private static void clearPreviousLocation(class_3222 player) {
        UUID playerId = player.method_5667();
        previousLocations.remove(playerId);
        previousDimensions.remove(playerId);

        MinecraftServer server = player.method_5682();
        if (server != null) {
            VoidReturnState.get(server).clearReturnLocation(playerId);
        }
    }

    /**
     * Resolve the destination world for a stored return location.
     */
    private static class_3218 resolveDestinationWorld(class_3222 player, String dimensionId) {
        class_3218 fallbackWorld = (class_3218) player.method_37908();
        MinecraftServer server = player.method_5682();
        if (server == null || dimensionId == null || dimensionId.isBlank()) {
            return fallbackWorld;
        }

        class_2960 dimensionIdentifier = class_2960.method_12829(dimensionId);
        if (dimensionIdentifier == null) {
            return fallbackWorld;
        }

        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, dimensionIdentifier);
        class_3218 destination = server.method_3847(key);
        return destination != null ? destination : fallbackWorld;
    }

    /**
     * Start the void fade effect - then teleport after fade time.
     */
    private static void startVoidFade(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();
        // Store previous location and dimension for return trip
        rememberPreviousLocation(player, player.method_19538(), world.method_27983().method_29177().toString());

        // Start fading
        fadingPlayers.put(player.method_5667(), 0);

        // Send fade-in packet (fade to black)
        VoidFadePayload.sendFadeIn(player, FADE_DURATION_TICKS);

        // Play sound during fade
        player.method_5783(class_3417.field_15178, 0.5f, 0.5f);

        // Send action bar message
        player.method_7353(class_2561.method_30163("§0§oEntering the Void..."), true);
    }

    /**
     * Actually teleport the player to the Void area (called after fade).
     */
    private static void performVoidTeleport(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();

        // Generate the void platform structure
        generateVoidPlatform(world);

        // Clear any existing entities in the void area
        clearVoidEntities(world);

        // Teleport the player
        player.method_48105(world,
                VOID_SPAWN_POS.method_10263() + 0.5,
                VOID_SPAWN_POS.method_10264() + 0.5,
                VOID_SPAWN_POS.method_10260() + 0.5,
                Set.of(),
                0.0f, 0.0f);

        // Runs after clearVoidEntities, so the Demogorgon found or spawned here is not removed by
        // the same entry. Players with telekinesis powers get no passive encounter.
        if (!TelekinesisPowerManager.hasPowers(player)) {
            if (!ensurePassiveVoidDemogorgon(world)) {
                StrangerThingsMod.LOGGER.error("Unable to provide passive void Demogorgon encounter for {}", player.method_5477().getString());
            }
        }

        // Send exit hint
        player.method_7353(class_2561.method_30163("§7§oHold sneak to return from the Void"), true);
        // Seeds the hint timer so the repeated hint in tickVoidEscape comes 300 ticks after this
        // one.
        voidHintCooldown.put(player.method_5667(), VOID_HINT_INTERVAL_TICKS);

        // Play teleport sound
        player.method_5783(class_3417.field_14981, 1.0f, 0.5f);

        // Send fade-out packet (fade from black)
        VoidFadePayload.sendFadeOut(player, FADE_DURATION_TICKS);
    }

    /**
     * Force enter the Void (bypassing tank check).
     */
    public static void enterVoid(class_3222 player) {
        // Skips players already fading or inside the Void area. Otherwise startVoidFade would
        // overwrite the stored return point with a Void position.
        if (!fadingPlayers.containsKey(player.method_5667()) && !isInVoid(player)) {
            startVoidFade(player);
        }
    }

    /**
     * Remove all non-player entities in the void area, unless a player is already there.
     */
    private static void clearVoidEntities(class_3218 world) {
        // The box reaches 50 blocks in every direction from the spawn block. This runs before the
        // teleport, so the arriving player is not counted, and any player already there keeps the
        // area as it is.
        class_238 voidBox = new class_238(VOID_SPAWN_POS).method_1009(50.0, 50.0, 50.0);

        // Leave the area alone while any player is inside it
        long playersInVoid = world.method_8390(class_1657.class, voidBox, e -> true).size();

        if (playersInVoid > 0) {
            return;
        }

        // Kill all non-player entities in the void area
        world.method_8390(class_1297.class, voidBox, e -> !(e instanceof class_1657))
                .forEach(class_1297::method_31472);
    }

    private static boolean ensurePassiveVoidDemogorgon(class_3218 world) {
        // Uses a shorter vertical reach than clearVoidEntities. An existing passive Demogorgon can
        // only survive here when clearVoidEntities skipped the area because a player was present.
        class_238 voidBox = new class_238(VOID_SPAWN_POS).method_1009(50.0, 20.0, 50.0);
        boolean existingPassive = !world.method_8390(DemogorgonEntity.class, voidBox,
                DemogorgonEntity::isPassiveVoid).isEmpty();
        if (existingPassive) {
            return true;
        }

        return spawnPassiveVoidDemogorgon(world);
    }

    /**
     * Exit the Void with a fade, returning to the stored location.
     */
    public static void exitVoid(class_3222 player) {
        UUID playerId = player.method_5667();

        // Without a cached or persisted return location nothing happens, and the player stays in
        // the Void.
        if (!ensurePreviousLocationLoaded(player)) {
            return;
        }

        // Skip if already exiting
        if (exitingPlayers.containsKey(playerId)) {
            return;
        }

        // Start the fade-out then teleport
        exitingPlayers.put(playerId, 0);

        // Send fade-in packet (fade to black)
        VoidFadePayload.sendFadeIn(player, FADE_DURATION_TICKS);

        // Send action bar message
        player.method_7353(class_2561.method_30163("§7§oReturning..."), true);
    }

    /**
     * Get the player's previous location (for return from void).
     */
    public static class_243 getPreviousLocation(UUID playerUUID) {
        return previousLocations.get(playerUUID);
    }

    public static class_243 getPreviousLocation(class_3222 player) {
        if (!ensurePreviousLocationLoaded(player)) {
            return null;
        }
        return previousLocations.get(player.method_5667());
    }

    /**
     * Force exit the void with a warning message. The callback runs once the
     * player has been returned, or immediately if no return location is known.
     */
    public static void forceExitVoid(class_3222 player, Runnable onComplete) {
        UUID playerId = player.method_5667();
        if (onComplete != null) {
            // Stored before the location check so performExitTeleport can run it later. A second
            // call with a callback while an exit is pending replaces the first one, which then
            // never runs.
            exitCallbacks.put(playerId, onComplete);
        }

        if (!ensurePreviousLocationLoaded(player)) {
            // With no return location the callback runs at once. It is then removed so a later
            // exit cannot run it again.
            if (onComplete != null) {
                onComplete.run();
                exitCallbacks.remove(playerId);
            }
            return;
        }
        // Skip if already exiting
        if (exitingPlayers.containsKey(playerId)) {
            return;
        }

        // Start the fade-out then teleport
        exitingPlayers.put(playerId, 0);

        // Send fade-in packet (fade to black)
        VoidFadePayload.sendFadeIn(player, FADE_DURATION_TICKS);

        // Send action bar message
        player.method_7353(class_2561.method_30163("§4§oSomething is wrong..."), true);
    }

    private static void tickExitingPlayer(class_3222 player) {
        UUID playerId = player.method_5667();
        if (!exitingPlayers.containsKey(playerId)) {
            return;
        }

        int fadeTime = exitingPlayers.get(playerId);
        fadeTime++;
        if (fadeTime >= FADE_DURATION_TICKS) {
            exitingPlayers.remove(playerId);
            performExitTeleport(player);
        } else {
            exitingPlayers.put(playerId, fadeTime);
        }
    }

    private static void performExitTeleport(class_3222 player) {
        UUID playerId = player.method_5667();
        if (!ensurePreviousLocationLoaded(player)) {
            return;
        }
        // Both values are read before clearPreviousLocation wipes the cache and the persisted
        // entry. The entry is cleared even if the teleport below is skipped.
        class_243 prevPos = previousLocations.get(playerId);
        String prevDimension = previousDimensions.get(playerId);
        clearPreviousLocation(player);
        voidEscapeHoldTime.remove(playerId);
        voidHintCooldown.remove(playerId);

        if (prevPos == null) {
            return;
        }

        // Falls back to the player's current world when the stored id is blank or unparsable, or
        // names no loaded world.
        class_3218 destinationWorld = resolveDestinationWorld(player, prevDimension);
        player.method_48105(
                destinationWorld,
                prevPos.field_1352,
                prevPos.field_1351,
                prevPos.field_1350,
                Set.of(),
                player.method_36454(),
                player.method_36455());

        player.method_5783(class_3417.field_19197, 1.0f, 1.0f);
        VoidFadePayload.sendFadeOut(player, FADE_DURATION_TICKS);

        // Set after the teleport so tick ignores the player for 100 ticks. A tank at the
        // destination cannot start a new immersion right away.
        voidExitCooldown.put(playerId, VOID_EXIT_COOLDOWN_TICKS);
        if (TelekinesisPowerManager.hasPowers(player)) {
            player.method_7353(
                    class_2561.method_43471("text.strangerthings.telekinesis.void_exit_power")
                            .method_27695(class_124.field_1064, class_124.field_1056),
                    false);
            TelekinesisPowerManager.sendPsychicModeHint(player);
        }

        // Removed before running, so each callback runs at most once, even if it starts another
        // exit.
        Runnable callback = exitCallbacks.remove(playerId);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Generate the void room: a hollow black concrete box around the spawn
     * position with a waterlogged slab floor.
     */
    private static void generateVoidPlatform(class_3218 world) {
        // Check if already generated by looking at the void spawn position
        if (world.method_8320(VOID_SPAWN_POS.method_10074()).method_26204() == class_2246.field_10458) {
            // The floor loop places this block, so finding it means the room is already built. The
            // room is built in the world the player is entering from.
            return; // Already generated
        }

        int boxRadius = VOID_STRUCTURE_RADIUS; // Half-width of the box
        int height = VOID_STRUCTURE_MAX_Y_OFFSET; // Ceiling offset above spawn

        // Generate the hollow box structure
        for (int x = -boxRadius; x <= boxRadius; x++) {
            // The first build sets 101 x 41 x 101 = 418,241 blocks, plus two blocks in each of
            // 9,801 floor columns, all within one tick.
            for (int y = VOID_STRUCTURE_MIN_Y_OFFSET; y <= height; y++) {
                for (int z = -boxRadius; z <= boxRadius; z++) {
                    class_2338 pos = VOID_SPAWN_POS.method_10069(x, y, z);

                    // Check if this is a wall block (outer layer)
                    boolean isWall = Math.abs(x) == boxRadius || Math.abs(z) == boxRadius ||
                            y == VOID_STRUCTURE_MIN_Y_OFFSET || y == height;

                    if (isWall) {
                        world.method_8501(pos, class_2246.field_10458.method_9564());
                    } else {
                        world.method_8501(pos, class_2246.field_10124.method_9564());
                    }
                }
            }
        }

        // Floor slab (one slab layer, black concrete material).
        for (int x = -boxRadius + 1; x <= boxRadius - 1; x++) {
            // Stays one block inside the walls and overwrites the interior at offsets -1 and 0
            // laid by the box loop.
            for (int z = -boxRadius + 1; z <= boxRadius - 1; z++) {
                class_2338 basePos = VOID_SPAWN_POS.method_10069(x, -1, z);
                world.method_8501(basePos, class_2246.field_10458.method_9564());

                class_2338 slabPos = VOID_SPAWN_POS.method_10069(x, 0, z);
                world.method_8501(slabPos, ModBlocks.BLACK_CONCRETE_SLAB.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12681)
                        .method_11657(class_2741.field_12508, true));
            }
        }
    }

    private static boolean spawnPassiveVoidDemogorgon(class_3218 world) {
        class_5819 random = world.method_8409();
        for (int attempt = 1; attempt <= PASSIVE_DEMOGORGON_SPAWN_ATTEMPTS; attempt++) {
            double angle = random.method_43058() * Math.PI * 2.0;
            // The angle is uniform and the distance is uniform in 10..24 blocks, so attempts land
            // on a ring around the arrival point.
            double distance = PASSIVE_DEMOGORGON_MIN_DISTANCE
                    + random.method_43058() * (PASSIVE_DEMOGORGON_MAX_DISTANCE - PASSIVE_DEMOGORGON_MIN_DISTANCE);

            double spawnX = VOID_SPAWN_POS.method_10263() + Math.cos(angle) * distance;
            double spawnZ = VOID_SPAWN_POS.method_10260() + Math.sin(angle) * distance;
            double spawnY = VOID_SPAWN_POS.method_10264() + 0.5;

            DemogorgonEntity demogorgon = DemogorgonEntity.createPassiveVoidDemogorgon(world);
            // A null instance ends all attempts at once rather than trying another position.
            if (demogorgon == null) {
                StrangerThingsMod.LOGGER.error("Failed to create passive void Demogorgon entity instance");
                return false;
            }

            // Face the spawn position
            float yaw = (float) Math.toDegrees(Math.atan2(VOID_SPAWN_POS.method_10260() - spawnZ, VOID_SPAWN_POS.method_10263() - spawnX)) - 90.0f;
            // atan2 gives the direction toward the spawn, and subtracting 90 turns that angle into
            // the facing yaw. A Demogorgon 10 blocks east of spawn (dx -10, dz 0) gets 180 - 90 =
            // 90.
            demogorgon.method_5808(spawnX, spawnY, spawnZ, yaw, 0.0f);
            demogorgon.method_5636(yaw);
            demogorgon.method_5847(yaw);

            // Positions failing method_17892 are skipped silently. Only a failed add is logged
            // before the next attempt.
            if (world.method_17892(demogorgon)) {
                if (world.method_8649(demogorgon)) {
                    class_2338 lightPos = class_2338.method_49637(spawnX, spawnY + 3.0, spawnZ);
                    // The block three above the chosen point is placed only after the entity was
                    // added.
                    world.method_8501(lightPos, class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, 10));
                    return true;
                }
                StrangerThingsMod.LOGGER.warn("Passive void Demogorgon spawn attempt {} failed at ({}, {}, {})",
                        attempt, spawnX, spawnY, spawnZ);
            }
        }
        return false;
    }
}
