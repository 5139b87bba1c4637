package org.lorderia.strangerthings.world.tunnel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.init.ModEntities;

/**
 * Manages procedural generation of the Upside Down's underground tunnel network.
 * Generates organic cave systems with winding paths, chambers, and branches.
 * IMPORTANT: This is NOT part of chunk generation - tunnels are carved at runtime
 * after a rift is placed.
 */
public class TunnelGrowthManager {
    
    // World-scoped instances mapped by server
    private static final Map<MinecraftServer, TunnelGrowthManager> INSTANCES = new WeakHashMap<>();
    
    // ==================== TUNNEL TUNING PARAMETERS ====================
    
    // Depth settings
    private static final int TUNNEL_START_DEPTH = 18;
    private static final int MIN_DEPTH_BELOW_SURFACE = 14;
    private static final int MAX_DEPTH_BELOW_SURFACE = 25;
    
    // Radius settings
    private static final float BASE_RADIUS = 2.5f;
    private static final float MIN_RADIUS = 2.0f;
    private static final float MAX_RADIUS = 3.5f;
    
    // Chamber settings
    private static final float CHAMBER_RADIUS = 4.0f;
    
    // Initial chamber
    private static final int INITIAL_CHAMBER_RADIUS = 4;
    
    private static final int STEP_SIZE = 2; // position step size (creates gaps for walls)
    
    // Tunnel count and size
    private static final int MAIN_TUNNEL_MIN_LENGTH = 70;
    private static final int MAIN_TUNNEL_MAX_LENGTH = 130;
    private static final int BRANCH_TUNNEL_MIN_LENGTH = 20;
    private static final int BRANCH_TUNNEL_MAX_LENGTH = 50;
    private static final int MIN_TUNNELS_PER_RIFT = 3;
    private static final int MAX_TUNNELS_PER_RIFT = 4;
    
    // Branch probability
    private static final float BRANCH_CHANCE = 0.15f;
    private static final int BRANCH_CHECK_INTERVAL = 14;
    private static final int MIN_DISTANCE_BEFORE_BRANCH = 18;
    
    // Chamber settings
    private static final float CHAMBER_CHANCE = 0.06f;
    
    // Path style
    private static final float MAX_TURN_PER_STEP = 0.16f;
    
    // Connection settings
    private static final double CONNECTION_SEEK_RANGE = 160.0;
    private static final double CONNECTION_PULL_STRENGTH = 0.18;
    
    // Collision settings - grid size for path collision detection
    private static final int COLLISION_GRID_SIZE = 8;
    private static final int MIN_TRAVEL_BEFORE_COLLISION_CHECK = 24;
    
    // Organic detail settings
    private static final float HANGING_ROOT_CHANCE = 0.15f;
    private static final float COBWEB_CEILING_CHANCE = 0.05f;
    private static final float COBWEB_WALL_CHANCE = 0.03f;
    
    // ==================== END TUNING PARAMETERS ====================
    
    private static final String TUNNEL_PATROL_TAG = "strangerthings:tunnel_patrol";
    
    private static int getDemodogSpawnInterval() {
        return StrangerThingsConfig.getTunnelDemodogSpawnIntervalTicks();
    }
    private static int getMaxTunnelDemodogs() {
        return StrangerThingsConfig.getTunnelMaxDemodogs();
    }
    private static int getCarveIntervalTicks() {
        return StrangerThingsConfig.getTunnelCarveIntervalTicks();
    }
    private static int getNodesPerTick() {
        return StrangerThingsConfig.getTunnelNodesPerTick();
    }
    
    // Track processed positions to avoid duplicates
    private final Set<class_2338> processedRifts = ConcurrentHashMap.newKeySet();
    
    // Queue for tunnel carving - FIFO for proper wave expansion
    private final Queue<CarvingTask> carvingQueue = new LinkedList<>();
    
    // Tick counter for throttling
    private int tickCounter = 0;
    private int demodogSpawnCounter = 0;
    
    // Collision sets per rift chamber
    private final Map<class_2338, Set<Long>> perRiftCarvedPositions = new HashMap<>();
    
    // Developer mode toggles
    private boolean carvingPaused = false;
    private boolean showSkeleton = false;
    
    // Reference to the server world for skeleton visualization
    private class_3218 lastWorld = null;
    
    /**
     * Represents a single tunnel node with position and radius.
     */
    public static class PathNode {
        public final class_2338 pos;
        public final float radius;
        public final float noiseSeed;
        
        public PathNode(class_2338 pos, float radius, float noiseSeed) {
            this.pos = pos;
            this.radius = radius;
            this.noiseSeed = noiseSeed;
        }
    }
    
    /**
     * Represents a complete tunnel path with nodes and optional branches.
     */
    public static class TunnelPath {
        public final List<PathNode> nodes = new ArrayList<>();
        public final List<TunnelPath> branches = new ArrayList<>();
        public final class_2338 origin;
        
        public TunnelPath(class_2338 origin) {
            this.origin = origin;
        }
        
        public void addNode(PathNode node) {
            nodes.add(node);
        }
        
        public void addBranch(TunnelPath branch) {
            branches.add(branch);
        }
        
