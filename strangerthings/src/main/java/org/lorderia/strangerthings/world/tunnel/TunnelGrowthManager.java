/*
 * Turns each newly placed rift into an underground tunnel network, then keeps growing and
 * populating it over later ticks. onRiftPlaced picks a chamber centre below the surface and plans
 * two or three winding main paths, with side branches, as lists of nodes. It carves the chamber at
 * once and pushes every path segment onto a shared FIFO queue, which tick drains a few segments at
 * a time; stored tunnel tips may extend only once that queue is empty. Planning checks per-rift
 * collision sets of 4-block grid cells and samples the world, so paths keep clear of the surface
 * margin, field_9987 blocks and protected or player-placed blocks. Carving turns the interior to
 * air, lines the shell with upside-down dirt and grass, and scatters cobwebs, while a separate
 * timer spawns tagged demodogs at points TunnelNetwork reports.
 */
package org.lorderia.strangerthings.world.tunnel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.entity.DemoDogEntity;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.OverworldPlayerPlacedBlockState;

/**
 * Organic tunnel network generator
 */
public class TunnelGrowthManager {

    /**
     * Holds one manager per server object, and the weak keys let an entry go once nothing else
     * holds its server. All instance state below is therefore per server, shared by every world
     * that tick is called with.
     */
    private static final Map<MinecraftServer, TunnelGrowthManager> INSTANCES = new WeakHashMap<>();

    //config
    /** minimum blocks kept between the tunnel and the surface */
    private static final int SURFACE_SAFETY_MARGIN = 12;

    /**
     * Shallowest depth a planned target may reach: onRiftPlaced and computeTunnelStepY both clamp
     * targetY to at most surfaceY minus this, so at surfaceY 70 no target lies above y 50.
     */
    private static final int MIN_DEPTH_BELOW_SURFACE = 20;

    /** how deep can tunnels go */
    private static final int MAX_DEPTH_BELOW_SURFACE = 40;

    /**
     * Depth of the chamber centre below the surfaceY reading at the rift column, before clamping;
     * surfaceY 64 puts the chamber at y 36.
     */
    private static final int TARGET_DEPTH = 28;

    /**
     * Node radii start here, get sine noise scaled by 1.3 and are clamped to
     * MIN_RADIUS..MAX_RADIUS. This value is also the starting radius of the first carving segment
     * of every path.
     */
    private static final float BASE_RADIUS = 2.9F;
    private static final float MIN_RADIUS = 2.4F;
    private static final float MAX_RADIUS = 3.7F;
    private static final float CHAMBER_RADIUS = 4.8F;
    /**
     * Integer radius of the cross-section carved around the chamber centre, also passed to
     * TunnelNetwork.markTunnelArea for it.
     */
    private static final int INITIAL_CHAMBER_RADIUS = 5;
    /**
     * Shell thickness added to the interior radius: blocks inside this outer ellipsoid but outside
     * the inner one become wall, and the shell support ratio is measured over the same band.
     */
    private static final float WALL_THICKNESS = 1.25F;

    /** how big each step is */
    private static final int STEP_SIZE = 2; // resolution

    /** how long can the tunnel be */
    private static final int MAIN_TUNNEL_MIN_LENGTH = 70;
    /**
     * Main paths get 70 plus nextInt(50) blocks of budget, so 70 to 119, which is 35 to 60 nodes
     * at two blocks per node, or fewer if findNextStep runs out of options.
     */
    private static final int MAIN_TUNNEL_MAX_LENGTH = 120;

    /**
     * Branch budgets are 12 plus nextInt(20), so 12 to 31 blocks or 6 to 16 nodes; a branch is
     * kept only when it ends with more than five nodes.
     */
    private static final int BRANCH_TUNNEL_MIN_LENGTH = 12;
    private static final int BRANCH_TUNNEL_MAX_LENGTH = 32;

    /** how many main tunnels spawn from a rift */
    private static final int MIN_TUNNELS_PER_RIFT = 2;

    /**
     * Tunnel count is MIN plus nextInt(MAX - MIN + 1), giving 2 or 3 paths spaced evenly around
     * the chamber before jitter.
     */
    private static final int MAX_TUNNELS_PER_RIFT = 3;

    /** chance of tunnel split */
    private static final float BRANCH_CHANCE = 0.08F;

    /**
     * Branch rolls happen only past MIN_DISTANCE_BEFORE_BRANCH and at least this far apart. With
     * these values that means at distances 24, 42, 60 and so on, each roll succeeding with
     * BRANCH_CHANCE.
     */
    private static final int BRANCH_CHECK_INTERVAL = 18; // blocks

    private static final int MIN_DISTANCE_BEFORE_BRANCH = 24; // blocks

    /**
     * Per-node chance that the noisy radius is swapped for CHAMBER_RADIUS, giving a local bulge in
     * the tube.
     */
    private static final float CHAMBER_CHANCE = 0.04F;
    /**
     * Scale on smoothNoise per step. The noise lies within ±1, so wandering turns the heading by
     * at most 0.10 radians per step, before the rift pull and the turn search.
     */
    private static final float MAX_TURN_PER_STEP = 0.10F;

    /**
     * Another rift pulls a path only when it is closer than this and farther than 8 blocks, and
     * the pull fades linearly to zero at this range.
     */
    private static final double CONNECTION_SEEK_RANGE = 160.0;

    /** how aggressively tunnels pull towards other rifts */
    private static final double CONNECTION_PULL_STRENGTH = 0.14;
    /**
     * Side of a collision cell. encodePos divides coordinates by it, so one mark covers a 4x4x4
     * block cell, and two consecutive two-block steps often fall in the same cell.
     */
    private static final int COLLISION_GRID_SIZE = 4;
    /**
     * Collision tests are skipped until a path has travelled more than this many blocks. This lets
     * paths leave the marked chamber cell, and the node cell a branch starts from.
     */
    private static final int MIN_TRAVEL_BEFORE_COLLISION_CHECK = 10;
    /**
     * Turn offsets in degrees that findNextStep tries in order, alternating sides with growing
     * size, so the straightest acceptable step wins and the widest swerve is 82 degrees.
     */
    private static final int[] PATH_TURN_SEARCH_DEGREES = {
        0, 14, -14, 28, -28, 42, -42, 60, -60, 82, -82
    };
    /** minimum share of the shell that must be natural terrain or tunnel blocks */
    private static final float MIN_SHELL_SUPPORT_RATIO = 0.6F;

    /**
     * Per-column chance of a cobweb under the first ceiling found in decorateSection.
     */
    private static final float COBWEB_CEILING_CHANCE = 0.005F;
    /**
     * Per-column chance of one wall cobweb attempt in decorateSection.
     */
    private static final float COBWEB_WALL_CHANCE = 0.002F;

    // growth

    /** how often can tunnels grow from leftover growthpoints */
    private static final int GROWTH_CHECK_INTERVAL = 400;

    /** how many growthpoints can advance per check */
    private static final int MAX_GROWTH_PER_TICK = 1;

    /** how likely a growthpoint spawns a new branch */
    private static final float GROWTH_BRANCH_CHANCE = 0.10F;

    /**
     * Extensions get 8 plus nextInt(10) blocks, so 8 to 17, which yields 4 to 9 nodes; tickGrowth
     * accepts only results with more than three.
     */
    private static final int GROWTH_EXTENSION_MIN = 8;
    private static final int GROWTH_EXTENSION_MAX = 18;

    /** max number of growth extensions per rift */
    private static final int MAX_GROWTH_EXTENSIONS_PER_RIFT = 10;

    //dogs

    /** ticks between checks for spawning a dog */
    private static int getDemodogSpawnInterval() {
        // Read through the config on every call rather than cached in a field.
        return StrangerThingsConfig.getTunnelDemodogSpawnIntervalTicks();
    }

    private static int getMaxTunnelDemodogs() {
        return StrangerThingsConfig.getTunnelMaxDemodogs();
    }
    /**
     * Added to each demodog spawned here; the count in tickDemodogSpawning filters on it, so only
     * these dogs count toward the cap.
     */
    private static final String TUNNEL_PATROL_TAG = "strangerthings:tunnel_patrol";

