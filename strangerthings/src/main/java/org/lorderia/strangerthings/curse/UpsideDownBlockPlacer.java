package org.lorderia.strangerthings.curse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2541;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Handles placing and removing Upside Down blocks around players.
 * Places cobwebs and vines around the player.
 */
public class UpsideDownBlockPlacer {

    // Track all placed blocks per player UUID (stack for overlapping effects)
    // Each curse start adds a new batch of blocks; curse end removes the oldest batch
    private static final Map<UUID, Deque<List<class_2338>>> placedBlocksByPlayer = new HashMap<>();
    // World each batch was placed in, in the same order as the batches
    private static final Map<UUID, Deque<class_3218>> batchWorldsByPlayer = new HashMap<>();

    // Configuration
    private static final int EFFECT_RADIUS = 25;  // 25 block radius
    private static final int MAX_COBWEBS = 40;   // Max cobwebs to place
    private static final int MAX_VINES = 60;     // Max vines to place

    /**
     * Place Upside Down blocks around a player.
     * Includes cobwebs and scattered vines.
     */
    public static void startEffect(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();
        class_2338 playerPos = player.method_24515();
        UUID playerId = player.method_5667();

        // Get or create deque of block batches for this player
        Deque<List<class_2338>> activeBatches = placedBlocksByPlayer.computeIfAbsent(
                playerId, k -> new ArrayDeque<>());

        // Create a new batch for this curse instance
        List<class_2338> placedBlocks = new ArrayList<>();
        activeBatches.addLast(placedBlocks);
        batchWorldsByPlayer.computeIfAbsent(playerId, k -> new ArrayDeque<>()).addLast(world);

        Random random = new Random();
        List<class_2338> cobwebPositions = new ArrayList<>();
        List<class_2338> vinePositions = new ArrayList<>();

        // Scan the area around the player for valid block placement spots
        for (int x = -EFFECT_RADIUS; x <= EFFECT_RADIUS; x++) {
            for (int z = -EFFECT_RADIUS; z <= EFFECT_RADIUS; z++) {
                // Skip if too far horizontally (circular radius)
                if (x * x + z * z > EFFECT_RADIUS * EFFECT_RADIUS) continue;

                int worldX = playerPos.method_10263() + x;
                int worldZ = playerPos.method_10260() + z;

                // Scan vertically around player
                for (int y = -10; y <= 20; y++) {
                    int worldY = playerPos.method_10264() + y;
                    class_2338 pos = new class_2338(worldX, worldY, worldZ);

                    // Skip positions the world does not accept
                    if (!world.method_24794(pos)) continue;

                    class_2680 currentState = world.method_8320(pos);

                    // Only consider air blocks
                    if (!currentState.method_26215()) continue;

                    class_2680 below = world.method_8320(pos.method_10074());
                    class_2680 above = world.method_8320(pos.method_10084());

                    // Check if this is a valid cobweb spot
                    if (isValidCobwebSpot(world, pos, below, above)) {
                        cobwebPositions.add(pos);
                    }

                    // Check if this is a valid vine spot
                    if (isValidVineSpot(world, pos, above)) {
                        vinePositions.add(pos);
                    }
                }
            }
        }

        // Randomize and limit placements
        Collections.shuffle(cobwebPositions, random);
        Collections.shuffle(vinePositions, random);

        // Place cobwebs
        int cobwebsToPlace = Math.min(MAX_COBWEBS, cobwebPositions.size());
        for (int i = 0; i < cobwebsToPlace; i++) {
            class_2338 pos = cobwebPositions.get(i);
            if (world.method_8320(pos).method_26215()) {
                world.method_8501(pos, class_2246.field_10343.method_9564());
                placedBlocks.add(pos);
            }
        }

        // Place vines
        int vinesToPlace = Math.min(MAX_VINES, vinePositions.size());
        for (int i = 0; i < vinesToPlace; i++) {
            class_2338 pos = vinePositions.get(i);
            if (world.method_8320(pos).method_26215()) {
                world.method_8501(pos, class_2246.field_10597.method_9564().method_11657(class_2541.method_10828(class_2350.field_11036), true));
                placedBlocks.add(pos);
            }
        }

        StrangerThingsMod.LOGGER.info("Placed {} cobwebs and {} vines for Upside Down effect around {}",
                Math.min(cobwebsToPlace, placedBlocks.size()),
                vinesToPlace,
                player.method_5477().getString());
    }

