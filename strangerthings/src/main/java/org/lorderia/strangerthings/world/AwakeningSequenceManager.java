package org.lorderia.strangerthings.world;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.compat.RiftSpawnManager;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Manages the awakening sequence at a tank.
 *
 * The sequence:
 * 1. Triggers the world awakening
 * 2. Tank cracks with sounds and particles
 * 3. Tank blocks and surrounding water are removed, in this world and the Upside Down
 * 4. A rift opens near the tank
 */
public class AwakeningSequenceManager {

    /** Active awakening sequences */
    private static final List<AwakeningSequence> activeSequences = new ArrayList<>();

    /** Delay before tank cracking starts (ticks) */
    private static final int TANK_CRACK_DELAY_TICKS = 20;

    /** Tick at which the tank breaks */
    private static final int TANK_BREAK_TICKS = 80;

    /** Rift opening delay after tank breaks (ticks) */
    private static final int RIFT_DELAY_AFTER_BREAK_TICKS = 40;

    /** Total sequence time (ticks) */
    private static final int SEQUENCE_COMPLETE_TICKS = 260;

    /**
     * Represents an active awakening sequence.
     */
    private static class AwakeningSequence {
        private final class_3222 player;
        private final class_2338 tankPos;
        private final class_3218 world;
        private int ticksElapsed = 0;
        private boolean crackingStarted = false;
        private boolean tankBroken = false;
        private boolean riftOpened = false;
        private java.util.List<class_2338> tankBlocks = null;

        AwakeningSequence(class_3222 player, class_2338 tankPos, class_3218 world) {
            this.player = player;
            this.tankPos = tankPos;
            this.world = world;
        }

        /**
         * Advances the sequence by one tick.
         * @return true if the sequence is complete and should be removed
         */
        boolean tick() {
            this.ticksElapsed++;

            // Start tank cracking
            if (this.ticksElapsed >= TANK_CRACK_DELAY_TICKS && !this.crackingStarted) {
                this.startTankCracking();
                this.crackingStarted = true;
            }

            // Continue cracking animation
            if (this.crackingStarted && !this.tankBroken && ticksElapsed < TANK_BREAK_TICKS) {
                this.tickCracking();
            }

            // Break the tank
            if (this.ticksElapsed >= TANK_BREAK_TICKS && !this.tankBroken) {
                this.breakTank();
                this.tankBroken = true;
            }

            // Open rift after tank breaks
            if (this.ticksElapsed >= (TANK_BREAK_TICKS + RIFT_DELAY_AFTER_BREAK_TICKS) && !this.riftOpened) {
                this.openRiftNearTank();
                this.riftOpened = true;
            }

            // Complete sequence
            return this.ticksElapsed >= SEQUENCE_COMPLETE_TICKS;
        }

        /**
         * Runs once, at tick 20. The block list cached here is reused through tick 79 and for the
         * break at tick 80, so tank blocks placed after this point are not in it.
         */
        private void startTankCracking() {
            // Find and cache all tank blocks
            this.tankBlocks = this.findTankBlocks(this.world);

            // Play cracking sound
            this.world.method_8396(null, this.tankPos, class_3417.field_28973, class_3419.field_15245, 1.5f, 0.6f);

            // Spawn cracking particles around tank
            for (class_2338 pos : this.tankBlocks) {
                this.world.method_14199(class_2398.field_11251,
                    pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                    3, 0.3, 0.3, 0.3, 0.02);
            }

            StrangerThingsMod.LOGGER.debug("Tank cracking started at {}", this.tankPos);
        }

        private void tickCracking() {
            if (this.tankBlocks == null || this.tankBlocks.isEmpty()) {
                return;
            }

            // Periodic sounds
            if (this.ticksElapsed % 20 == 0) {
                this.world.method_8396(null, this.tankPos, class_3417.field_15026, class_3419.field_15245,
                    0.8f, 0.7f + this.world.method_8409().method_43057() * 0.3f);
            }

            if (this.ticksElapsed % 5 == 0) {
                for (class_2338 pos : this.tankBlocks) {
                    if (this.world.method_8409().method_43057() < 0.3f) {
                        this.world.method_14199(class_2398.field_11251, pos.method_10263() + 0.5, pos.method_10264() + 0.5,
                            pos.method_10260() + 0.5, 2, 0.2, 0.2, 0.2, 0.01);

                        this.world.method_14199(class_2398.field_11205,
                            pos.method_10263() + 0.5 + (this.world.method_8409().method_43058() - 0.5),
                            pos.method_10264() + 0.5 + (this.world.method_8409().method_43058() - 0.5),
                            pos.method_10260() + 0.5 + (this.world.method_8409().method_43058() - 0.5),
                            1, 0.1, 0.1, 0.1, 0.02);
                    }
                }
            }

            if (this.ticksElapsed % 10 == 0) {
                this.world.method_14199(class_2398.field_17430, this.tankPos.method_10263() + 0.5,
                    this.tankPos.method_10264(), this.tankPos.method_10260() + 0.5, 5, 1.0, 0.1, 1.0, 0.01);
            }
        }