    /**
     * carving is spread over ticks to make it easier on pc
     */
    private static int getCarveIntervalTicks() {
        // tick carves only on ticks where tickCounter is a multiple of this value.
        return StrangerThingsConfig.getTunnelCarveIntervalTicks();
    }

    private static int getNodesPerTick() {
        // Upper bound on segments polled from the queue on each carving tick.
        return StrangerThingsConfig.getTunnelNodesPerTick();
    }

    // rifts already handled
    private final Set<class_2338> processedRifts = ConcurrentHashMap.newKeySet();

    // temporary carving queue
    private final Queue<CarvingTask> carvingQueue = new LinkedList<>();
    /**
     * Incremented on every tick call; used only in the carve interval modulo.
     */
    private int tickCounter = 0;

    /**
     * Counts ticks toward the next demodog spawn attempt, reset to zero when one runs.
     */
    private int demodogSpawnCounter = 0;

    /**
     * Counts ticks toward the next growth check; it is reset only when a check actually runs.
     */
    private int growthTickCounter = 0;

    /** per-rift collision sets */
    private final Map<class_2338, Set<Long>> perRiftCarvedPositions = new HashMap<>();
    /** tips left for possible tunnel growth after main generation finishes */
    private final List<GrowthPoint> growthPoints = Collections.synchronizedList(new ArrayList<>());

    /**
     * Accepted extensions per chamber centre, compared with MAX_GROWTH_EXTENSIONS_PER_RIFT. It is
     * keyed by chamber centre, like perRiftCarvedPositions and GrowthPoint.riftOrigin, not by the
     * rift position stored in processedRifts.
     */
    private final Map<class_2338, Integer> growthCountPerRift = new HashMap<>();

    // debug stuff
    private boolean carvingPaused = false;
    /**
     * When set, queuePathForCarving draws each newly queued segment at once with drawSkeletonLine
     * into lastWorld.
     */
    private boolean showSkeleton = false;
    /**
     * World from the latest tick call. queuePathForCarving needs it for skeleton lines, so no
     * lines are drawn until tick has run once.
     */
    private class_3218 lastWorld = null;

        /** each node of the path */
    public static class PathNode {
        /**
         * Immutable node holding the centre position, the carving radius at that point and the
         * noise seed that carving interpolates toward.
         */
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
     * path of a tunnel system
     */
    public static class TunnelPath {
        /**
         * Nodes in travel order. The origin is not a node, so getLastPos falls back to it only for
         * an empty path.
         */
        public final List<PathNode> nodes = new ArrayList<>();
        /**
         * Each branch starts at one of this path's node positions. Only main paths gain branches,
         * since branches and growth extensions are planned with canBranch false.
         */
        public final List<TunnelPath> branches = new ArrayList<>();
        public final class_2338 origin;

        public TunnelPath(class_2338 origin) {
            this.origin = origin;
        }

        public void addNode(PathNode node) {
            this.nodes.add(node);
        }

        public void addBranch(TunnelPath branch) {
            this.branches.add(branch);
        }

        public class_2338 getLastPos() {
            return nodes.isEmpty() ? origin : nodes.get(nodes.size() - 1).pos;
        }

        public int getLength() {
            return nodes.size();
        }
    }

    /**
     * carving task - one segment
     */
    private static class CarvingTask {
        /**
         * from and to are consecutive path points; carveOrganicSegment interpolates radius and
         * noise seed linearly between the from and to values.
         */
        final class_2338 from;
        final class_2338 to;
        final float radiusFrom;
        final float radiusTo;
        final float noiseSeedFrom;
        final float noiseSeedTo;
        final boolean isLast;