        public class_2338 getLastPos() {
            return nodes.isEmpty() ? origin : nodes.get(nodes.size() - 1).pos;
        }
        
        public int getLength() {
            return nodes.size();
        }
    }
    
    /**
     * Waypoint for organic tunnel carving.
     */
    private static class CarvingTask {
        final class_2338 from;
        final class_2338 to;
        final float radiusFrom;
        final float radiusTo;
        final float noiseSeedFrom;
        final float noiseSeedTo;
        final boolean isLast; // When true, this is the final segment of its path
        
        CarvingTask(class_2338 from, class_2338 to, float radiusFrom, float radiusTo, float noiseSeedFrom, float noiseSeedTo, boolean isLast) {
            this.from = from;
            this.to = to;
            this.radiusFrom = radiusFrom;
            this.radiusTo = radiusTo;
            this.noiseSeedFrom = noiseSeedFrom;
            this.noiseSeedTo = noiseSeedTo;
            this.isLast = isLast;
        }
    }
    
    /**
     * Gets or creates the tunnel growth manager for a server.
     */
    public static TunnelGrowthManager getServerState(MinecraftServer server) {
        // There is one manager per server object. The WeakHashMap lets an entry go once that
        // server is no longer referenced elsewhere.
        return INSTANCES.computeIfAbsent(server, s -> {
            StrangerThingsMod.LOGGER.info("[Tunnels] Creating tunnel growth manager for server");
            return new TunnelGrowthManager();
        });
    }
    
    /**
     * Called when a rift is placed. Schedules organic tunnel generation from this location.
     */
    public void onRiftPlaced(class_3218 world, class_2338 riftPos) {
        if (!StrangerThingsConfig.isTunnelGenerationEnabled()) {
            return;
        }
        // Don't process the same rift twice
        if (processedRifts.contains(riftPos)) {
            return;
        }
        
        // Rifts are deduplicated by exact position, so the same spot never schedules a second
        // network while this manager lives.
        processedRifts.add(riftPos);
        StrangerThingsMod.LOGGER.info("[Tunnels] Generating tunnel network for rift at {}", riftPos);
        
        // Calculate chamber center below rift (like an upside-down cave)
        int surfaceY = world.method_8624(class_2902.class_2903.field_13202, riftPos.method_10263(), riftPos.method_10260());
        // The chamber goes to whichever is deeper: 18 below the rift or 14 below the surface at
        // that column. For example, a rift at y=70 on a surface at 72 gives min(52, 58) = 52.
        int startY = Math.min(riftPos.method_10264() - TUNNEL_START_DEPTH, surfaceY - MIN_DEPTH_BELOW_SURFACE);
        // The chamber always stays at least 10 above the world's bottom, even when that lifts it
        // above the depth rule.
        startY = Math.max(startY, world.method_31607() + 10);
        
        class_2338 chamberCenter = new class_2338(riftPos.method_10263(), startY, riftPos.method_10260());
        
        // Initialize per-rift collision set - every new tunnel pass gets fresh collision detection
        Set<Long> riftCollisionSet = ConcurrentHashMap.newKeySet();
        // put replaces any earlier set stored under the same chamber center.
        perRiftCarvedPositions.put(chamberCenter, riftCollisionSet);
        
        // Register the rift for cross-rift collision detection and connection protection
        TunnelNetwork.registerRiftPosition(world, chamberCenter);
        
        // Generate complex organic tunnel network
        List<TunnelPath> mainPaths = generateOrganicSkeleton(world, chamberCenter, riftCollisionSet);
        
        // Carve initial chamber
        carveInitialChamber(world, chamberCenter);
        
        // Queue all organic paths
        int totalNodes = 0;
        // The chamber above is carved at once. Tunnel segments only enter the queue and are carved
        // over later ticks by tick().
        for (TunnelPath path : mainPaths) {
            totalNodes += queuePathForCarving(path);
        }
        
        StrangerThingsMod.LOGGER.info("[Tunnels] Generated {} tunnels with {} total nodes queued", 
                mainPaths.size(), totalNodes);
    }
    
    /**
     * Main tick method - processes carving queue and handles demodog spawning.
     */
    public void tick(class_3218 world) {
        lastWorld = world; // Store for skeleton visualization
        tickCounter++;
        
        // Process carving queue at configured rate (unless paused)
        if (!carvingPaused && !carvingQueue.isEmpty() && tickCounter % getCarveIntervalTicks() == 0) {
            // Work runs only on ticks that are multiples of the configured interval, at up to
            // getNodesPerTick() tasks each time.
            for (int i = 0; i < getNodesPerTick() && !carvingQueue.isEmpty(); i++) {
                CarvingTask task = carvingQueue.poll();
                if (task != null) {
                    carveOrganicSegment(world, task);
                    
                    // Mark tunnel area after carving is complete for this segment
                    // Calculate radius for marking
                    int avgRadius = (int)Math.ceil((task.radiusFrom + task.radiusTo) / 2f);
                    // Marking uses the ceiling of the mean radius. For example, radii 2.5 and 4.0
                    // give ceil(3.25) = 4.
                    TunnelNetwork.markTunnelArea(world, task.from, task.to, avgRadius);
                }
            }
        }
        
        // Periodic Demodog spawning
        demodogSpawnCounter++;
        // This counter advances even while carving is paused, so spawning keeps its own cadence.
        if (demodogSpawnCounter >= getDemodogSpawnInterval()) {
            demodogSpawnCounter = 0;
            tickDemodogSpawning(world);
        }
    }
    
