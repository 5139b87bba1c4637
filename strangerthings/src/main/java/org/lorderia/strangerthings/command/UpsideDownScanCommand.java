package org.lorderia.strangerthings.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.lorderia.strangerthings.network.UpsideDownScanPayload;

/**
 * Command to trigger the upside down scan effect.
 * 
 * Usage:
 *   /upsidedownscan start [radius] [holdSeconds]  - Start scan at player location
 *   /upsidedownscan stop                          - Cancel active scan and revert transformed blocks
 * 
 * Examples:
 *   /upsidedownscan start        - Radius 25, 5s hold
 *   /upsidedownscan start 40     - Radius 40, 5s hold
 *   /upsidedownscan start 40 20  - Radius 40, 20s hold
 */
public class UpsideDownScanCommand {
    
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private static final Random random = new Random();
    
    // Effect timing (frames at 20fps)
    private static final int DEFAULT_SCAN_DURATION = 60;     // Time for scan front to travel through world
    private static final int DEFAULT_TRANSFORM_DURATION = 300; // How long transformation lasts (15 seconds)
    private static final int DEFAULT_HOLD_DURATION = 100;    // Hold at max distortion (5 seconds)
    
    // Block corruption timing - starts this many ms after effect starts
    private static final int CORRUPTION_DELAY_MS = 10000; // 10 seconds
    
    // Store original blocks for potential revert functionality
    private static final java.util.Map<net.minecraft.class_2338, net.minecraft.class_2680> originalBlocks = new java.util.HashMap<>();
    
    // Track newly added blocks (leaves, vines) for cleanup
    private static final java.util.List<net.minecraft.class_2338> addedBlocks = new java.util.ArrayList<>();
    
    // Block corruption scheduled by the last start, cancelled by stop
    private static ScheduledFuture<?> pendingCorruption;
    
    /**
     * Registers the upside-down scan command with Fabric's command system.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register(UpsideDownScanCommand::registerCommands);
    }
    
    private static void registerCommands(
        CommandDispatcher<class_2168> dispatcher,
        class_7157 registryAccess,
        class_2170.class_5364 environment
    ) {
        dispatcher.register(class_2170.method_9247("upsidedownscan")
            .requires(source -> source.method_9259(2)) // Requires permission level 2 (op)
            .then(class_2170.method_9247("start")
                .executes(context -> startScan(context.getSource(), 25, 5))
                .then(class_2170.method_9244("radius", IntegerArgumentType.integer(5, 50))
                    .executes(context -> {
                        int radius = IntegerArgumentType.getInteger(context, "radius");
                        return startScan(context.getSource(), radius, 5);
                    })
                    .then(class_2170.method_9244("holdSeconds", IntegerArgumentType.integer(1, 60))
                        .executes(context -> {
                            int radius = IntegerArgumentType.getInteger(context, "radius");
                            int holdSeconds = IntegerArgumentType.getInteger(context, "holdSeconds");
                            return startScan(context.getSource(), radius, holdSeconds);
                        })
                    )
                )
            )
            .then(class_2170.method_9247("stop")
                .executes(context -> stopScan(context.getSource()))
            )
        );
    }
    
    /**
     * Starts the upside-down scan effect at the player's current position.
     */
    private static int startScan(class_2168 source, int radius, int holdSeconds) {
        class_3222 player = source.method_44023();
        
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }
        
        // Get player position as ground zero
        net.minecraft.class_3218 world = source.method_9225();
        
        double centerX = player.method_23317();
        double centerY = player.method_23318();
        double centerZ = player.method_23321();
        
        // Send scan start packet to client
        UpsideDownScanPayload.sendStart(player, centerX, centerY, centerZ,
            radius, DEFAULT_SCAN_DURATION, DEFAULT_TRANSFORM_DURATION + holdSeconds * 20);
        
        // Schedule block corruption on the server thread after the delay
        net.minecraft.class_2338 center = player.method_24515();
        pendingCorruption = scheduler.schedule(() -> world.method_8503().execute(() -> transformBlocks(world, center, radius)),
            CORRUPTION_DELAY_MS, TimeUnit.MILLISECONDS);
        