        CarvingTask(class_2338 from, class_2338 to, float radiusFrom, float radiusTo,
                    float noiseSeedFrom, float noiseSeedTo, boolean isLast) {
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
     * endpoitn of the tunnel
     */
    private static class GrowthPoint {
        /**
         * angle is a heading in radians from atan2 of z and x deltas. collisionSet is the rift's
         * shared set held by reference, so extensions keep avoiding cells planned earlier for the
         * same rift.
         */
        final class_2338 position;
        final double angle;
        final float radius;
        final float noiseSeed;
        final class_2338 riftOrigin;
        final Set<Long> collisionSet;

        GrowthPoint(class_2338 position, double angle, float radius,
                    float noiseSeed, class_2338 riftOrigin, Set<Long> collisionSet) {
            this.position = position;
            this.angle = angle;
            this.radius = radius;
            this.noiseSeed = noiseSeed;
            this.riftOrigin = riftOrigin;
            this.collisionSet = collisionSet;
        }
    }

    // getter / setter
    public static TunnelGrowthManager getServerState(MinecraftServer server) {
        // Creates the manager lazily on first access for a given server.
        return INSTANCES.computeIfAbsent(server, s -> {
            StrangerThingsMod.LOGGER.info("[Tunnels] Creating tunnel growth manager for server");
            return new TunnelGrowthManager();
        });
    }

    /**
     * called when a rift is placed
     */
    public void onRiftPlaced(class_3218 world, class_2338 riftPos) {
        // Returns before recording the rift, so a later call for the same position can still
        // generate once the config allows it.
        if (!StrangerThingsConfig.isTunnelGenerationEnabled()) {
            return;
        }
        // processedRifts is keyed by the rift position itself, so repeated calls for one position
        // generate only once.
        if (this.processedRifts.contains(riftPos)) {
            return;
        }
        this.processedRifts.add(riftPos);

        StrangerThingsMod.LOGGER.info("[Tunnels] Generating tunnel network for rift at {}", riftPos);

        // surface height at the rift
        int surfaceY = world.method_8624(class_2902.class_2903.field_13195, riftPos.method_10263(), riftPos.method_10260());
        int startY = surfaceY - TARGET_DEPTH;

        // a limit
        int minSafeY = world.method_31607() + 10;
        // The world-bottom margin is applied first and the surface clamp second.
        startY = Math.max(startY, minSafeY);

        int maxSafeY = surfaceY - MIN_DEPTH_BELOW_SURFACE;
        // When terrain is so low that the two bounds conflict, the chamber stays 20 below the
        // surface even if that is within 10 of method_31607.
        startY = Math.min(startY, maxSafeY);

        // The chamber centre shares x and z with the rift. This position, not riftPos, keys the
        // collision set and the growth counter and becomes the riftOrigin of every growth point.
        class_2338 chamberCenter = new class_2338(riftPos.method_10263(), startY, riftPos.method_10260());

        // collision set for this
        Set<Long> riftCollisionSet = ConcurrentHashMap.newKeySet();
        // The map keeps the set reachable by chamber centre; skeleton planning and every
        // GrowthPoint hold this same set by reference.
        this.perRiftCarvedPositions.put(chamberCenter, riftCollisionSet);

        // register with tunnel network
        TunnelNetwork.registerRiftPosition(world, chamberCenter);

        // generates the skeleton with the branches
        List<TunnelPath> mainPaths = generateOrganicSkeleton(world, chamberCenter, riftCollisionSet);

        // Planning has already sampled the terrain around the centre. The chamber is carved right
        // away, while tunnel segments wait in the queue for tick.
        carveInitialChamber(world, chamberCenter);

        int totalNodes = 0;
        for (TunnelPath path : mainPaths) {
            // Queues the path and, recursively, its branches; the returned count covers both.
            int nodeCount = queuePathForCarving(path);
            totalNodes += nodeCount;

            // Every main path tip and every branch tip becomes a growth candidate, so three paths
            // with two branches start five growth points.
            storeGrowthPoint(path, chamberCenter, riftCollisionSet);

            // store branch growth points for every branch
            for (TunnelPath branch : path.branches) {
                storeGrowthPoint(branch, chamberCenter, riftCollisionSet);
            }
        }

        // Starts this chamber's extension count at zero.
        this.growthCountPerRift.put(chamberCenter, 0);
        StrangerThingsMod.LOGGER.info("[Tunnels] Generated {} tunnels with {} total nodes, {} growth points",
                mainPaths.size(), totalNodes, this.growthPoints.size());
    }

    /**
     * stores the tip of a tunnel as growth point eventually for expansion
     */
    private void storeGrowthPoint(TunnelPath path, class_2338 riftOrigin, Set<Long> collisionSet) {
        // An empty path has no tip to grow from.
        if (path.nodes.isEmpty()) return;
        PathNode lastNode = path.nodes.get(path.nodes.size() - 1);
        // A one-node path keeps heading 0, which points along +x because headings are atan2(dz,
        // dx).
        double exitAngle = 0;
        if (path.nodes.size() >= 2) {
            PathNode prev = path.nodes.get(path.nodes.size() - 2);
            // Heading of the last step: a previous node at x 0, z 0 and a last node at x 2, z 2
            // give atan2(2, 2) = pi/4.
            exitAngle = Math.atan2(lastNode.pos.method_10260() - prev.pos.method_10260(),
                    lastNode.pos.method_10263() - prev.pos.method_10263());
        }
        this.growthPoints.add(new GrowthPoint(
            lastNode.pos, exitAngle, lastNode.radius, lastNode.noiseSeed, riftOrigin, collisionSet));
    }

    /**
     * called each world tick
     */
    public void tick(class_3218 world) {
        // Remembered for skeleton drawing in queuePathForCarving.
        this.lastWorld = world;
        this.tickCounter++;

        // Carving runs only when not paused, with work queued, on ticks that are multiples of the
        // interval. With interval 5 and 3 nodes per tick, up to 3 segments are carved on ticks 5,
        // 10, 15 and so on.
        if (!this.carvingPaused && !this.carvingQueue.isEmpty() && this.tickCounter % getCarveIntervalTicks() == 0) {
            for (int i = 0; i < getNodesPerTick() && !this.carvingQueue.isEmpty(); i++) {
                CarvingTask task = this.carvingQueue.poll();
                if (task != null) {
                    carveOrganicSegment(world, task);
                    // Marks the segment after carving with the rounded-up mean radius: 2.9 and 3.2
                    // give ceil(3.05) = 4.
                    int markRadius = (int) Math.ceil((task.radiusFrom + task.radiusTo) / 2.0f);
                    TunnelNetwork.markTunnelArea(world, task.from, task.to, markRadius);
                }
            }
        }

        // growth
        this.growthTickCounter++;
        // growthTickCounter keeps counting while segments are pending. Once 400 ticks have passed,
        // growth runs on the first tick after the queue empties, so extensions are planned only
        // when no segments are waiting.
        if (this.growthTickCounter >= GROWTH_CHECK_INTERVAL && this.carvingQueue.isEmpty()) {
            this.growthTickCounter = 0;
            tickGrowth(world);
        }

        this.demodogSpawnCounter++;
        // Spawn checks use their own counter, independent of carving and growth.
        if (this.demodogSpawnCounter >= getDemodogSpawnInterval()) {
            this.demodogSpawnCounter = 0;
            tickDemodogSpawning(world);
        }
    }

    /** grow branches and creates new */
    private void tickGrowth(class_3218 world) {
        if (!StrangerThingsConfig.isTunnelGenerationEnabled()) {
            return;
        }
        if (this.growthPoints.isEmpty()) {
            return;
        }

        // Lengths and rolls use the world's random, which also seeds a java.util.Random to shuffle
        // a copy of the list, so the removals below do not disturb the iteration.
        class_5819 random = world.method_8409();
        int extensions = 0;

        List<GrowthPoint> candidates = new ArrayList<>(this.growthPoints);
        Collections.shuffle(candidates, new Random(random.method_43055()));

        for (GrowthPoint gp : candidates) {
            // Caps successful extensions per check. Tips dropped for the rift limit or as dead
            // ends before one succeeds do not count toward it.
            if (extensions >= MAX_GROWTH_PER_TICK) {
                break;
            }

            int currentGrowth = this.growthCountPerRift.getOrDefault(gp.riftOrigin, 0);
            // Tips of a rift that has used all its extensions are dropped as the loop meets them.
            if (currentGrowth >= MAX_GROWTH_EXTENSIONS_PER_RIFT) {
                this.growthPoints.remove(gp);
                continue;
            }

            // nextInt(10) gives 0..9, so extensions are 8 to 17 blocks long.
            int extensionLength = GROWTH_EXTENSION_MIN + random.method_43048(
                GROWTH_EXTENSION_MAX - GROWTH_EXTENSION_MIN);

            float newNoiseSeed = random.method_43057() * 10000.0f;
            TunnelPath extensionPath = new TunnelPath(gp.position);

            // Extensions follow the stored heading, cannot branch and share the rift's collision
            // set; a tip whose first steps are all blocked yields too few nodes.
            generateOrganicPath(world, extensionPath, gp.position, gp.angle,
                extensionLength, newNoiseSeed, random, false, gp.collisionSet);

            // More than three nodes are needed. Shorter results count as dead ends and their tip
            // is removed, so a blocked tip is not retried.
            if (extensionPath.getLength() > 3) {
                int nodes = queuePathForCarving(extensionPath);
                extensions++;

                // The per-rift count grows only for accepted extensions.
                this.growthCountPerRift.put(gp.riftOrigin, currentGrowth + 1);

                // The old tip is replaced by the extension's own tip, so one tunnel can keep
                // extending on later checks until the rift limit is reached.
                this.growthPoints.remove(gp);
                storeGrowthPoint(extensionPath, gp.riftOrigin, gp.collisionSet);

                // With 10% chance, an extension longer than five nodes also yields an extra tip at
                // a random node, turned 45 to 90 degrees to either side of the old tip's heading
                // gp.angle.
                if (random.method_43057() < GROWTH_BRANCH_CHANCE && extensionPath.getLength() > 5) {
                    // nextInt(size) can pick any node, including the last, whose position is also
                    // the tip stored just above.
                    int branchIdx = random.method_43048(extensionPath.nodes.size());
                    PathNode branchPoint = extensionPath.nodes.get(branchIdx);
                    double branchAngle = gp.angle +
                        Math.toRadians(45 + random.method_43058() * 45) * (random.method_43056() ? 1 : -1);
                    this.growthPoints.add(new GrowthPoint(branchPoint.pos, branchAngle,
                        branchPoint.radius, random.method_43057() * 10000.0f,
                        gp.riftOrigin, gp.collisionSet));
                }

                StrangerThingsMod.LOGGER.info("[Tunnels] Growth: extended tunnel by {} nodes from {}",
                    nodes, gp.position);
            } else {
                // dead end, remove.
                this.growthPoints.remove(gp);
            }
        }
    }

    /**
     * generates the structure of tunnel system and the branches
     */
    private List<TunnelPath> generateOrganicSkeleton(class_3218 world, class_2338 chamberCenter, Set<Long> collisionSet) {
        List<TunnelPath> paths = new ArrayList<>();
        class_5819 random = world.method_8409();

        // 2 + nextInt(2) picks 2 or 3 tunnels.
        int tunnelCount = MIN_TUNNELS_PER_RIFT + random.method_43048(
            MAX_TUNNELS_PER_RIFT - MIN_TUNNELS_PER_RIFT + 1);

        // With 3 tunnels and a random start of 0.4 rad, headings begin at 0.4, 2.49 and 4.59 rad,
        // and each then gets up to ±25 degrees of jitter.
        double baseAngleSpacing = (2.0 * Math.PI) / tunnelCount;
        double startAngle = random.method_43058() * Math.PI * 2;

        // mark the chamber so explorations dont bomb it
        markPositionInSet(collisionSet, chamberCenter);

        for (int i = 0; i < tunnelCount; i++) {
            double angle = startAngle + baseAngleSpacing * i;
            angle += (random.method_43058() - 0.5) * Math.toRadians(50);

            int length = MAIN_TUNNEL_MIN_LENGTH + random.method_43048(
                MAIN_TUNNEL_MAX_LENGTH - MAIN_TUNNEL_MIN_LENGTH);

            TunnelPath path = new TunnelPath(chamberCenter);
            float noiseSeed = random.method_43057() * 10000.0f;

            // Main paths may branch, and all share the rift's collision set, so once past the
            // first ten blocks later paths steer around cells claimed by earlier ones.
            generateOrganicPath(world, path, chamberCenter, angle, length,
                noiseSeed, random, true, collisionSet);

            paths.add(path);

            StrangerThingsMod.LOGGER.debug("[Tunnels] Path at {:.1f}deg — {} nodes, {} branches",
                Math.toDegrees(angle), path.getLength(), path.branches.size());
        }
        return paths;
    }

    /**
     * generates a path of a tunnel
     */
    private void generateOrganicPath(class_3218 world, TunnelPath path, class_2338 start,
                                     double initialAngle, int maxLength, float noiseSeed,
                                     class_5819 random, boolean canBranch, Set<Long> collisionSet) {
        // Walks in two-block horizontal steps until the budget is spent or findNextStep finds no
        // acceptable step. Each step nudges the heading with smooth noise and a pull toward the
        // nearest other rift and picks a radius; findNextStep then chooses the actual position.
        // Branches recurse with the same collision set, so their cells are marked before the
        // parent moves on.
        double currentAngle = initialAngle;
        class_2338 current = start;
        int distanceTraveled = 0;
        int lastBranchCheck = 0;
        // Cells this path was first to mark. findNextStep lets the path re-enter them, which
        // matters because a two-block step often stays in the same 4-block cell.
        Set<Long> ownCells = new HashSet<>();

        // Fetched once per path, so rifts registered while this path is planned do not affect it.
        List<class_2338> otherRifts = TunnelNetwork.getOtherRiftPositions(world, start);

        while (distanceTraveled < maxLength) {
            float t = (float) distanceTraveled;

            //wander left and right
            double wanderNoise = smoothNoise(t, noiseSeed);
            // t is distance travelled, so the wander depends on how far the path has come and on
            // its seed, not on the random source.
            currentAngle += wanderNoise * MAX_TURN_PER_STEP;

            //pull to nearest other rift
            if (!otherRifts.isEmpty()) {
                class_2338 nearest = findNearestPos(current, otherRifts);
                if (nearest != null) {
                    double dist = Math.sqrt(current.method_10262(nearest));
                    // At 80 blocks the pull is 0.14 × (1 − 80/160) = 0.07, moving the heading 7%
                    // of the way toward that rift; within 8 blocks there is no pull.
                    if (dist < CONNECTION_SEEK_RANGE && dist > 8.0) {
                        double angleToRift = Math.atan2(nearest.method_10260() - current.method_10260(),
                                                        nearest.method_10263() - current.method_10263());
                        double pull = CONNECTION_PULL_STRENGTH * (1.0 - dist / CONNECTION_SEEK_RANGE);
                        currentAngle = lerpAngle(currentAngle, angleToRift, pull);
                    }
                }
            }

            //horizontal step
            int nextX = current.method_10263() + (int) Math.round(Math.cos(currentAngle) * STEP_SIZE);
            int nextZ = current.method_10260() + (int) Math.round(Math.sin(currentAngle) * STEP_SIZE);

            //Y tracked down to surface
            int surfaceY = world.method_8624(class_2902.class_2903.field_13195, nextX, nextZ);
            float depthNoise = (float) smoothNoise(t * 0.2f, noiseSeed * 0.5f);
            int targetDepth = MIN_DEPTH_BELOW_SURFACE + (int) ((depthNoise + 0.5f) * (MAX_DEPTH_BELOW_SURFACE - MIN_DEPTH_BELOW_SURFACE));
            int targetY = surfaceY - targetDepth;

            int minSafeY = world.method_31607() + 10;
            targetY = Math.max(targetY, minSafeY);

            int maxSafeY = surfaceY - MIN_DEPTH_BELOW_SURFACE;
            targetY = Math.min(targetY, maxSafeY);

            // smooth y movement for less jagged
            int currentY = current.method_10264();
            int nextY;
            if (currentY == targetY) {
                nextY = currentY;
            } else {
                nextY = currentY + (int) Math.signum(targetY - currentY);
            }

            // hard surface limit because no breaking the ground
            nextY = Math.min(nextY, surfaceY - SURFACE_SAFETY_MARGIN);
            nextY = Math.max(nextY, world.method_31607() + 5);

            class_2338 nextPos = new class_2338(nextX, nextY, nextZ);

            // bedrock check, step up once or stay in place
            if (world.method_8320(nextPos).method_27852(class_2246.field_9987)) {
                nextPos = nextPos.method_10084();
                if (world.method_8320(nextPos).method_27852(class_2246.field_9987)) {
                    nextPos = current;
                }
            }

            // path overlap check
            if (distanceTraveled > MIN_TRAVEL_BEFORE_COLLISION_CHECK && isInCollisionSet(collisionSet, nextPos)) {
                nextPos = current;
            }

            float radiusNoise = (float) (
                Math.sin(t * 0.06 + noiseSeed * 0.3) * 0.35 +
                Math.sin(t * 0.15 + noiseSeed * 1.2) * 0.15
            );
            // radiusNoise stays within ±0.5, so nodeRadius runs from 2.25 to 3.55 before the clamp
            // raises anything under 2.4; at t 0 and seed 0 both sines are 0 and the radius is 2.9.
            float nodeRadius = BASE_RADIUS + radiusNoise * 1.3f;
            nodeRadius = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, nodeRadius));

            // The chamber roll comes after the clamp, so a bulge node uses 4.8 whatever the noise
            // gave.
            if (random.method_43057() < CHAMBER_CHANCE) {
                nodeRadius = CHAMBER_RADIUS;
            }

            // The radius chosen above is passed in, so the clipping test checks the cross-section
            // that will be carved at the new node.
            StepCandidate adjustedStep = findNextStep(
                world, current, currentAngle, t, nodeRadius, collisionSet, ownCells, distanceTraveled, noiseSeed);
            // No acceptable heading ends the path early; this is how paths stop at the surface
            // margin, protected blocks or other tunnels.
            if (adjustedStep == null) {
                break;
            }

            // Keeping the accepted heading means a forced turn carries into later steps instead of
            // snapping back.
            currentAngle = adjustedStep.angle;
            nextPos = adjustedStep.pos;
            // Node seeds drift slowly with distance: seed 100 at t 20 gives 100.4, so the carved
            // contour shifts gradually from node to node.
            float nodeNoiseSeed = noiseSeed + t * 0.02f;
            path.addNode(new PathNode(nextPos, nodeRadius, nodeNoiseSeed));

            // mark path position in set
            if (!isInCollisionSet(collisionSet, nextPos)) {
                ownCells.add(encodePos(nextPos));
            }
            markPositionInSet(collisionSet, nextPos);
            // Distance counts nodes times STEP_SIZE, not the block displacement, which rounding
            // and vertical moves change.
            distanceTraveled += STEP_SIZE;

            // check branches
            if (canBranch && distanceTraveled >= MIN_DISTANCE_BEFORE_BRANCH
                && distanceTraveled - lastBranchCheck >= BRANCH_CHECK_INTERVAL) {
                // Checks are spaced by distance, whether or not the roll succeeds.
                lastBranchCheck = distanceTraveled;

                if (random.method_43057() < BRANCH_CHANCE) {
                    // Offset of 30 to 70 degrees, mirrored to the other side on a coin flip.
                    double branchAngleOffset = Math.toRadians(30 + random.method_43058() * 40);
                    if (random.method_43056()) branchAngleOffset = -branchAngleOffset;

                    double branchAngle = currentAngle + branchAngleOffset;
                    int branchLength = BRANCH_TUNNEL_MIN_LENGTH + random.method_43048(
                        BRANCH_TUNNEL_MAX_LENGTH - BRANCH_TUNNEL_MIN_LENGTH);

                    float branchNoiseSeed = random.method_43057() * 10000.0f;
                    TunnelPath branch = new TunnelPath(nextPos);
                    // The branch starts at the new node and shares the collision set. It is
                    // planned before the parent's next step, so the parent then steers around its
                    // cells.
                    generateOrganicPath(world, branch, nextPos, branchAngle,
                        branchLength, branchNoiseSeed, random, false, collisionSet);

                    if (branch.getLength() > 5) {
                        path.addBranch(branch);
                    }
                }
            }

            current = nextPos;
        }
    }