    /**
     * Generates organic tunnel skeleton with multiple winding paths.
     */
    private List<TunnelPath> generateOrganicSkeleton(class_3218 world, class_2338 chamberCenter, Set<Long> collisionSet) {
        List<TunnelPath> paths = new ArrayList<>();
        // The world's shared random is used, so the same rift position does not reproduce the same
        // network.
        class_5819 random = world.method_8409();
        
        // Calculate how many main tunnels to create
        int mainTunnelCount = MIN_TUNNELS_PER_RIFT + random.method_43048(MAX_TUNNELS_PER_RIFT - MIN_TUNNELS_PER_RIFT + 1);
        
        // Base angle for first tunnel (random, but others spread around)
        double baseAngle = random.method_43058() * Math.PI * 2;
        // Tunnels are spread evenly around the circle, then each is jittered by up to ±25°. With 4
        // tunnels the base gap is 90°, so neighbours start at least 40° apart; with 3 tunnels, at
        // least 70°.
        double angleSpread = (Math.PI * 2) / mainTunnelCount;
        
        // Register center in collision set
        markPositionInSet(collisionSet, chamberCenter);
        
        for (int i = 0; i < mainTunnelCount; i++) {
            // Calculate roughly even angles with some randomness
            double startAngle = baseAngle + (angleSpread * i);
            startAngle += (random.method_43058() - 0.5) * Math.toRadians(50); // ±25° variation
            
            int tunnelLength = MAIN_TUNNEL_MIN_LENGTH + random.method_43048(MAIN_TUNNEL_MAX_LENGTH - MAIN_TUNNEL_MIN_LENGTH);
            
            TunnelPath path = new TunnelPath(chamberCenter);
            float noiseSeed = random.method_43057() * 10000;
            
            // Generate organic path with branches
            generateOrganicPath(world, path, chamberCenter, startAngle, tunnelLength, 
                    noiseSeed, random, true, collisionSet);
            paths.add(path);
            
            StrangerThingsMod.LOGGER.debug("[Tunnels] Path at {}\u00b0 - {} nodes, {} branches", 
                    String.format("%.1f", Math.toDegrees(startAngle)), path.getLength(), path.branches.size());
        }
        
        return paths;
    }
    