        source.method_9226(() -> class_2561.method_43470("§c[Upside Down Scan]§f Initiating scan... radius: " + radius + ", effect duration: " + (28 + holdSeconds) + "s"), true);
        
        return 1;
    }
    
    /**
     * Stops any active scan effect.
     */
    private static int stopScan(class_2168 source) {
        class_3222 player = source.method_44023();
        
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command must be run by a player"));
            return 0;
        }
        
        if (pendingCorruption != null) {
            pendingCorruption.cancel(false);
        }
        
        // Revert any corrupted blocks if they exist
        if (!originalBlocks.isEmpty() || !addedBlocks.isEmpty()) {
            net.minecraft.class_3218 world = source.method_9225();
            revertBlocks(world);
            source.method_9226(() -> class_2561.method_43470("§a[Upside Down]§f Transformation reverted."), true);
        }
        
        // Send stop packet to client
        UpsideDownScanPayload.sendStop(player);
        
        source.method_9226(() -> class_2561.method_43470("§7[Upside Down Scan]§f Cancelled."), true);
        return 1;
    }
    
    /**
     * Transforms blocks within radius from the overworld to upside-down equivalents.
     * Searches outward from center, transforming:
     * - Grass Block -> Upside Down Grass Block (with chance to grow a leaf block ABOVE)
     * - Leaves -> Leaves (with chance to grow another leaf block BELOW)
     * - Wood/Logs -> Wood (with chance to grow a vine on a free side)
     * 
     * @param world The server world
     * @param center The center position
     * @param radius The search radius
     */
    private static void transformBlocks(net.minecraft.class_3218 world, net.minecraft.class_2338 center, int radius) {
        int radiusSq = radius * radius;
        
        // Collect positions for different block types
        java.util.List<net.minecraft.class_2338> grassPositions = new java.util.ArrayList<>();
        java.util.List<net.minecraft.class_2338> leafPositions = new java.util.ArrayList<>();
        java.util.List<net.minecraft.class_2338> logPositions = new java.util.ArrayList<>();
        
        // Scan outward from center (horizontal plane and vertical)
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Check if within sphere radius
                    if (x*x + y*y + z*z > radiusSq) continue;
                    
                    net.minecraft.class_2338 pos = center.method_10069(x, y, z);
                    net.minecraft.class_2680 state = world.method_8320(pos);
                    net.minecraft.class_2248 block = state.method_26204();
                    
                    if (block == net.minecraft.class_2246.field_10219) { // Grass Block
                        grassPositions.add(pos);
                    } else if (state.method_28498(net.minecraft.class_2397.field_11199) || isLeafBlock(block)) { // Leaves
                        leafPositions.add(pos);
                    } else if (isLogBlock(block)) { // Wood/Logs
                        logPositions.add(pos);
                    }
                }
            }
        }
        
        // Transform grass blocks
        for (net.minecraft.class_2338 pos : grassPositions) {
            originalBlocks.put(pos.method_10062(), world.method_8320(pos));
            world.method_8501(pos, org.lorderia.strangerthings.init.ModBlocks.UPSIDE_DOWN_GRASS.method_9564());
        }
        
        // Add leaves below some existing leaves
        for (net.minecraft.class_2338 leafPos : leafPositions) {
            // 15% chance to add a leaf block below
            if (random.nextFloat() < 0.15f) {
                net.minecraft.class_2338 below = leafPos.method_10074();
                net.minecraft.class_2680 belowState = world.method_8320(below);
                if (belowState.method_26215()) { // Air block below
                    addedBlocks.add(below.method_10062());
                    world.method_8501(below, net.minecraft.class_2246.field_10343.method_9564()); // Oak leaves
                }
            }
        }
        
        // Add vines on some logs
        for (net.minecraft.class_2338 logPos : logPositions) {
            // 25% chance to add a vine on the first free side
            if (random.nextFloat() < 0.25f) {
                tryPlaceVine(world, logPos);
            }
        }
        
        // Add leaves on top of some grass blocks
        for (net.minecraft.class_2338 grassPos : grassPositions) {
            // 5% chance to add a leaf block on top
            if (random.nextFloat() < 0.05f) {
                net.minecraft.class_2338 above = grassPos.method_10084();
                net.minecraft.class_2680 aboveState = world.method_8320(above);
                if (aboveState.method_26215()) { // Air block above
                    addedBlocks.add(above.method_10062());
                    world.method_8501(above, net.minecraft.class_2246.field_10343.method_9564()); // Oak leaves
                }
            }
        }
    }
    
    /**
     * Reverts all corrupted blocks back to their original state.
     */
    private static void revertBlocks(net.minecraft.class_3218 world) {
        // First remove added blocks
        for (net.minecraft.class_2338 pos : addedBlocks) {
            world.method_8501(pos, net.minecraft.class_2246.field_10124.method_9564()); // Air
        }
        addedBlocks.clear();
        
        // Then restore original blocks
        for (var entry : originalBlocks.entrySet()) {
            world.method_8501(entry.getKey(), entry.getValue());
        }
        originalBlocks.clear();
    }
    
    // ============================================================================
    // Block Type Helpers
    // ============================================================================
    
    /**
     * Checks if a block is a leaf block.
     */
    private static boolean isLeafBlock(net.minecraft.class_2248 block) {
        return block == net.minecraft.class_2246.field_10503  // Oak Leaves
            || block == net.minecraft.class_2246.field_10539  // Spruce Leaves
            || block == net.minecraft.class_2246.field_9988   // Birch Leaves
            || block == net.minecraft.class_2246.field_10335  // Jungle Leaves
            || block == net.minecraft.class_2246.field_10098  // Acacia Leaves
            || block == net.minecraft.class_2246.field_10035  // Dark Oak Leaves
            || block == net.minecraft.class_2246.field_37551  // Mangrove Leaves
            || block == net.minecraft.class_2246.field_42731  // Cherry Leaves
            || block == net.minecraft.class_2246.field_28673  // Azalea Leaves
            || block == net.minecraft.class_2246.field_28674; // Flowering Azalea Leaves
    }
    
    /**
     * Checks if a block is a wood log block.
     */
    private static boolean isLogBlock(net.minecraft.class_2248 block) {
        return block == net.minecraft.class_2246.field_10431   // Oak Log
            || block == net.minecraft.class_2246.field_10511   // Spruce Log
            || block == net.minecraft.class_2246.field_10037   // Birch Log
            || block == net.minecraft.class_2246.field_10306   // Jungle Log
            || block == net.minecraft.class_2246.field_10533   // Acacia Log
            || block == net.minecraft.class_2246.field_10010   // Dark Oak Log
            || block == net.minecraft.class_2246.field_37545   // Mangrove Log
            || block == net.minecraft.class_2246.field_42729;  // Cherry Log
    }
    
    /**
     * Tries to place a vine on the first free horizontal face of the log.
     */
    private static void tryPlaceVine(net.minecraft.class_3218 world, net.minecraft.class_2338 logPos) {
        // Try each horizontal direction in fixed order
        net.minecraft.class_2350[] horizontalDirs = {
            net.minecraft.class_2350.field_11043,  // North
            net.minecraft.class_2350.field_11035,  // South
            net.minecraft.class_2350.field_11034,  // East
            net.minecraft.class_2350.field_11039   // West
        };
        
        for (net.minecraft.class_2350 dir : horizontalDirs) {
            net.minecraft.class_2338 vinePos = logPos.method_10093(dir);
            net.minecraft.class_2680 vineState = world.method_8320(vinePos);
            
            if (vineState.method_26215()) { // Air block adjacent to log
                // Create vine facing the opposite direction (attached to the log)
                net.minecraft.class_2680 vineBlockState = net.minecraft.class_2246.field_10597.method_9564()
                    .method_11657(net.minecraft.class_2541.method_10828(dir.method_10153()), true);
                addedBlocks.add(vinePos.method_10062());
                world.method_8501(vinePos, vineBlockState);
                return;  // Only place one vine per log
            }
        }
    }
}