    /**
     * tries increasing turn offsets until a step neither collides nor clips protected space
     */
    private StepCandidate findNextStep(class_3218 world, class_2338 current,
                                       double desiredAngle, float t, float nodeRadius, Set<Long> collisionSet,
                                       Set<Long> ownCells, int distanceTraveled, float noiseSeed) {
        // Returns the first offset whose candidate passes three tests: it is not field_9987 at two
        // heights, it is not in another path's cell once past ten blocks, and it does not clip
        // protected space. Returns null when every offset fails.
        for (int angleOffset : PATH_TURN_SEARCH_DEGREES) {
            double candidateAngle = desiredAngle + Math.toRadians(angleOffset);

            int nextX = current.method_10263() + (int) Math.round(Math.cos(candidateAngle) * STEP_SIZE);
            int nextZ = current.method_10260() + (int) Math.round(Math.sin(candidateAngle) * STEP_SIZE);

            int nextY = computeTunnelStepY(world, current, nextX, nextZ, t, noiseSeed);

            class_2338 nextPos = new class_2338(nextX, nextY, nextZ);
            // A field_9987 block at the candidate is retried one block higher; if that is
            // field_9987 too, the offset is rejected.
            if (world.method_8320(nextPos).method_27852(class_2246.field_9987)) {
                nextPos = nextPos.method_10084();
                if (world.method_8320(nextPos).method_27852(class_2246.field_9987)) {
                    continue;
                }
            }

            // Own cells are exempt, so consecutive steps inside one grid cell do not block the
            // path.
            if (distanceTraveled > MIN_TRAVEL_BEFORE_COLLISION_CHECK && !ownCells.contains(encodePos(nextPos))
                    && isInCollisionSet(collisionSet, nextPos)) {
                continue;
            }
            // The costliest test runs last, only for candidates that passed the cheaper ones.
            if (wouldClipProtectedSpace(world, current, nextPos, nodeRadius, noiseSeed)) {
                continue;
            }

            return new StepCandidate(nextPos, candidateAngle);
        }
        return null;
    }