    /**
     * Remove Upside Down blocks that were placed for a player.
     * Removes the OLDEST batch of blocks (for this curse instance).
     */
    public static void endEffect(class_3222 player) {
        UUID playerId = player.method_5667();
        Deque<List<class_2338>> activeBatches = placedBlocksByPlayer.get(playerId);

        // No active effects to clean up
        if (activeBatches == null || activeBatches.isEmpty()) return;

        // Remove the oldest batch (FIFO - first curse's blocks removed first)
        List<class_2338> placedBlocks = activeBatches.pollFirst();
        Deque<class_3218> batchWorlds = batchWorldsByPlayer.get(playerId);
        class_3218 batchWorld = batchWorlds == null ? null : batchWorlds.pollFirst();

        // Clean up the map entry if no more batches remain
        if (activeBatches.isEmpty()) {
            placedBlocksByPlayer.remove(playerId);
            batchWorldsByPlayer.remove(playerId);
        }

        if (placedBlocks == null || placedBlocks.isEmpty()) return;

        class_3218 world = batchWorld != null ? batchWorld : (class_3218) player.method_37908();
        int removedCount = 0;

        for (class_2338 pos : placedBlocks) {
            class_2680 state = world.method_8320(pos);

            // Only remove if it's still a cobweb or vine
            if (state.method_27852(class_2246.field_10343) || state.method_27852(class_2246.field_10597)) {
                world.method_8501(pos, class_2246.field_10124.method_9564());
                removedCount++;
            }
        }

        StrangerThingsMod.LOGGER.info("Removed {} Upside Down blocks for {}", removedCount, player.method_5477().getString());
    }

    /**
     * Clear tracking for a player.
     */
    public static void clearPlayer(UUID playerId) {
        placedBlocksByPlayer.remove(playerId);
        batchWorldsByPlayer.remove(playerId);
    }

    /**
     * Check if a position is a valid spot for cobwebs.
     */
    private static boolean isValidCobwebSpot(class_3218 world, class_2338 pos,
                                              class_2680 below, class_2680 above) {
        // Hanging from leaves always qualifies
        if (above.method_27852(class_2246.field_10503) || above.method_27852(class_2246.field_10539) ||
                above.method_27852(class_2246.field_9988) || above.method_27852(class_2246.field_10335) ||
                above.method_27852(class_2246.field_10098) || above.method_27852(class_2246.field_10035) ||
                above.method_27852(class_2246.field_37551) || above.method_27852(class_2246.field_42731)) {
            return true;
        }

        class_2680 north = world.method_8320(pos.method_10095());
        class_2680 south = world.method_8320(pos.method_10072());
        class_2680 east = world.method_8320(pos.method_10078());
        class_2680 west = world.method_8320(pos.method_10067());

        int solidNeighbors = 0;
        if (!north.method_26215()) solidNeighbors++;
        if (!south.method_26215()) solidNeighbors++;
        if (!east.method_26215()) solidNeighbors++;
        if (!west.method_26215()) solidNeighbors++;

        // Otherwise needs at least 2 non-air neighbors and a non-air block below
        return solidNeighbors >= 2 && !below.method_26215();
    }

    /**
     * Check if a position is valid for vine placement.
     * Vines hang below leaves or logs.
     */
    private static boolean isValidVineSpot(class_3218 world, class_2338 pos, class_2680 above) {
        // Must have leaves or a log above
        if (!(above.method_27852(class_2246.field_10503) || above.method_27852(class_2246.field_10539) ||
                above.method_27852(class_2246.field_9988) || above.method_27852(class_2246.field_10335) ||
                above.method_27852(class_2246.field_10098) || above.method_27852(class_2246.field_10035) ||
                above.method_27852(class_2246.field_37551) || above.method_27852(class_2246.field_42731) ||
                above.method_27852(class_2246.field_10431) || above.method_27852(class_2246.field_10511) ||
                above.method_27852(class_2246.field_10037) || above.method_27852(class_2246.field_10306) ||
                above.method_27852(class_2246.field_10533) || above.method_27852(class_2246.field_10010) ||
                above.method_27852(class_2246.field_37545) || above.method_27852(class_2246.field_42729))) {
            return false;
        }

        return true;
    }
}
