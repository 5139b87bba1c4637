package org.lorderia.strangerthings.curse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.network.LairBoulderPayload;
import org.lorderia.strangerthings.world.VecnaLairGenerator;

/**
 * Manages falling boulder traps in Vecna's Lair.
 * Sends visual falling boulder data to the client for smooth animation,
 * then creates the actual impact crater on the server when they land.
 */
public class FallingBoulderManager {

    // Per-player boulder state
    private static final Map<UUID, BoulderState> playerBoulders = new HashMap<>();

    // Boulder parameters
    private static final int MIN_PROGRESS_Z = 60;        // Start boulders after this relative Z
    private static final int INITIAL_DELAY_TICKS = 80;   // ~4 seconds between boulders at start
    private static final int MIN_DELAY_TICKS = 8;        // ~0.4 seconds minimum delay (rapid fire)
    private static final float MIN_MISS_DISTANCE = 4.0f;  // Minimum sideways offset from the player
    private static final float MAX_MISS_DISTANCE = 12.0f; // Maximum sideways offset from the player
    /**
     * Boulders start 50 blocks above ground and drop 3 per tick. They land once currentY is at
     * most groundY + size + 1, which takes 16 ticks for every size from 1 to 3.
     */
    private static final int FALL_HEIGHT = 50;           // Visual fall height reference

    // Boulder fall speed in Y levels per tick (for visual feedback)
    private static final int FALL_SPEED = 3;

    // Block variants for speckled look
    private static final class_2680 BOULDER_PRIMARY = class_2246.field_29031.method_9564();
    private static final class_2680 BOULDER_SECONDARY = class_2246.field_23869.method_9564();

    /**
     * This holds one player's spawn timer, spawn count and in-flight boulders.
     */
    private static class BoulderState {
        long lastSpawnTick = 0;
        int bouldersSpawned = 0;
        List<FallingBoulder> activeBoulders = new ArrayList<>();
        class_3218 level;
    }

    /** Tracks a currently falling boulder */
    private static class FallingBoulder {
        final int centerX;
        final int groundY;
        final int centerZ;
        final int size;  // Radius
        int currentY;    // Current falling position
        boolean hasImpacted = false;
        /**
         * Each boulder has its own Random, used for its shape, block mix and crater.
         */
        final Random rand;

        // Track placed block positions for efficient animation
        final List<class_2338> currentBlocks;

        FallingBoulder(int x, int groundY, int z, int size, int startY) {
            this.centerX = x;
            this.groundY = groundY;
            this.centerZ = z;
            this.size = size;
            this.currentY = startY;
            this.rand = new Random();
            this.currentBlocks = new ArrayList<>();
        }
    }

    public static void tick(MinecraftServer server) {
        // Check all escaping players for boulder spawning
        for (UUID playerUuid : MusicEscapeManager.getEscapingPlayerIds()) {
            class_3222 player = server.method_3760().method_14602(playerUuid);
            // Boulders of a player skipped here are neither animated nor removed this tick. They
            // stay where they are.
            if (player == null || !VecnaLairGenerator.isInLair(player)) continue;

            BoulderState state = playerBoulders.computeIfAbsent(playerUuid, k -> new BoulderState());
            long currentTick = server.method_30002().method_8510();
            class_3218 level = (class_3218) player.method_37908();
            // The level is kept so cleanup can remove blocks after the player is gone.
            state.level = level;

            // Only spawn boulders after player has made some progress (lair starts at Z 0)
            double relZ = player.method_23321() - 0.0;
            if (relZ >= MIN_PROGRESS_Z) {
                // Calculate spawn delay based on progress (further = more frequent)
                float progress = (float) relZ / 350.0f;
                progress = Math.min(progress, 0.98f);

                // Exponential acceleration for difficulty - ramps up harder near the end
                float exponentialProgress = progress * progress * progress;
                // With progress capped at 0.98 the delay bottoms out at 12 ticks, so the
                // MIN_DELAY_TICKS floor below is never the deciding value. Example: relZ 175 gives
                // progress 0.5, cubed 0.125, and delay 80 - 72 * 0.125 = 71 ticks. At the cap, 80
                // - 72 * 0.941 = 12.2, which truncates to 12.
                int spawnDelay = (int) (INITIAL_DELAY_TICKS - (INITIAL_DELAY_TICKS - MIN_DELAY_TICKS) * exponentialProgress);
                spawnDelay = Math.max(MIN_DELAY_TICKS, spawnDelay);

                // lastSpawnTick starts at 0, so the first boulder spawns on the first tick past
                // the Z threshold.
                if (currentTick - state.lastSpawnTick >= spawnDelay) {
                    spawnBoulder(player, state, level);
                    state.lastSpawnTick = currentTick;
                }
            }

            // Update all falling boulders with visual animation
            Iterator<FallingBoulder> boulderIterator = state.activeBoulders.iterator();
            while (boulderIterator.hasNext()) {
                FallingBoulder boulder = boulderIterator.next();

                // A boulder that landed last tick is dropped from the list here, one tick after
                // its impact.
                if (boulder.hasImpacted) {
                    boulderIterator.remove();
                    continue;
                }

                // Animate the falling boulder
                updateFallingBoulder(level, player, boulder);
            }
        }
    }