    /**
     * calculate y of next step
     */
    private int computeTunnelStepY(class_3218 world, class_2338 current, int nextX, int nextZ, float t, float noiseSeed) {
        // smoothNoise stays within ±1, so depth = 20 + (int)((noise + 0.5) × 20) ranges from 10 to
        // 50. Noise 0 gives depth 30, so surfaceY 70 gives targetY 40.
        int surfaceY = world.method_8624(class_2902.class_2903.field_13195, nextX, nextZ);
        float depthNoise = (float) smoothNoise(t * 0.2f, noiseSeed * 0.5f);
        int targetDepth = MIN_DEPTH_BELOW_SURFACE + (int) ((depthNoise + 0.5f)
                * (MAX_DEPTH_BELOW_SURFACE - MIN_DEPTH_BELOW_SURFACE));
        int targetY = surfaceY - targetDepth;

        int minSafeY = world.method_31607() + 10;
        targetY = Math.max(targetY, minSafeY);
        int maxSafeY = surfaceY - MIN_DEPTH_BELOW_SURFACE;
        // This clamp pulls shallow targets back down: noise depths of 10 to 19 become 20.
        targetY = Math.min(targetY, maxSafeY);

        int nextY = current.method_10264();
        // Y moves at most one block per step toward the target, so the tunnel slopes instead of
        // jumping with the terrain.
        if (nextY != targetY) {
            nextY += (int) Math.signum(targetY - nextY);
        }

        // Final hard limits: at least 12 below this column's surfaceY and at least method_31607()
        // + 5. One-block stepping can leave the tunnel above its target when the terrain drops.
        nextY = Math.min(nextY, surfaceY - SURFACE_SAFETY_MARGIN);
        nextY = Math.max(nextY, world.method_31607() + 5);
        return nextY;
    }

    /**
     * checks whether carving along a segment would hit protected space
     */
    private boolean wouldClipProtectedSpace(class_3218 world, class_2338 from, class_2338 to,
                                            float baseRadius, float noiseSeed) {
        // Samples the segment at about one-block spacing, both ends included: length 2.24 gives 3
        // steps and samples at t 0, 1/3, 2/3 and 1, each testing a full cross-section at the
        // rounded point.
        OverworldPlayerPlacedBlockState placedState = OverworldPlayerPlacedBlockState.get(world);
        double distance = Math.sqrt(from.method_10262(to));
        int steps = Math.max((int) Math.ceil(distance), 1);

        for (int step = 0; step <= steps; step++) {
            double t = (double) step / (double) steps;
            int x = (int) Math.round(from.method_10263() + (to.method_10263() - from.method_10263()) * t);
            int y = (int) Math.round(from.method_10264() + (to.method_10264() - from.method_10264()) * t);
            int z = (int) Math.round(from.method_10260() + (to.method_10260() - from.method_10260()) * t);

            class_2338 sample = new class_2338(x, y, z);
            if (crossSectionHasProtectedObstacle(world, sample, baseRadius, noiseSeed, placedState)) {
                return true;
            }
        }
        return false;
    }

    /**
     * checks for protected blocks, the surface and whether theres enough ground for a tunnel
     */
    private boolean crossSectionHasProtectedObstacle(class_3218 world, class_2338 center,
                                                     float baseRadius, float noiseSeed,
                                                     OverworldPlayerPlacedBlockState placedState) {
        // Scans x and z within maxR and y two beyond that each way, classifying each block with
        // getTunnelDistance: interior, shell, or skipped when outside both. Radius 2.9 gives outer
        // radius 4.15 and maxR 6.
        float outerRadius = baseRadius + WALL_THICKNESS;
        int maxR = (int) Math.ceil(outerRadius) + 1;
        int shellSamples = 0;
        int supportedShellSamples = 0;

        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int dx = -maxR; dx <= maxR; dx++) {
            for (int dy = -maxR - 2; dy <= maxR + 2; dy++) {
                for (int dz = -maxR; dz <= maxR; dz++) {
                    double innerDistance = getTunnelDistance(dx, dy, dz, baseRadius, noiseSeed);
                    double outerDistance;
                    if (innerDistance > 1.0 && (outerDistance = getTunnelDistance(dx, dy, dz, outerRadius, noiseSeed)) > 1.0) {
                        continue;
                    }

                    mutable.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                    int surfaceY = world.method_8624(class_2902.class_2903.field_13195, mutable.method_10263(),
                            mutable.method_10260());
                    // Any interior or shell block within 12 of its own column's surfaceY rejects
                    // the step.
                    if (mutable.method_10264() >= surfaceY - SURFACE_SAFETY_MARGIN) {
                        return true;
                    }

                    class_2680 state = world.method_8320(mutable);
                    // Interior blocks reject when protected, or when air touching a protected
                    // block; the rest of the interior counts toward neither side of the support
                    // ratio.
                    if (innerDistance <= 1.0) {
                        // main tunnel space
                        if (isProtectedTunnelBlock(world, mutable, state, placedState)) {
                            return true;
                        }
                        // air next to a protected block
                        if (state.method_26215() && hasProtectedAdjacentWall(world, mutable, placedState)) {
                            return true;
                        }
                        continue;
                    }

                    // outer shell
                    shellSamples++;
                    if (isProtectedTunnelBlock(world, mutable, state, placedState)) {
                        return true;
                    }
                    // Shell blocks count as support only when they are natural terrain or existing
                    // tunnel blocks; other unrejected shell blocks, such as air, are unsupported.
                    if (isNaturalTunnelTerrain(state) || isTunnelBlock(state)) {
                        supportedShellSamples++;
                    }
                }
            }
        }

        // With no shell samples there is no support to judge, so the section passes.
        if (shellSamples <= 0) {
            return false;
        }

        // At least 60% of shell samples must be supported, rounded up: 100 samples need 60, and 37
        // need ceil(22.2) = 23.
        return supportedShellSamples < Math.ceil(shellSamples * MIN_SHELL_SUPPORT_RATIO);
    }