        private void breakTank() {
            // Ensure we have the block list
            if (this.tankBlocks == null) {
                this.tankBlocks = this.findTankBlocks(this.world);
            }

            // Break the tank in the current world
            this.breakTankInWorld(this.world, this.tankBlocks);

            // Also break it in the Upside Down dimension for consistency
            class_3218 udWorld = this.world.method_8503().method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
            // The Upside Down gets its own fresh search because its blocks may differ from this
            // world's. The identity check stops the same world being broken twice when the
            // sequence was started inside the Upside Down.
            if (udWorld != null && udWorld != this.world) {
                java.util.List<class_2338> udBlocks = this.findTankBlocks(udWorld);
                this.breakTankInWorld(udWorld, udBlocks);
            }

            StrangerThingsMod.LOGGER.debug("Tank broken at {}", this.tankPos);
        }

        /**
         * Opens a rift a few blocks away from the tank.
         */
        private void openRiftNearTank() {
            // Find a position to open the rift (not directly on the tank)
            class_2338 riftPos = findRiftPositionNearTank();

            // Open rift with emergence effects
            RiftSpawnManager.spawnRiftWithEmergence(
                this.world, riftPos, this.player);

            // Play rift sound effect
            this.world.method_8396(null, riftPos, net.minecraft.class_3417.field_14981,
                net.minecraft.class_3419.field_15251, 2.0F, 0.5F);

            StrangerThingsMod.LOGGER.debug("Rift opened at {} near tank at {}", riftPos, this.tankPos);
        }

        /**
         * Finds a position to open the rift - near but not directly on the tank.
         */
        private class_2338 findRiftPositionNearTank() {
            class_5819 random = this.world.method_8409();

            // Try to find a position 2-5 blocks away from the tank
            for (int attempt = 0; attempt < 10; attempt++) {
                double angle = random.method_43058() * Math.PI * 2.0;
                // Distance lies in [2, 5). The int casts below truncate toward zero, so each axis
                // offset is -4..4 and the real offset can be shorter. Example: angle 45 degrees at
                // distance 2.0 gives 1.41, which becomes an offset of (1, 1).
                double distance = 2.0 + random.method_43058() * 3.0; // 2-5 blocks away

                int x = this.tankPos.method_10263() + (int)(Math.cos(angle) * distance);
                int z = this.tankPos.method_10260() + (int)(Math.sin(angle) * distance);

                // Get surface position
                class_2338 surfacePos = this.world.method_8598(class_2902.class_2903.field_13203,
                    new class_2338(x, 0, z));

                // Check if position is valid (solid ground with air for rift)
                if (this.world.method_8320(surfacePos.method_10074()).method_26212(this.world, surfacePos.method_10074()) &&
                    !this.world.method_8320(surfacePos).method_26212(this.world, surfacePos) &&
                    !this.world.method_8320(surfacePos.method_10084()).method_26212(this.world, surfacePos.method_10084())) {
                    return surfacePos;
                }
            }

            // Fallback: offset from tank position
            return this.tankPos.method_10069(3, 0, 0);
        }

        /**
         * Finds all tank blocks around the position.
         * Searches 8 blocks beyond the span between the tank and the surface.
         */
        private java.util.List<class_2338> findTankBlocks(class_3218 targetWorld) {
            java.util.List<class_2338> blocks = new java.util.ArrayList<>();

            int surfaceY = targetWorld.method_8624(class_2902.class_2903.field_13203,
                this.tankPos.method_10263(), this.tankPos.method_10260());

            // The vertical range covers the tank, the surface column above it, and 8 blocks of
            // margin on each side. It is then clamped one block inside the world limits. Example:
            // tank y=40, surface 64 gives a range of 32..72, so 7*41*7 = 2009 positions are
            // checked.
            int minY = Math.min(this.tankPos.method_10264(), surfaceY) - 8;
            int maxY = Math.max(this.tankPos.method_10264(), surfaceY) + 8;
            minY = Math.max(minY, targetWorld.method_31607() + 1);
            maxY = Math.min(maxY, targetWorld.method_31600() - 1);

            // Search in a small radius around the tank position
            for (int x = -3; x <= 3; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = -3; z <= 3; z++) {
                        class_2338 checkPos = new class_2338(
                            this.tankPos.method_10263() + x,
                            y,
                            this.tankPos.method_10260() + z);

                        class_2680 state = targetWorld.method_8320(checkPos);
                        if (state.method_27852(class_2246.field_10458)) {
                            blocks.add(checkPos);
                        }
                    }
                }
            }