    /**
     * Generates a single organic path with dynamic winding, noise-based radius, and branches.
     */
    private void generateOrganicPath(class_3218 world, TunnelPath path, class_2338 start,
            double initialAngle, int maxLength, float noiseSeed, class_5819 random, boolean canBranch, Set<Long> collisionSet) {
        
        // The walk steps from start in XZ and adds one node per step. It ends at maxLength, at
        // bedrock it cannot step over, or on entering another path's collision cell. Branches are
        // generated completely before the walk continues, so their cells are marked first and the
        // parent can later stop on them.
        double currentAngle = initialAngle;
        class_2338 current = start;
        int distanceTraveled = 0;
        int lastBranchCheck = 0;
        // This holds the cells this path claimed while they were still unmarked. With 8-block
        // cells and 2-block steps, consecutive nodes usually share a cell, so a path must not
        // collide with its own trail. Cells already marked by another path are never added here,
        // so re-entering them still stops the walk.
        Set<Long> ownCells = new HashSet<>();
        
        // Get other rift positions for connection seeking
        List<class_2338> otherRifts = TunnelNetwork.getOtherRiftPositions(world, start);
        
        while (distanceTraveled < maxLength) {
            // Dynamic angle shifting using continuous Perlin-like noise
            float noiseT = distanceTraveled;
            // smoothNoise stays within [-1, 1] because its amplitudes sum to 1.0. One node
            // therefore turns by at most 0.16 rad, about 9°.
            double angleShift = smoothNoise(noiseT, noiseSeed) * MAX_TURN_PER_STEP;
            // currentAngle is never normalized; only its sine and cosine are used.
            currentAngle += angleShift;
            
            // Connection seeking - pull towards nearby rifts
            if (!otherRifts.isEmpty()) {
                class_2338 nearest = findNearestPos(current, otherRifts);
                if (nearest != null) {
                    double distToRift = Math.sqrt(current.method_10262(nearest));
                    // The pull acts only between 8 and 160 blocks from the nearest other rift and
                    // fades linearly with distance: 0.18 near the rift, 0.09 at 80 blocks, zero at
                    // 160.
                    if (distToRift < CONNECTION_SEEK_RANGE && distToRift > 8) {
                        // Calculate angle to target
                        double angleToRift = Math.atan2(
                            nearest.method_10260() - current.method_10260(),
                            nearest.method_10263() - current.method_10263()
                        );
                        // Blend toward rift direction
                        double pullStrength = CONNECTION_PULL_STRENGTH * (1.0 - (distToRift / CONNECTION_SEEK_RANGE));
                        currentAngle = lerpAngle(currentAngle, angleToRift, pullStrength);
                    }
                }
            }
            
            // Calculate next position
            int nextX = current.method_10263() + (int) Math.round(Math.cos(currentAngle) * STEP_SIZE);
            // Each axis is rounded separately, so an axis step is -2 to 2. At 45° both axes round
            // to 1, giving a shorter (1,1) step.
            int nextZ = current.method_10260() + (int) Math.round(Math.sin(currentAngle) * STEP_SIZE);
            
            // Smooth vertical movement
            int surfaceY = world.method_8624(class_2902.class_2903.field_13202, nextX, nextZ);
            // The target depth is re-rolled for every node; smoothness comes only from the
            // one-block limit below.
            int targetDepth = MIN_DEPTH_BELOW_SURFACE + random.method_43048(MAX_DEPTH_BELOW_SURFACE - MIN_DEPTH_BELOW_SURFACE);
            int targetY = surfaceY - targetDepth;
            targetY = Math.max(targetY, world.method_31607() + 10);
            // The min is applied last, so if the bottom clamp and the surface clamp conflict,
            // staying 14 below the surface wins.
            targetY = Math.min(targetY, surfaceY - MIN_DEPTH_BELOW_SURFACE);

            // Move at most one block toward the target depth
            int currentY = current.method_10264();
            // The Y change per node is always -1, 0 or +1. For example, current 40 and target 33
            // give 39.
            int nextY = currentY + (int) Math.signum(targetY - currentY) * Math.min(1, Math.abs(targetY - currentY));
            
            class_2338 nextPos = new class_2338(nextX, nextY, nextZ);
            
            // Step up over bedrock, stop if still blocked
            if (world.method_8320(nextPos).method_27852(class_2246.field_9987)) {
                // Only one step up is tried; two stacked bedrock blocks end the path.
                nextPos = nextPos.method_10084();
                if (world.method_8320(nextPos).method_27852(class_2246.field_9987)) {
                    break;
                }
            }
            
            // Collision check against previous paths - prevent tunnels from overlapping
            if (distanceTraveled > MIN_TRAVEL_BEFORE_COLLISION_CHECK) {
                // This check starts once distanceTraveled exceeds 24, i.e. from the 14th node. The
                // first 13 nodes may cross the chamber-center cell and the cells of sibling
                // tunnels leaving it.
                if (!ownCells.contains(encodePos(nextPos)) && isInCollisionSet(collisionSet, nextPos)) {
                    break; // Hit another tunnel, stop this path
                }
            }
            
            // Generate noise-based radius for organic variation
            float radiusVariation = (float)(Math.sin(noiseT * 0.06 + noiseSeed * 0.3) * 0.35 +
                                           Math.sin(noiseT * 0.15 + noiseSeed * 1.2) * 0.15);
            // The variation lies within ±0.5, so the radius spans 1.75 to 3.25 before the clamp
            // raises the low end to 2.0.
            float nodeRadius = BASE_RADIUS + (radiusVariation * 1.5f);
            nodeRadius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, nodeRadius));
            
            // Occasionally create chambers
            if (random.method_43057() < CHAMBER_CHANCE) {
                // A chamber node bypasses the clamp and sets the radius to 4.0.
                nodeRadius = CHAMBER_RADIUS;
            }
            
            // Add node to path
            float nodeNoiseSeed = noiseSeed + distanceTraveled * 0.02f;
            path.addNode(new PathNode(nextPos, nodeRadius, nodeNoiseSeed));
            // Ownership is decided before marking: a cell counts as this path's only if no path
            // had marked it yet.
            if (!isInCollisionSet(collisionSet, nextPos)) {
                ownCells.add(encodePos(nextPos));
            }
            markPositionInSet(collisionSet, nextPos);
            
            // Length grows by 2 per node whatever the actual step, so a main length of 70 yields
            // at most 35 nodes.
            distanceTraveled += 2;
            
            // Check for branching
            if (canBranch && distanceTraveled >= MIN_DISTANCE_BEFORE_BRANCH && 
                    distanceTraveled - lastBranchCheck >= BRANCH_CHECK_INTERVAL) {
                // The first branch check comes at 18, then every 14 after that (32, 46, ...), with
                // one roll per check.
                lastBranchCheck = distanceTraveled;
                
                if (random.method_43057() < BRANCH_CHANCE) {
                    // Create a branch at ±30° to ±70° from current direction
                    double branchAngleOffset = Math.toRadians(30 + random.method_43058() * 40);
                    if (random.method_43056()) branchAngleOffset = -branchAngleOffset;
                    
                    double branchAngle = currentAngle + branchAngleOffset;
                    int branchLength = BRANCH_TUNNEL_MIN_LENGTH + 
                            random.method_43048(BRANCH_TUNNEL_MAX_LENGTH - BRANCH_TUNNEL_MIN_LENGTH);
                    float branchNoiseSeed = random.method_43057() * 10000;
                    
                    TunnelPath branch = new TunnelPath(nextPos);
                    // canBranch is false here, so branches never branch themselves. A branch
                    // starts at the new node, and its own collision check is also deferred 24
                    // blocks, so it can leave the parent's cells.
                    generateOrganicPath(world, branch, nextPos, branchAngle, branchLength,
                            branchNoiseSeed, random, false, collisionSet);
                    
                    // A dropped short branch still leaves its cells marked in the shared collision
                    // set, so those cells can still stop later paths.
                    if (branch.getLength() > 5) { // Only add branches with meaningful length
                        path.addBranch(branch);
                    }
                }
            }
            