    /** returns true if theres an adjacent protected block */
    private boolean hasProtectedAdjacentWall(class_3218 world, class_2338 pos,
                                             OverworldPlayerPlacedBlockState placedState) {
        // Checks all six neighbours, skipping air ones before the protection test.
        for (class_2350 direction : class_2350.values()) {
            class_2338 adjacent = pos.method_10093(direction);
            class_2680 adjacentState = world.method_8320(adjacent);
            if (adjacentState.method_26215()) {
                continue;
            }
            if (isProtectedTunnelBlock(world, adjacent, adjacentState, placedState)) {
                return true;
            }
        }
        return false;
    }

    /**
     * blocks that the tunnel must not destroy
     */
    private boolean isProtectedTunnelBlock(class_3218 world, class_2338 pos, class_2680 state,
                                           OverworldPlayerPlacedBlockState placedState) {
        // Order matters. Air is never protected, while field_9987, player-placed positions and
        // states where method_31709 is true are protected. States failing
        // method_26227().method_15769() then count as unprotected, as do tunnel blocks; anything
        // left is protected unless it is natural terrain.
        if (state.method_26215()) {
            return false;
        }
        if (state.method_27852(class_2246.field_9987)) {
            return true;
        }
        if (placedState.isPlayerPlaced(pos)) {
            return true;
        }
        if (state.method_31709()) {
            return true;
        }

        if (!state.method_26227().method_15769()) {
            return false;
        }

        if (isTunnelBlock(state)) {
            return false;
        }

        return !isNaturalTunnelTerrain(state);
    }

    /** if block safe */
    private boolean canCarveTunnelInterior(class_3218 world, class_2338 pos, class_2680 state,
                                           OverworldPlayerPlacedBlockState placedState) {
        // Air is acceptable only when no neighbour is protected. Any other block is acceptable
        // when unprotected, so natural terrain, ores and earlier tunnel blocks can be cleared.
        if (state.method_26215()) {
            return !hasProtectedAdjacentWall(world, pos, placedState);
        }
        return !isProtectedTunnelBlock(world, pos, state, placedState);
    }

    /**
     * block replaceable by organic shell
     */
    private boolean canReplaceWithTunnelWall(class_3218 world, class_2338 pos, class_2680 state,
                                             OverworldPlayerPlacedBlockState placedState) {
        // Air and existing tunnel blocks are left alone, so the shell does not fill open space or
        // overwrite blocks isTunnelBlock accepts.
        if (state.method_26215() || isTunnelBlock(state)) {
            return false;
        }
        return !isProtectedTunnelBlock(world, pos, state, placedState);
    }

    /**
     * if block is naturally here
     */
    private boolean isNaturalTunnelTerrain(class_2680 state) {
        // Accepts two block tags, a fixed list of blocks, and blocks matched by isOreBlock. These
        // are the blocks tunnels may cut through, and the ones that count as shell support.
        class_2248 block = state.method_26204();
        return state.method_26164(class_3481.field_29822)
            || state.method_26164(class_3481.field_15466)
            || block == class_2246.field_10340
            || block == class_2246.field_10474
            || block == class_2246.field_10508
            || block == class_2246.field_10115
            || block == class_2246.field_28888
            || block == class_2246.field_27165
            || block == class_2246.field_27114
            || block == class_2246.field_28049
            || block == class_2246.field_10255
            || block == class_2246.field_10460
            || block == class_2246.field_9979
            || block == class_2246.field_10344
            || block == class_2246.field_37576
            || block == class_2246.field_37556
            || isOreBlock(state);
    }

    private boolean isOreBlock(class_2680 state) {
        // Compares the string from method_10221(...).method_12832(); any value ending in _ore
        // qualifies, whatever block owns it.
        String path = class_7923.field_41175.method_10221(state.method_26204()).method_12832();
        return path.endsWith("_ore");
    }

    /**
     * if block is one generated by this by block
     */
    private boolean isTunnelBlock(class_2680 state) {
        // Covers the blocks this class places itself (UPSIDE_DOWN_DIRT, UPSIDE_DOWN_GRASS, and
        // field_10343 from decorateSection) plus field_28686.
        return state.method_27852(ModBlocks.UPSIDE_DOWN_DIRT)
            || state.method_27852(ModBlocks.UPSIDE_DOWN_GRASS)
            || state.method_27852(class_2246.field_10343)
            || state.method_27852(class_2246.field_28686);
    }

    /**
     * Returns a squared normalised distance from a lumpy ellipsoid, where values up to 1.0 are
     * inside. The horizontal radius is radius × contourNoise (1 ± 0.06 by angle) and the vertical
     * one is 1.1 × radius with less lumpiness. The centre sits 0.1 × radius below the given point,
     * and below it the 1.12 factor shortens the reach.
     */
    private double getTunnelDistance(int dx, int dy, int dz, float radius, float noiseSeed) {
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        double shiftedY = dy + radius * 0.1f;
        if (shiftedY < 0.0) {
            shiftedY *= 1.12;
        }

        double angle = Math.atan2(dz, dx);
        // With radius 3 and seed 0 straight up or down the axis, dy 3 gives about 1.0, just on the
        // edge, dy −3 gives about 0.84, and dy −4 gives about 1.58, so the tube spans roughly 3
        // above and 3 below.
        double contourNoise = 1.0
            + Math.sin(angle * 2.0 + noiseSeed * 0.12) * 0.04
            + Math.sin(angle * 3.0 - noiseSeed * 0.08) * 0.02;
        double horizontalRadius = radius * contourNoise;
        double verticalRadius = radius * 1.1 * (1.0 + (contourNoise - 1.0) * 0.45);

        return (horizontalDistance * horizontalDistance) / (horizontalRadius * horizontalRadius)
            + (shiftedY * shiftedY) / (verticalRadius * verticalRadius);
    }

    // collision sets

    /**
     * Encodes the grid cell of a block position into a long for use in collision sets.
     * 21 bits for X and Z, 20 bits for Y.
     */
    private static long encodePos(class_2338 pos) {
        // floorDiv keeps negative coordinates in the right cell, so x −1 maps to cell −1, not 0.
        // For (10, −3, 5) the cells are (2, −1, 1), and the negative y cell is masked to its low
        // 20 bits before shifting.
        int qx = Math.floorDiv(pos.method_10263(), COLLISION_GRID_SIZE);
        int qy = Math.floorDiv(pos.method_10264(), COLLISION_GRID_SIZE);
        int qz = Math.floorDiv(pos.method_10260(), COLLISION_GRID_SIZE);
        return ((long)(qx & 0x1FFFFF) << 42)
            | ((long)(qy & 0xFFFFF) << 21)
            | ((long)(qz & 0x1FFFFF));
    }

    private void markPositionInSet(Set<Long> set, class_2338 pos) {
        set.add(encodePos(pos));
    }

    private boolean isInCollisionSet(Set<Long> set, class_2338 pos) {
        return set.contains(encodePos(pos));
    }

    // carving

    /**
     * makes each path segment a task
     */
    private int queuePathForCarving(TunnelPath path) {
        // Emits one task per node, each from the previous point to that node. The first task
        // starts at the path origin with BASE_RADIUS and seed 0, so the seed sweeps from 0 to the
        // first node's seed along it. Branches are queued after all of the parent's nodes,
        // recursively, and are included in the count.
        int count = 0;
        class_2338 prevPos = path.origin;
        float prevRadius = BASE_RADIUS;
        float prevSeed = 0;

        for (int i = 0; i < path.nodes.size(); i++) {
            PathNode node = path.nodes.get(i);
            boolean isLast = (i == path.nodes.size() - 1);

            this.carvingQueue.add(new CarvingTask(
                prevPos, node.pos, prevRadius, node.radius, prevSeed, node.noiseSeed, isLast));

            if (this.showSkeleton && this.lastWorld != null) {
                drawSkeletonLine(this.lastWorld, prevPos, node.pos);
            }

            prevPos = node.pos;
            prevRadius = node.radius;
            prevSeed = node.noiseSeed;
            count++;
        }

        for (TunnelPath branch : path.branches) {
            count += queuePathForCarving(branch);
        }
        return count;
    }