    /** Removes the blocks of all falling boulders of this state */
    private static void clearActiveBoulders(BoulderState state) {
        for (FallingBoulder boulder : state.activeBoulders) {
            clearBoulderBlocks(state.level, boulder);
        }
        state.activeBoulders.clear();
    }

    private static void spawnBoulder(class_3222 player, BoulderState state, class_3218 level) {
        Random rand = new Random();

        // Get player's current position
        double playerX = player.method_23317();
        double playerZ = player.method_23321();

        // Calculate boulder position - aim slightly ahead and to the side
        double offsetAhead = 8 + rand.nextFloat() * 12;  // 8-20 blocks ahead
        double offsetSide = (rand.nextFloat() - 0.5f) * 2 * MAX_MISS_DISTANCE;  // -12 to +12 blocks side

        // Ensure minimum miss distance
        if (Math.abs(offsetSide) < MIN_MISS_DISTANCE) {
            // This folds any offset inside ±4 out to exactly ±4, so |offsetSide| always falls in
            // [4, 12]. Zero goes to +4.
            offsetSide = offsetSide < 0 ? -MIN_MISS_DISTANCE : MIN_MISS_DISTANCE;
        }

        int centerX = (int)(playerX + offsetSide);
        int centerZ = (int)(playerZ + offsetAhead);

        // Clamp to lair boundaries
        centerX = Math.max(300010, Math.min(300170, centerX));
        centerZ = Math.max(20, Math.min(300, centerZ));

        // Find the ground level at this position
        class_2338 groundPos = findGroundLevel(level, centerX, centerZ);
        int groundY = groundPos.method_10264();

        // Boulder size 1-3, mostly small
        int size = rand.nextFloat() < 0.7f ? 1 : (rand.nextFloat() < 0.6f ? 2 : 3);

        // Calculate start Y position for falling animation
        int startY = groundY + FALL_HEIGHT;

        // Create tracking object
        FallingBoulder boulder = new FallingBoulder(centerX, groundY, centerZ, size, startY);
        state.activeBoulders.add(boulder);
        state.bouldersSpawned++;

        // Place the initial falling boulder blocks
        placeBoulderBlocks(level, boulder);

        // Send visual falling boulder data to client
        LairBoulderPayload.sendFallingBoulder(player, centerX, startY, centerZ, size);

        // Log for debugging
        StrangerThingsMod.LOGGER.debug("Spawned visible falling boulder at ({}, {}, {}) size {} for {}",
            centerX, startY, centerZ, size, player.method_5477().getString());
    }

    /** Animates the falling boulder by clearing old position and placing new one */
    private static void updateFallingBoulder(class_3218 level, class_3222 player, FallingBoulder boulder) {
        // Clear current boulder blocks
        clearBoulderBlocks(level, boulder);

        // Move down by falling speed
        boulder.currentY -= FALL_SPEED;

        // Check if we've hit the ground (or close to it)
        if (boulder.currentY <= boulder.groundY + boulder.size + 1) {
            // Boulder has landed - create impact!
            createBoulderImpact(level, player, boulder);
            boulder.hasImpacted = true;
        } else {
            // Still falling - place new position
            placeBoulderBlocks(level, boulder);
        }
    }