            return blocks;
        }

        private void breakTankInWorld(class_3218 targetWorld, java.util.List<class_2338> blocks) {
            if (blocks == null) return;

            // Load the chunks around the tank position
            int chunkX = this.tankPos.method_10263() >> 4;
            int chunkZ = this.tankPos.method_10260() >> 4;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    targetWorld.method_8497(chunkX + dx, chunkZ + dz);
                }
            }

            // Get block change tracker for multiplayer sync (only for main world)
            BlockChangeTracker tracker = null;
            // Changes are recorded in the tracker only when the world key equals
            // class_1937.field_25179. Other worlds are changed without tracking.
            if (targetWorld.method_27983() == class_1937.field_25179) {
                tracker = BlockChangeTracker.getServerState(targetWorld.method_8503());
            }

            // Break all tank blocks
            for (class_2338 pos : blocks) {
                class_2680 state = targetWorld.method_8320(pos);
                // The state is checked again because the list may have been built ticks earlier.
                // Positions that no longer hold the tank block are skipped.
                if (state.method_27852(class_2246.field_10458)) {
                    targetWorld.method_14199(class_2398.field_11236,
                        pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5,
                        1, 0.0, 0.0, 0.0, 0.0);

                    targetWorld.method_8501(pos, net.minecraft.class_2246.field_10124.method_9564());

                    // Mark block change for multiplayer sync
                    if (tracker != null) {
                        tracker.markBlockChanged(pos, net.minecraft.class_2246.field_10124.method_9564());
                    }
                }
            }

            // Drain water around the tank
            for (int x = -3; x <= 3; x++) {
                // The drain box is fixed relative to the tank (7x6x7 = 294 positions) and does not
                // follow the taller range used by the tank block search.
                for (int y = -2; y <= 3; y++) {
                    for (int z = -3; z <= 3; z++) {
                        class_2338 checkPos = this.tankPos.method_10069(x, y, z);
                        class_2680 state = targetWorld.method_8320(checkPos);
                        if (state.method_27852(net.minecraft.class_2246.field_10382)) {
                            targetWorld.method_8501(checkPos,
                                net.minecraft.class_2246.field_10124.method_9564());

                            // Mark block change for multiplayer sync
                            if (tracker != null) {
                                tracker.markBlockChanged(checkPos,
                                    net.minecraft.class_2246.field_10124.method_9564());
                            }
                        }
                    }
                }
            }

            // Shatter sound
            targetWorld.method_8396(null, this.tankPos, net.minecraft.class_3417.field_15152.comp_349(),
                net.minecraft.class_3419.field_15245, 1.5f, 0.8f);

            // Particle burst at the tank
            targetWorld.method_14199(class_2398.field_11221,
                this.tankPos.method_10263() + 0.5, this.tankPos.method_10264() + 1,
                this.tankPos.method_10260() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);

            targetWorld.method_14199(class_2398.field_11251,
                this.tankPos.method_10263() + 0.5, this.tankPos.method_10264() + 1,
                this.tankPos.method_10260() + 0.5, 30, 1.5, 1.0, 1.5, 0.1);
        }
    }

    /**
     * Registers the awakening sequence manager.
     */
    public static void register() {
        // Each call adds another listener. Registering more than once would advance every sequence
        // more than once per server tick.
        ServerTickEvents.END_SERVER_TICK.register(AwakeningSequenceManager::tick);
        StrangerThingsMod.LOGGER.info("Registered AwakeningSequenceManager");
    }

    /**
     * Triggers the awakening and starts the awakening sequence for a player.
     *
     * @param player The player who started the sequence
     * @param tankPos The location of the tank
     * @param world The server world
     */
    public static void startAwakeningSequence(class_3222 player, class_2338 tankPos, class_3218 world) {
        // Trigger the awakening
        org.lorderia.strangerthings.world.AwakeningManager manager =
            org.lorderia.strangerthings.world.AwakeningManager.getInstance(world.method_8503());
        // The awakening is triggered before the sequence is queued. Calling this twice for the
        // same tank queues two independent sequences, and nothing here removes duplicates.
        manager.triggerAwakening(world, tankPos);

        // Start the visual sequence
        activeSequences.add(new AwakeningSequence(player, tankPos, world));

        StrangerThingsMod.LOGGER.info("Started awakening sequence for {} at {}",
            player.method_5477().getString(), tankPos);
    }

    private static void tick(net.minecraft.server.MinecraftServer server) {
        if (activeSequences.isEmpty()) return;

        // The iterator is used so that finished sequences can be removed while the list is being
        // walked. One static list serves every world and player.
        Iterator<AwakeningSequence> iterator = activeSequences.iterator();
        while (iterator.hasNext()) {
            AwakeningSequence sequence = iterator.next();
            if (sequence.tick()) {
                iterator.remove();
            }
        }
    }
}