    /**
     * carves tunnel sphere by sphere
     */
    private void carveOrganicSegment(class_3218 world, CarvingTask task) {
        // Carves a full cross-section at about one-block spacing, with position, radius and seed
        // interpolated; overlapping sections form a continuous tube. A step from (0,40,0) to
        // (2,41,0) has length 2.24 and 3 steps, giving x 0, 1, 1, 2 and y 40, 40, 41, 41.
        double distance = Math.sqrt(task.from.method_10262(task.to));
        int steps = Math.max((int) Math.ceil(distance), 1);

        for (int step = 0; step <= steps; step++) {
            double t = (double) step / (double) steps;
            int x = (int) Math.round(task.from.method_10263() + (task.to.method_10263() - task.from.method_10263()) * t);
            int y = (int) Math.round(task.from.method_10264() + (task.to.method_10264() - task.from.method_10264()) * t);
            int z = (int) Math.round(task.from.method_10260() + (task.to.method_10260() - task.from.method_10260()) * t);

            //interpolate radius and noise
            float radius = (float) (task.radiusFrom + (task.radiusTo - task.radiusFrom) * t);
            float noiseSeed = (float) (task.noiseSeedFrom + (task.noiseSeedTo - task.noiseSeedFrom) * t);

            class_2338 center = new class_2338(x, y, z);

            int surfaceY = world.method_8624(class_2902.class_2903.field_13195, x, z);
            // A sample whose own column is within 12 of its surfaceY is skipped whole.
            // carveOrganicCrossSection then applies the same margin to each block, using this
            // centre column's surfaceY.
            if (center.method_10264() >= surfaceY - SURFACE_SAFETY_MARGIN) {
                StrangerThingsMod.LOGGER.warn(
                    "[Tunnels] Skipping carve at {} — too close to surface (surfaceY={}, margin={})",
                    center, surfaceY, SURFACE_SAFETY_MARGIN);
                continue;
            }

            carveOrganicCrossSection(world, center, radius, noiseSeed, surfaceY);
        }
    }

    /**
     * carve cross section with walkable floow
     */
    private void carveOrganicCrossSection(class_3218 world, class_2338 center, float baseRadius,
                                          float noiseSeed, int surfaceY) {
        // bigger radius for shell
        float outerRadius = baseRadius + WALL_THICKNESS;
        // Carving spans x and z within maxR and y from maxR+2 below to maxR+3 above. Radius 2.9
        // gives outer radius 4.15 and maxR 6, so 13 × 18 × 13 offsets are tested.
        int maxR = (int) Math.ceil(outerRadius) + 1;
        OverworldPlayerPlacedBlockState placedState = OverworldPlayerPlacedBlockState.get(world);

        // first pass: carve air and upside down dirt
        for (int dx = -maxR; dx <= maxR; dx++) {
            for (int dy = -maxR - 2; dy <= maxR + 3; dy++) {
                for (int dz = -maxR; dz <= maxR; dz++) {
                    // inner radius for tunnel interior
                    double innerDistance = getTunnelDistance(dx, dy, dz, baseRadius, noiseSeed);

                    // inner and outer layers; if outside both, skip this block
                    double outerDistance;
                    if (innerDistance > 1.0 && (outerDistance = getTunnelDistance(dx, dy, dz, outerRadius, noiseSeed)) > 1.0) {
                        continue;
                    }

                    class_2338 pos = center.method_10069(dx, dy, dz);

                    // safety
                    if (pos.method_10264() >= surfaceY - SURFACE_SAFETY_MARGIN) {
                        // Compared with the centre column's surfaceY for every block in the
                        // section.
                        continue;
                    }

                    class_2680 state = world.method_8320(pos);

                    // field_9987 blocks are left untouched, both in the interior and in the shell.
                    if (state.method_27852(class_2246.field_9987)) {
                        continue;
                    }

                    //tunnel interior = air
                    if (innerDistance <= 1.0) {
                        // Only non-air blocks are replaced, each placement using flag 2.
                        if (canCarveTunnelInterior(world, pos, state, placedState) && !state.method_26215()) {
                            world.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                        }
                        continue;
                    }

                    // organic shell = upside down dirt
                    if (canReplaceWithTunnelWall(world, pos, state, placedState)) {
                        // Shell blocks that pass canReplaceWithTunnelWall become UPSIDE_DOWN_DIRT,
                        // so a tube through stone gains an earthy lining.
                        world.method_8652(pos, ModBlocks.UPSIDE_DOWN_DIRT.method_9564(), 2);
                    }
                }
            }
        }

        // second pass: exposed dirt floors become grass
        int innerMaxR = (int) Math.ceil(baseRadius) + 2;
        // Runs after the whole first pass, so dirt exposed by this section's own carving is seen,
        // over a smaller box with radius ceil(baseRadius)+2.
        for (int dx = -innerMaxR; dx <= innerMaxR; dx++) {
            for (int dy = -innerMaxR - 2; dy <= innerMaxR + 3; dy++) {
                for (int dz = -innerMaxR; dz <= innerMaxR; dz++) {
                    class_2338 pos = center.method_10069(dx, dy, dz);
                    class_2680 state = world.method_8320(pos);

                    if (!state.method_27852(ModBlocks.UPSIDE_DOWN_DIRT)) {
                        continue;
                    }

                    // must be adjacent to air to become stand able
                    boolean adjacentToAir = false;
                    boolean hasAirAbove = false;
                    // Records whether any of the six neighbours is air, and separately whether the
                    // field_11036 neighbour is, which sets hasAirAbove.
                    for (class_2350 dir : class_2350.values()) {
                        class_2338 adj = pos.method_10093(dir);
                        if (world.method_8320(adj).method_26215()) {
                            adjacentToAir = true;
                            if (dir == class_2350.field_11036) {
                                hasAirAbove = true;
                            }
                        }
                    }

                    if (adjacentToAir) {
                        // noise patches
                        float blockAngle = (float) Math.atan2(dz, dx);
                        // Mixes the column's angle around the centre with its x and z offsets into
                        // irregular patches; the sine exceeds −0.3 for about 60% of evenly spread
                        // inputs.
                        float patchNoise = (float) Math.sin(blockAngle * 4.0 + noiseSeed + dx * 0.5 + dz * 0.3);
                        // lower threshold for more moss
                        boolean shouldBeMoss = patchNoise > -0.3f;

                        // floor = block with air directly above gets upside down grass(else it stays dirt)
                        if (hasAirAbove && shouldBeMoss) {
                            // Only dirt with air at hasAirAbove and patch noise above −0.3 turns
                            // to grass; dirt open only at the sides or below stays dirt.
                            world.method_8652(pos, ModBlocks.UPSIDE_DOWN_GRASS.method_9564(), 2);
                        }
                    }
                }
            }
        }

        // Runs for each cross-section, so every sample along a segment gets its own cobweb rolls.
        decorateSection(world, center, baseRadius, noiseSeed);
    }