            current = nextPos;
        }
    }
    
    /**
     * Encodes a position's collision grid cell into a Long for efficient Set operations.
     */
    private static long encodePos(class_2338 pos) {
        // Positions are bucketed into 8-block cells with floorDiv, so negative coordinates round
        // down: x = -1 gives cell -1, and x = 0 to 7 give cell 0. The three cell coordinates are
        // masked and packed into one long.
        int qx = Math.floorDiv(pos.method_10263(), COLLISION_GRID_SIZE);
        int qy = Math.floorDiv(pos.method_10264(), COLLISION_GRID_SIZE);
        int qz = Math.floorDiv(pos.method_10260(), COLLISION_GRID_SIZE);
        return (((long)qx & 0x1FFFFF) << 42) | (((long)qy & 0xFFFFF) << 21) | ((long)qz & 0x1FFFFF);
    }
    
    /**
     * Marks a position in the collision positions Set.
     */
    private void markPositionInSet(Set<Long> set, class_2338 pos) {
        set.add(encodePos(pos));
    }
    
    /**
     * Checks if a position is in the collision positions Set.
     */
    private boolean isInCollisionSet(Set<Long> set, class_2338 pos) {
        return set.contains(encodePos(pos));
    }
    
    /**
     * Queues a tunnel path for carving.
     */
    private int queuePathForCarving(TunnelPath path) {
        // Each node becomes one segment from the previous node. The first segment starts at the
        // path origin with BASE_RADIUS and noise seed 0. Branches are queued only after all of the
        // path's own nodes. Because the queue is FIFO, a branch is carved after every node of its
        // parent.
        int count = 0;
        class_2338 prevPos = path.origin;
        float prevRadius = BASE_RADIUS;
        float prevSeed = 0;
        
        for (int i = 0; i < path.nodes.size(); i++) {
            PathNode node = path.nodes.get(i);
            // isLast marks the final segment of each path, branches included.
            boolean isLast = (i == path.nodes.size() - 1);
            
            carvingQueue.add(new CarvingTask(prevPos, node.pos, prevRadius, node.radius, 
                    prevSeed, node.noiseSeed, isLast));

            // lastWorld is set only by tick(), so nothing is drawn for rifts placed before the
            // first tick.
            if (showSkeleton && lastWorld != null) {
                drawSkeletonLine(lastWorld, prevPos, node.pos);
            }
            
            prevPos = node.pos;
            prevRadius = node.radius;
            prevSeed = node.noiseSeed;
            count++;
        }
        
        // Queue branches
        for (TunnelPath branch : path.branches) {
            count += queuePathForCarving(branch);
        }
        
        return count;
    }
    
    /**
     * Carves out a segment of the tunnel using organic radius interpolation.
     */
    private void carveOrganicSegment(class_3218 world, CarvingTask task) {
        // Cross-sections are stamped at ceil(distance)+1 points with both ends included, so
        // adjacent segments both carve their shared node. A 2-block segment gets 3 stamps;
        // identical endpoints still get 2.
        double distance = Math.sqrt(task.from.method_10262(task.to));
        int steps = Math.max((int) Math.ceil(distance), 1);
        
        for (int step = 0; step <= steps; step++) {
            double t = (double) step / steps;
            
            // Linear interpolation
            int x = (int) Math.round(task.from.method_10263() + (task.to.method_10263() - task.from.method_10263()) * t);
            int y = (int) Math.round(task.from.method_10264() + (task.to.method_10264() - task.from.method_10264()) * t);
            int z = (int) Math.round(task.from.method_10260() + (task.to.method_10260() - task.from.method_10260()) * t);
            
            // Interpolate radius for smooth transitions
            float radius = (float)(task.radiusFrom + (task.radiusTo - task.radiusFrom) * t);
            // The noise seed is interpolated along with the radius, so the wall shape changes
            // smoothly along the segment.
            float noiseSeed = (float)(task.noiseSeedFrom + (task.noiseSeedTo - task.noiseSeedFrom) * t);
            
            class_2338 center = new class_2338(x, y, z);
            carveOrganicCrossSection(world, center, radius, noiseSeed);
        }
    }
    
    /**
     * Carves an organic cross-section with noise-based irregularity.
     */
    private void carveOrganicCrossSection(class_3218 world, class_2338 center, float baseRadius, float noiseSeed) {
        // Scaling dy by 0.55 stretches the section vertically; a block 4 above center counts as
        // 2.2. The dy range is widened to match. For example, radius 2.5 gives maxR 5 and dy from
        // -6 to 7.
        int maxR = (int) Math.ceil(baseRadius) + 2;
        
        for (int dx = -maxR; dx <= maxR; dx++) {
            for (int dy = -maxR - 1; dy <= maxR + 2; dy++) {
                for (int dz = -maxR; dz <= maxR; dz++) {
                    float scaledDy = dy * 0.55f;
                    float baseDist = (float) Math.sqrt(dx * dx + scaledDy * scaledDy + dz * dz);
                    
                    // Skip if way outside base radius
                    if (baseDist > baseRadius + 1.0f) continue;
                    
                    // Calculate noise-based radius at this angle for organic irregularity
                    float angle = (float) Math.atan2(dz, dx);
                    // The two sines bound organicNoise to ±0.12.
                    float organicNoise = (float)(Math.sin(angle * 2.0 + noiseSeed * 0.1) * 0.08 +
                                                Math.sin(angle * 3.0 - noiseSeed * 0.07) * 0.04);
                    
                    // Floor bias: widen the lower half of the section
                    float floorBias = (dy < 0) ? 0.1f : 0.0f;
                    
                    // The effective radius reaches at most 1.22 × baseRadius below center and 1.12
                    // × baseRadius above it.
                    float effectiveRadius = baseRadius * (1.0f + organicNoise + floorBias);
                    
                    if (baseDist <= effectiveRadius) {
                        class_2338 pos = center.method_10069(dx, dy, dz);
                        class_2680 currentState = world.method_8320(pos);
                        
                        // Don't carve bedrock or already carved areas
                        if (!currentState.method_27852(class_2246.field_9987) && !currentState.method_26215()) {
                            // Air is skipped, so repeated stamps from overlapping segments do not
                            // rewrite it.
                            world.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                        }
                    }
                }
            }
        }

        // Walls are applied after carving so the air-adjacency test sees this section's new space.
        // Decoration runs last so roots and webs hang from finished walls.
        applyOrganicWalls(world, center, baseRadius, noiseSeed);
        decorateSection(world, center, baseRadius, noiseSeed);
    }
    
    /**
     * Converts boundary blocks to Upside Down terrain blocks.
     */
    private void applyOrganicWalls(class_3218 world, class_2338 center, float baseRadius, float noiseSeed) {
        // Any block in the cube that touches air on one of its six sides is converted, except
        // bedrock. Blocks already turned to upside-down dirt or grass are skipped, so later
        // overlapping sections do not reroll them.
        int wallRadius = (int) Math.ceil(baseRadius) + 2;
        
        for (int dx = -wallRadius; dx <= wallRadius; dx++) {
            for (int dy = -wallRadius; dy <= wallRadius; dy++) {
                for (int dz = -wallRadius; dz <= wallRadius; dz++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);
                    
                    if (state.method_26215() || state.method_27852(class_2246.field_9987)
                            || state.method_27852(ModBlocks.UPSIDE_DOWN_DIRT)
                            || state.method_27852(ModBlocks.UPSIDE_DOWN_GRASS)) {
                        continue;
                    }
                    
                    boolean adjacentToAir = false;
                    boolean hasAirAbove = false;
                    
                    for (class_2350 dir : class_2350.values()) {
                        class_2338 adjPos = pos.method_10093(dir);
                        class_2680 adjState = world.method_8320(adjPos);
                        if (adjState.method_26215()) {
                            adjacentToAir = true;
                            if (dir == class_2350.field_11036) {
                                hasAirAbove = true;
                            }
                        }
                    }
                    
                    if (adjacentToAir) {
                        float angle = (float) Math.atan2(dz, dx);
                        float patchNoise = (float) Math.sin(angle * 4.0 + noiseSeed +
                                dx * 0.5 + dz * 0.3);
                        
                        class_2680 newState;
                        
                        // Grass goes only where the block has air directly above and the patch
                        // noise exceeds -0.3. Walls and ceilings always become dirt.
                        if (hasAirAbove && patchNoise > -0.3f) {
                            newState = ModBlocks.UPSIDE_DOWN_GRASS.method_9564();
                        } else {
                            newState = ModBlocks.UPSIDE_DOWN_DIRT.method_9564();
                        }
                        
                        world.method_8652(pos, newState, 2);
                    }
                }
            }
        }
    }
    
    /**
     * Decorates the carved tunnel section with hanging roots and cobwebs.
     */
    private void decorateSection(class_3218 world, class_2338 center, float baseRadius, float noiseSeed) {
        // The world random is used, so every overlapping section rolls again for the blocks it
        // covers.
        class_5819 random = world.method_8409();
        int scanRadius = (int) Math.ceil(baseRadius) + 1;
        
        for (int dx = -scanRadius; dx <= scanRadius; dx++) {
            for (int dz = -scanRadius; dz <= scanRadius; dz++) {
                // Scan downward for ceiling
                for (int dy = scanRadius + 2; dy >= -1; dy--) {
                    // Each column scans down from scanRadius+2 above center to 1 below. It stops
                    // at the first non-air, non-bedrock block with air beneath, whether or not
                    // anything gets placed there.
                    class_2338 checkPos = center.method_10069(dx, dy, dz);
                    class_2338 belowPos = checkPos.method_10074();
                    
                    class_2680 checkState = world.method_8320(checkPos);
                    class_2680 belowState = world.method_8320(belowPos);
                    
                    // Found ceiling: terrain above air
                    if (!checkState.method_26215() && !checkState.method_27852(class_2246.field_9987) && belowState.method_26215()) {
                        // Place hanging roots or cobwebs on ceiling
                        if (random.method_43057() < HANGING_ROOT_CHANCE) {
                            // Place hanging root column (1-3 blocks)
                            int rootLength = 1 + random.method_43048(3);
                            // Roots grow downward until the rolled length or the first non-air
                            // block.
                            for (int r = 0; r < rootLength; r++) {
                                class_2338 rootPos = belowPos.method_10087(r);
                                class_2680 rootCheck = world.method_8320(rootPos);
                                if (rootCheck.method_26215()) {
                                    world.method_8652(rootPos, class_2246.field_28686.method_9564(), 2);
                                } else {
                                    break;
                                }
                            }
                        } else if (random.method_43057() < COBWEB_CEILING_CHANCE && world.method_8320(belowPos).method_26215()) {
                            // The web roll happens only when the root roll fails, so a ceiling
                            // gets a web about 0.85 × 0.05 ≈ 4% of the time.
                            world.method_8652(belowPos, class_2246.field_10343.method_9564(), 2);
                        }
                        break;
                    }
                }
                
                // Randomly place cobwebs on walls
                if (random.method_43057() < COBWEB_WALL_CHANCE) {
                    // Find a wall position
                    int dy = random.method_43048(scanRadius * 2 + 1) - scanRadius;
                    class_2338 wallCheck = center.method_10069(dx, dy, dz);
                    if (world.method_8320(wallCheck).method_26215()) {
                        // Check if adjacent to a wall
                        boolean nextToWall = false;
                        // Only horizontal neighbours count as a wall. Bedrock and existing webs
                        // are excluded, so webs do not attach to other webs.
                        for (class_2350 dir : new class_2350[]{class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039}) {
                            class_2680 adjState = world.method_8320(wallCheck.method_10093(dir));
                            if (!adjState.method_26215() && !adjState.method_27852(class_2246.field_9987) && !adjState.method_27852(class_2246.field_10343)) {
                                nextToWall = true;
                                break;
                            }
                        }
                        if (nextToWall) {
                            world.method_8652(wallCheck, class_2246.field_10343.method_9564(), 2);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Carves the initial chamber under the rift with organic shape.
     */
    private void carveInitialChamber(class_3218 world, class_2338 center) {
        // The noise is seeded from center.hashCode(), so the chamber shape depends only on
        // position. A squared radius of 16 × (1 + noise), with noise within ±0.3, gives about 3.3
        // to 4.6 blocks horizontally. Vertical reach is capped by the ±4 dy loop.
        for (int dx = -INITIAL_CHAMBER_RADIUS; dx <= INITIAL_CHAMBER_RADIUS; dx++) {
            for (int dy = -INITIAL_CHAMBER_RADIUS; dy <= INITIAL_CHAMBER_RADIUS; dy++) {
                for (int dz = -INITIAL_CHAMBER_RADIUS; dz <= INITIAL_CHAMBER_RADIUS; dz++) {
                    // Add noise for organic chamber shape
                    float angle = (float) Math.atan2(dz, dx);
                    float noise = (float)(Math.sin(angle * 3.0 + center.hashCode() * 0.01) * 0.2 +
                                        Math.sin(angle * 5.0 + center.hashCode() * 0.02) * 0.1);
                    
                    double distSq = dx * dx + (dy * dy * 0.55) + dz * dz;
                    double effectiveRadiusSq = (INITIAL_CHAMBER_RADIUS * INITIAL_CHAMBER_RADIUS) * (1.0 + noise);
                    
                    if (distSq <= effectiveRadiusSq) {
                        class_2338 pos = center.method_10069(dx, dy, dz);
                        class_2680 state = world.method_8320(pos);
                        // Unlike tunnel sections, this writes over everything except bedrock, air
                        // included.
                        if (!state.method_27852(class_2246.field_9987)) {
                            world.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                        }
                    }
                }
            }
        }

        applyOrganicWalls(world, center, INITIAL_CHAMBER_RADIUS, center.hashCode() * 0.1f);
        decorateSection(world, center, INITIAL_CHAMBER_RADIUS, center.hashCode() * 0.1f);

        // With from equal to to, only the chamber area around its center is marked.
        TunnelNetwork.markTunnelArea(world, center, center, INITIAL_CHAMBER_RADIUS);
    }
    
    /**
     * Spawns patrol Demodogs in carved tunnel areas.
     */
    private void tickDemodogSpawning(class_3218 world) {
        if (!StrangerThingsConfig.isTunnelGenerationEnabled()) {
            return;
        }
        if (!StrangerThingsConfig.isTunnelDemodogSpawnEnabled()) {
            return;
        }
        
        if (!TunnelNetwork.hasTunnelZones(world)) {
            return;
        }
        
        class_5819 random = world.method_8409();
        
        // The box spans ±30,000,000 horizontally and the full height, so the cap counts every
        // tagged demodog in the world, not per rift.
        long existingTunnelDogs = world.method_18023(ModEntities.DEMODOG,
            new class_238(-30000000, world.method_31607(), -30000000, 30000000, world.method_31600(), 30000000),
            e -> e.method_5752().contains(TUNNEL_PATROL_TAG)).size();
        
        if (existingTunnelDogs >= getMaxTunnelDemodogs()) {
            return;
        }
        
        class_2338 spawnPos = TunnelNetwork.findRandomTunnelAirBlock(world, random);
        if (spawnPos == null) {
            return;
        }
        
        // If the spot is not air or the block below fails the method_26212 check, this interval
        // spawns nothing.
        if (world.method_8320(spawnPos).method_26215() && 
            world.method_8320(spawnPos.method_10074()).method_26212(world, spawnPos.method_10074())) {
            
            DemoDogEntity demodog = ModEntities.DEMODOG.method_5883(world);
            if (demodog == null) return;
            
            demodog.method_5808(
                spawnPos.method_10263() + 0.5,
                spawnPos.method_10264(),
                spawnPos.method_10260() + 0.5,
                random.method_43057() * 360.0f,
                0.0f
            );
            
            demodog.method_5971();
            // The count above filters on this tag; an untagged spawn would never count toward the
            // cap.
            demodog.method_5780(TUNNEL_PATROL_TAG);
            
            world.method_8649(demodog);
            
            StrangerThingsMod.LOGGER.info("[Tunnels] Spawned tunnel patrol demodog at {}", spawnPos);
        }
    }
    
    /**
     * Smooth noise function using sum of sines for organic wandering.
     */
    private double smoothNoise(float t, float seed) {
        // Combine multiple sine waves at different frequencies for Perlin-like noise
        return Math.sin(t * 0.05 + seed) * 0.45 +
               Math.sin(t * 0.13 + seed * 2.7) * 0.30 +
               Math.sin(t * 0.29 + seed * 0.4) * 0.15 +
               Math.sin(t * 0.53 + seed * 1.8) * 0.10;
    }
    
    /**
     * Linearly interpolates between two angles, handling wraparound.
     */
    private double lerpAngle(double from, double to, double t) {
        // Normalize difference to [-PI, PI]
        double diff = to - from;
        while (diff > Math.PI) diff -= Math.PI * 2;
        while (diff < -Math.PI) diff += Math.PI * 2;
        // The difference is wrapped into [-π, π] so the blend turns the short way. For example,
        // from 3.0 to -3.0 the diff is about +0.283 rather than -6.0.
        return from + diff * t;
    }
    
    /**
     * Finds the nearest position from a list.
     */
    private class_2338 findNearestPos(class_2338 from, List<class_2338> positions) {
        // Returns null for an empty list. Ordering by method_10262 is enough here, since its
        // square root is used as the distance elsewhere.
        class_2338 nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (class_2338 pos : positions) {
            double dist = from.method_10262(pos);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = pos;
            }
        }
        return nearest;
    }
    
    public int getRiftCount() {
        return processedRifts.size();
    }
    
    public int getPendingCarvingCount() {
        return carvingQueue.size();
    }
    
    /**
     * Sets carving pause state.
     */
    public void setCarvingPaused(boolean paused) {
        this.carvingPaused = paused;
        StrangerThingsMod.LOGGER.info("[Tunnels] Carving {}", paused ? "PAUSED" : "RESUMED");
    }
    
    /**
     * Returns whether carving is currently paused.
     */
    public boolean isCarvingPaused() {
        return carvingPaused;
    }
    
    /**
     * Sets skeleton visualization mode.
     */
    public void setShowSkeleton(boolean show) {
        this.showSkeleton = show;
        StrangerThingsMod.LOGGER.info("[Tunnels] Skeleton visualization {}", show ? "ON" : "OFF");
    }
    
    /**
     * Returns whether skeleton visualization is enabled.
     */
    public boolean isShowSkeleton() {
        return showSkeleton;
    }
    
    /**
     * Draws a skeleton line between two points when skeleton mode is enabled.
     */
    private void drawSkeletonLine(class_3218 world, class_2338 from, class_2338 to) {
        // Besides placing the line, this clears each line block's six neighbours to air, except
        // bedrock and other line blocks, so the line cuts a channel through terrain.
        if (!showSkeleton) return;
        
        double distance = Math.sqrt(from.method_10262(to));
        int steps = Math.max((int) Math.ceil(distance), 1);
        
        for (int step = 0; step <= steps; step++) {
            double t = (double) step / steps;
            
            int x = (int) Math.round(from.method_10263() + (to.method_10263() - from.method_10263()) * t);
            int y = (int) Math.round(from.method_10264() + (to.method_10264() - from.method_10264()) * t);
            int z = (int) Math.round(from.method_10260() + (to.method_10260() - from.method_10260()) * t);
            
            class_2338 pos = new class_2338(x, y, z);
            
            // Place white concrete for visibility
            if (!world.method_8320(pos).method_27852(class_2246.field_10171)) {
                world.method_8652(pos, class_2246.field_10171.method_9564(), 2);
            }
            
            // Clear surrounding blocks so the line stays visible
            for (class_2350 dir : class_2350.values()) {
                class_2338 adjacent = pos.method_10093(dir);
                class_2680 adjState = world.method_8320(adjacent);
                if (!adjState.method_26215() && !adjState.method_27852(class_2246.field_10171) && !adjState.method_27852(class_2246.field_9987)) {
                    world.method_8652(adjacent, class_2246.field_10124.method_9564(), 2);
                }
            }
        }
    }
}