    /** Places the boulder blocks at the current fall position */
    private static void placeBoulderBlocks(class_3218 level, FallingBoulder boulder) {
        // Only positions that were air and got filled are tracked. Existing blocks are never
        // overwritten, so clearing restores only these.
        boulder.currentBlocks.clear();

        // Sync to clients without neighbor updates
        final int UPDATE_FLAGS = 2 | 16 | 32;

        // Create spherical boulder shape centered on current Y
        int radius = boulder.size;
        int centerY = boulder.currentY;

        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Spherical distance check with slight irregularity
                    double distSq = dx*dx + dy*dy + dz*dz;
                    // The +1 tolerance is rolled per cell on every tick, so the outline changes as
                    // the boulder falls.
                    double maxDistSq = (radius * radius) + (boulder.rand.nextFloat() < 0.3f ? 1 : 0);

                    if (distSq <= maxDistSq) {
                        class_2338 blockPos = new class_2338(boulder.centerX + dx, centerY + dy, boulder.centerZ + dz);
                        if (level.method_8320(blockPos).method_26215()) {
                            // Random block variant for speckled look
                            class_2680 blockState = boulder.rand.nextFloat() < 0.6f ? BOULDER_PRIMARY : BOULDER_SECONDARY;
                            level.method_8652(blockPos, blockState, UPDATE_FLAGS);
                            boulder.currentBlocks.add(blockPos);
                        }
                    }
                }
            }
        }
    }

    /** Removes blocks placed by this falling boulder */
    private static void clearBoulderBlocks(class_3218 level, FallingBoulder boulder) {
        // Sync to clients without neighbor updates
        final int UPDATE_FLAGS = 2 | 16 | 32;

        for (class_2338 pos : boulder.currentBlocks) {
            // Only remove if it's still the boulder material (don't remove blocks someone else placed)
            class_2680 current = level.method_8320(pos);
            // A tracked position is cleared only while it still holds one of the two boulder
            // blocks.
            if (current.method_27852(class_2246.field_29031) || current.method_27852(class_2246.field_23869)) {
                level.method_8652(pos, class_2246.field_10124.method_9564(), UPDATE_FLAGS);
            }
        }
        boulder.currentBlocks.clear();
    }

    private static class_2338 findGroundLevel(class_3218 level, int x, int z) {
        // Find the highest solid block at this X,Z within lair bounds
        class_2338.class_2339 pos = new class_2338.class_2339(x, 84, z);

        // This scans downward from y 84 to y 60 and returns the first non-air block with air above
        // it. If none is found, it falls back to y 64.
        while (pos.method_10264() > 59) {
            if (!level.method_8320(pos).method_26215()) {
                // Found solid block with air above it
                if (level.method_8320(pos.method_10084()).method_26215()) {
                    // The mutable position keeps moving, so an immutable copy must be returned.
                    return pos.method_10062();
                }
            }
            pos.method_10100(0, -1, 0);
        }

        // Default to floor level if nothing found
        return new class_2338(x, 64, z);
    }

    private static void createBoulderImpact(class_3218 level, class_3222 player, FallingBoulder boulder) {
        // Impact work starts one block above the found ground block.
        class_2338 impactPos = new class_2338(boulder.centerX, boulder.groundY + 1, boulder.centerZ);
        Random rand = boulder.rand;

        // Speckled boulder blocks
        class_2680 boulderBlock = rand.nextFloat() < 0.5f ? BOULDER_PRIMARY : BOULDER_SECONDARY;

        // Sync to clients without neighbor updates
        final int UPDATE_FLAGS = 2 | 32;

        // First, create a crater by removing terrain around and at the impact point
        int craterRadius = boulder.size + 2;
        // Depth is 1 for size 1 and 2 for sizes 2 and 3.
        int craterDepth = Math.min(boulder.size, 2);

        for (int dx = -craterRadius; dx <= craterRadius; dx++) {
            for (int dz = -craterRadius; dz <= craterRadius; dz++) {
                // Circular crater
                double distSq = dx*dx + dz*dz;
                double craterRadiusSq = craterRadius * craterRadius;
                int boulderRadiusSq = boulder.size * boulder.size;

                // Don't crater where boulder will be placed
                if (distSq <= boulderRadiusSq) continue;

                if (distSq <= craterRadiusSq) {
                    // Calculate depth based on distance from center
                    double normalizedDist = Math.sqrt(distSq) / craterRadius;
                    // The 0.7 factor keeps the rim at least 30% deep. Example: size 2 gives
                    // craterRadius 4 and craterDepth 2. A cell at distance 3 gets ceil(2 * 0.475)
                    // = 1, and one at distance sqrt(5) gets ceil(2 * 0.609) = 2.
                    int localDepth = (int)Math.ceil(craterDepth * (1.0 - normalizedDist * 0.7));

                    class_2338 craterPos = impactPos.method_10069(dx, 0, dz);

                    // Remove blocks going down
                    for (int dy = 0; dy >= -localDepth; dy--) {
                        class_2338 removePos = craterPos.method_10069(0, dy, 0);
                        class_2680 currentState = level.method_8320(removePos);

                        // Skip air and fluids
                        if (!currentState.method_26215() && currentState.method_26227().method_15769()) {
                            // Surface layer is only destroyed with reduced probability
                            if (rand.nextFloat() < 0.7f || dy < 0) {
                                level.method_8652(removePos, class_2246.field_10124.method_9564(), UPDATE_FLAGS);
                            }
                        }
                    }
                }
            }
        }

        // Build the boulder at the impact point (rounded bottom part)
        int radius = boulder.size;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                if (dx*dx + dz*dz <= radius*radius) {
                    class_2338 blockPos = impactPos.method_10069(dx, 0, dz);

                    // Only the inner disc of radius - 1 gets a top block, except at radius 1,
                    // where all 5 cells of the disc do. The outer ring only gets the random block
                    // below it.
                    if (dx*dx + dz*dz <= (radius-1)*(radius-1) || radius == 1) {
                        level.method_8652(blockPos, boulderBlock, UPDATE_FLAGS);
                    }

                    // Fill slightly below for partial burial effect
                    if (rand.nextFloat() < 0.6f) {
                        level.method_8652(blockPos.method_10074(), boulderBlock, UPDATE_FLAGS);
                    }
                }
            }
        }

        // Add part of boulder protruding (makes it obvious something fell)
        if (boulder.size >= 2) {
            for (int dx = -(radius-1); dx <= radius-1; dx++) {
                for (int dz = -(radius-1); dz <= radius-1; dz++) {
                    if (dx*dx + dz*dz <= (radius-1)*(radius-1)) {
                        level.method_8652(impactPos.method_10069(dx, 1, dz), boulderBlock, UPDATE_FLAGS);
                    }
                }
            }
        }

        // Impact sounds (server broadcast - attenuates with distance)
        level.method_43128(null, boulder.centerX, boulder.groundY, boulder.centerZ,
            class_3417.field_15152.comp_349(), class_3419.field_15245, 1.5f, 0.6f + rand.nextFloat() * 0.3f);
        level.method_43128(null, boulder.centerX, boulder.groundY, boulder.centerZ,
            class_3417.field_28973, class_3419.field_15245, 2.0f, 0.4f);

        // Send client-side impact effects
        LairBoulderPayload.sendImpact(player, boulder.centerX, boulder.groundY, boulder.centerZ, boulder.size);

        StrangerThingsMod.LOGGER.debug("Boulder impact at ({}, {}, {}) size {}",
            boulder.centerX, boulder.groundY, boulder.centerZ, boulder.size);
    }

    /** Returns all players currently being tracked */
    public static Set<UUID> getTrackedPlayers() {
        // This is the map's live key view, so it changes as players are added or cleaned up.
        return playerBoulders.keySet();
    }

    /**
     * This removes only the blocks of boulders still in flight; landed boulders and craters stay.
     */
    public static void cleanup(UUID playerUuid) {
        BoulderState state = playerBoulders.remove(playerUuid);
        if (state != null) {
            clearActiveBoulders(state);
        }
    }

    public static void clearAll() {
        // This drops all tracking without touching blocks already placed in the world.
        playerBoulders.clear();
    }
}