    /**
     * adds cobwebs under ceilings and on walls
     */
    private void decorateSection(class_3218 world, class_2338 center, float baseRadius, float noiseSeed) {
        class_5819 random = world.method_8409();
        int scanRadius = (int) Math.ceil(baseRadius) + 1;
        OverworldPlayerPlacedBlockState placedState = OverworldPlayerPlacedBlockState.get(world);

        for (int dx = -scanRadius; dx <= scanRadius; dx++) {
            for (int dz = -scanRadius; dz <= scanRadius; dz++) {
                // Scans each column downward from scanRadius+2 above the centre to 1 below. It
                // stops at the first block that is not air, not field_9987, not protected and has
                // air beneath, and treats that block as the ceiling.
                for (int dy = scanRadius + 2; dy >= -1; dy--) {
                    class_2338 checkPos = center.method_10069(dx, dy, dz);
                    class_2338 belowPos = checkPos.method_10074();

                    class_2680 checkState = world.method_8320(checkPos);
                    class_2680 belowState = world.method_8320(belowPos);

                    if (checkState.method_26215()
                        || checkState.method_27852(class_2246.field_9987)
                        || !belowState.method_26215()
                        || isProtectedTunnelBlock(world, checkPos, checkState, placedState)) {
                        continue;
                    }

                    if (random.method_43057() < COBWEB_CEILING_CHANCE
                        && world.method_8320(belowPos).method_26215()) {
                        world.method_8652(belowPos, class_2246.field_10343.method_9564(), 2);

                    }
                    // The scan ends at the first ceiling whether or not the roll placed a cobweb.
                    break;
                }

                // occasional cobwebs on wall surfaces but rare
                if (random.method_43057() < COBWEB_WALL_CHANCE) {
                    // Picks one height in −scanRadius..scanRadius. A cobweb goes there only if the
                    // block is air and a horizontal neighbour is a tunnel block other than
                    // field_10343.
                    int dy = random.method_43048(scanRadius * 2 + 1) - scanRadius;
                    class_2338 wallCheck = center.method_10069(dx, dy, dz);
                    if (world.method_8320(wallCheck).method_26215()) {
                        boolean nextToWall = false;
                        for (class_2350 dir : new class_2350[]{
                            class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039
                        }) {
                            class_2680 adj = world.method_8320(wallCheck.method_10093(dir));
                            if (isTunnelBlock(adj) && !adj.method_27852(class_2246.field_10343)) {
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
     * big chamber at the rift location
     */
    private void carveInitialChamber(class_3218 world, class_2338 center) {
        int surfaceY = world.method_8624(class_2902.class_2903.field_13195, center.method_10263(), center.method_10260());
        // Derives the seed from the centre's hashCode.
        float noiseSeed = center.hashCode() * 0.1f;

        // Reuses the tunnel cross-section with the integer chamber radius, so the chamber also
        // gets a shell, grass floor and cobwebs.
        carveOrganicCrossSection(world, center, INITIAL_CHAMBER_RADIUS, noiseSeed, surfaceY);
        // Marks the chamber as a segment from the centre to itself, with the chamber radius.
        TunnelNetwork.markTunnelArea(world, center, center, INITIAL_CHAMBER_RADIUS);
    }

    // demodog here

    /**
     * spawning dogs in tunnels
     */
    private void tickDemodogSpawning(class_3218 world) {
        if (!StrangerThingsConfig.isTunnelGenerationEnabled()) {
            return;
        }
        if (!StrangerThingsConfig.isTunnelDemodogSpawnEnabled()) {
            return;
        }

        // Cheap gates come first: the config switches, then whether TunnelNetwork has any zones,
        // then the entity count.
        if (!TunnelNetwork.hasTunnelZones(world)) {
            return;
        }

        class_5819 random = world.method_8409();

        // Counts tagged DEMODOG entities in a box spanning ±30,000,000 in x and z and method_31607
        // to method_31600 in y, so the cap applies to the whole world.
        long existingTunnelDogs = world.method_18023(
            ModEntities.DEMODOG,
            new class_238(-30_000_000.0, world.method_31607(), -30_000_000.0,
                30_000_000.0, world.method_31600(), 30_000_000.0),
            entity -> entity.method_5752().contains(TUNNEL_PATROL_TAG)
        ).size();

        if (existingTunnelDogs >= getMaxTunnelDemodogs()) {
            return;
        }

        class_2338 spawnPos = TunnelNetwork.findRandomTunnelAirBlock(world, random);
        if (spawnPos == null) {
            return;
        }

        // Needs air at the spawn block and a block below passing method_26212; otherwise this
        // attempt ends until the next interval.
        if (!world.method_8320(spawnPos).method_26215()
            || !world.method_8320(spawnPos.method_10074()).method_26212(world, spawnPos.method_10074())) {
            return;
        }

        DemoDogEntity demodog = ModEntities.DEMODOG.method_5883(world);
        if (demodog == null) {
            return;
        }

        // Centres the dog in the block in x and z, passing a random value from 0 to 360 as the
        // fourth argument and 0 as the fifth.
        demodog.method_5808(
            spawnPos.method_10263() + 0.5,
            spawnPos.method_10264(),
            spawnPos.method_10260() + 0.5,
            random.method_43057() * 360.0f,
            0.0f
        );
        demodog.method_5971();
        // The tag is what makes this dog count toward the cap on later checks.
        demodog.method_5780(TUNNEL_PATROL_TAG);
        world.method_8649(demodog);

        StrangerThingsMod.LOGGER.info("[Tunnels] Spawned tunnel patrol demodog at {}", spawnPos);
    }

    // utility

    /**
     * noise path generations
     */
    private double smoothNoise(float t, float seed) {
        // Four sines with amplitudes 0.45, 0.30, 0.15 and 0.10 sum to at most 1, keeping results
        // within ±1; frequencies from 0.05 to 0.53 per unit of t mix slow sweeps with small
        // wiggles.
        return Math.sin(t * 0.05 + seed) * 0.45
             + Math.sin(t * 0.13 + seed * 2.7) * 0.30
             + Math.sin(t * 0.29 + seed * 0.4) * 0.15
             + Math.sin(t * 0.53 + seed * 1.8) * 0.10;
    }

    private double lerpAngle(double from, double to, double t) {
        // Wraps the difference into −π..π so interpolation takes the short way: from 170° to −170°
        // the difference becomes +20°, and t 0.5 gives 180°; the result itself is not wrapped.
        double diff = to - from;
        while (diff > Math.PI) diff -= 2 * Math.PI;
        while (diff < -Math.PI) diff += 2 * Math.PI;
        return from + diff * t;
    }

    /**
     * Returns null only for an empty list; with ties, the strict comparison keeps the first
     * position.
     */
    private class_2338 findNearestPos(class_2338 from, List<class_2338> positions) {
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

    // stats for debugs
    public int getRiftCount() { return this.processedRifts.size(); }
    /**
     * Counts segments not yet carved, across all rifts of this server.
     */
    public int getPendingCarvingCount() { return this.carvingQueue.size(); }
    public int getGrowthPointCount() { return this.growthPoints.size(); }

    // debug thingies

    public void setCarvingPaused(boolean paused) {
        // Pausing stops queue draining in tick, and since growth waits for an empty queue, it
        // holds back growth too while segments are pending.
        this.carvingPaused = paused;
        StrangerThingsMod.LOGGER.info("[Tunnels] Carving {}", paused ? "PAUSED" : "RESUMED");
    }

    public boolean isCarvingPaused() { return this.carvingPaused; }

    public void setShowSkeleton(boolean show) {
        this.showSkeleton = show;
        StrangerThingsMod.LOGGER.info("[Tunnels] Skeleton visualization {}", show ? "ON" : "OFF");
    }

    public boolean isShowSkeleton() { return this.showSkeleton; }

    /**
     * Puts field_10171 at about one-block spacing along the segment. Every non-air neighbour that
     * is neither field_10171 nor field_9987 becomes the same field_10124 state the interior
     * carving writes.
     */
    private void drawSkeletonLine(class_3218 world, class_2338 from, class_2338 to) {
        if (!this.showSkeleton) return;
        double distance = Math.sqrt(from.method_10262(to));
        int steps = Math.max((int) Math.ceil(distance), 1);
        for (int step = 0; step <= steps; step++) {
            double t = (double) step / (double) steps;
            int x = (int) Math.round(from.method_10263() + (to.method_10263() - from.method_10263()) * t);
            int y = (int) Math.round(from.method_10264() + (to.method_10264() - from.method_10264()) * t);
            int z = (int) Math.round(from.method_10260() + (to.method_10260() - from.method_10260()) * t);
            class_2338 pos = new class_2338(x, y, z);
            if (!world.method_8320(pos).method_27852(class_2246.field_10171)) {
                world.method_8652(pos, class_2246.field_10171.method_9564(), 2);
            }
            for (class_2350 dir : class_2350.values()) {
                class_2338 adjacent = pos.method_10093(dir);
                class_2680 adjState = world.method_8320(adjacent);
                if (!adjState.method_26215() && !adjState.method_27852(class_2246.field_10171)
                    && !adjState.method_27852(class_2246.field_9987)) {
                    world.method_8652(adjacent, class_2246.field_10124.method_9564(), 2);
                }
            }
        }
    }

    /**
     * Result of findNextStep: the accepted position and the heading that produced it, which
     * generateOrganicPath adopts as its new heading.
     */
    private static class StepCandidate {
        final class_2338 pos;
        final double angle;

        StepCandidate(class_2338 pos, double angle) {
            this.pos = pos;
            this.angle = angle;
        }
    }
}
