/*
 * Keeps per-server tunnel bookkeeping in one TunnelNetwork, found through getServerState, which
 * every static helper calls with the world's method_8503() result, so all worlds of that server
 * share the same collections. markTunnelArea records endpoint class_1923 keys and box-shaped
 * TunnelZone entries. markPendingExtension queues PendingExtension entries grouped by the
 * class_1923 key of their position until removePendingExtension takes them out. Separate helpers
 * remember class_1923 keys marked as generated and a list of rift positions with near-duplicates
 * dropped. Queries read this shared state to test zone containment, pick random floor-standing
 * spots inside zones and look up other rifts.
 */
package org.lorderia.strangerthings.world.tunnel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * Tracks the tunnel network metadata for the current server.
 * Uses a lightweight static map keyed by server instance, shared by all
 * worlds of that server.
 */
public class TunnelNetwork {

    /**
     * Weak keys let an entry go away once its server object is no longer referenced elsewhere, so
     * trackers do not outlive their server through this map.
     */
    private static final Map<MinecraftServer, TunnelNetwork> INSTANCES = new WeakHashMap<>();

    /**
     * Holds only the class_1923 keys of tunnel endpoints added by markTunnelArea, and hasTunnels
     * reads nothing else.
     */
    private final Set<class_1923> tunnelChunks = ConcurrentHashMap.newKeySet();
    private final List<TunnelZone> tunnelZones = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each list is keyed by the class_1923 built from its entries' positions, so
     * removePendingExtension can find the list again from a single extension.
     */
    private final Map<class_1923, List<PendingExtension>> pendingExtensions = new ConcurrentHashMap<>();
    private final Set<class_1923> generatedChunks = ConcurrentHashMap.newKeySet();
    private final List<class_2338> riftUndergroundPositions = Collections.synchronizedList(new ArrayList<>());

    /**
     * The first call for a server creates the tracker, and later calls return that same instance.
     */
    public static TunnelNetwork getServerState(MinecraftServer server) {
        return INSTANCES.computeIfAbsent(server, s -> {
            StrangerThingsMod.LOGGER.debug("Creating tunnel network tracker for server {}", s);
            return new TunnelNetwork();
        });
    }

    /**
     * Immutable pair of a position and direction, and the position alone identifies it when it is
     * removed.
     */
    public static class PendingExtension {
        public final class_2338 position;
        public final class_2350 direction;

        public PendingExtension(class_2338 position, class_2350 direction) {
            this.position = position;
            this.direction = direction;
        }
    }

    public static class TunnelZone {
        public final class_238 bounds;

        /**
         * Worked example: from (0,10,0), to (5,12,-3), radius 2 gives min (-2,8,-5) and max
         * (7,14,2), so bounds run from (-2,8,-5) to (8,15,3). The +1 on the max corner puts the
         * whole last block cell inside the box.
         */
        public TunnelZone(class_2338 from, class_2338 to, int radius) {
            int minX = Math.min(from.method_10263(), to.method_10263()) - radius;
            int minY = Math.min(from.method_10264(), to.method_10264()) - radius;
            int minZ = Math.min(from.method_10260(), to.method_10260()) - radius;
            int maxX = Math.max(from.method_10263(), to.method_10263()) + radius;
            int maxY = Math.max(from.method_10264(), to.method_10264()) + radius;
            int maxZ = Math.max(from.method_10260(), to.method_10260()) + radius;
            bounds = new class_238(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
        }

        public TunnelZone(class_238 bounds) {
            this.bounds = bounds;
        }

        /**
         * A block counts as inside when its centre lies in the box. With the bounds above, x=7 has
         * centre 7.5 < 8 and is inside, while x=8 has centre 8.5 and is not.
         */
        public boolean contains(class_2338 pos) {
            return bounds.method_1008(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        }
    }

    /**
     * Register a rift's underground position so other rifts can look it up.
     */
    public static void registerRiftPosition(class_3218 world, class_2338 undergroundPos) {
        TunnelNetwork network = getServerState(world.method_8503());
        // Don't add duplicates (within 5 blocks)
        for (class_2338 existing : network.riftUndergroundPositions) {
            // The first position registered near a spot wins, and later ones whose method_10262
            // value against it is below 25 are silently ignored.
            if (existing.method_10262(undergroundPos) < 25) return;
        }
        network.riftUndergroundPositions.add(undergroundPos);
        StrangerThingsMod.LOGGER.info("[Tunnels] Registered rift underground position at {} (total: {})",
                undergroundPos, network.riftUndergroundPositions.size());
    }

    /**
     * Get all rift underground positions more than 10 blocks away from the given one.
     */
    public static List<class_2338> getOtherRiftPositions(class_3218 world, class_2338 exclude) {
        TunnelNetwork network = getServerState(world.method_8503());
        List<class_2338> others = new ArrayList<>();
        for (class_2338 pos : network.riftUndergroundPositions) {
            // The test is strict, so positions whose value is 100 or less are left out, and that
            // includes the excluded position itself if it was registered.
            if (pos.method_10262(exclude) > 100) { // > 10 blocks apart
                others.add(pos);
            }
        }
        return others;
    }

    /**
     * Get all registered rift underground positions.
     */
    public static List<class_2338> getAllRiftPositions(class_3218 world) {
        TunnelNetwork network = getServerState(world.method_8503());
        // The view is backed by the live list, so later registrations show up in it, but callers
        // cannot add or remove through it.
        return Collections.unmodifiableList(network.riftUndergroundPositions);
    }

    public static void markTunnelArea(class_3218 world, class_2338 from, class_2338 to, int radius) {
        TunnelNetwork network = getServerState(world.method_8503());
        class_1923 fromChunk = new class_1923(from);
        class_1923 toChunk = new class_1923(to);

        // Only the two endpoint keys are recorded, so keys lying between distant endpoints are not
        // marked even though the zone spans them.
        network.tunnelChunks.add(fromChunk);
        network.tunnelChunks.add(toChunk);

        TunnelZone zone = new TunnelZone(from, to, radius);
        network.tunnelZones.add(zone);

        StrangerThingsMod.LOGGER.debug("[Tunnels] Marked tunnel area from {} to {} with radius {}", from, to, radius);
    }

    public static void markPendingExtension(class_3218 world, class_2338 position, class_2350 direction) {
        TunnelNetwork network = getServerState(world.method_8503());
        class_1923 chunkPos = new class_1923(position);
        // The list is created on the first extension for a key, and duplicate positions or
        // directions are appended without a check.
        network.pendingExtensions.computeIfAbsent(chunkPos, k -> Collections.synchronizedList(new ArrayList<>()))
                .add(new PendingExtension(position, direction));
        StrangerThingsMod.LOGGER.debug("[Tunnels] Marked pending extension at {} direction {}", position, direction);
    }

    public static List<PendingExtension> getPendingExtensions(class_3218 world, class_1923 chunkPos) {
        TunnelNetwork network = getServerState(world.method_8503());
        // Returns a copy so callers can loop over it while calling removePendingExtension on the
        // stored list.
        return new ArrayList<>(network.pendingExtensions.getOrDefault(chunkPos, Collections.emptyList()));
    }

    public static void removePendingExtension(class_3218 world, PendingExtension ext) {
        TunnelNetwork network = getServerState(world.method_8503());
        class_1923 chunkPos = new class_1923(ext.position);
        List<PendingExtension> list = network.pendingExtensions.get(chunkPos);
        if (list != null) {
            // Matching is by position only, so every entry at that position is dropped whatever
            // its direction.
            list.removeIf(e -> e.position.equals(ext.position));
            // Dropping empty lists keeps the map from holding dead keys, and getPendingExtensions
            // then yields an empty copy for that key.
            if (list.isEmpty()) {
                network.pendingExtensions.remove(chunkPos);
            }
        }
    }

    public static void markChunkGenerated(class_3218 world, class_1923 chunkPos) {
        TunnelNetwork network = getServerState(world.method_8503());
        network.generatedChunks.add(chunkPos);
    }

    public static boolean isChunkGenerated(class_3218 world, class_1923 chunkPos) {
        TunnelNetwork network = getServerState(world.method_8503());
        return network.generatedChunks.contains(chunkPos);
    }

    public static boolean isInTunnelZone(class_3218 world, class_2338 pos) {
        TunnelNetwork network = getServerState(world.method_8503());
        // Linear scan over every zone, and the result is true on the first hit.
        for (TunnelZone zone : network.tunnelZones) {
            if (zone.contains(pos)) return true;
        }
        return false;
    }

    public static boolean hasTunnels(class_3218 world, class_1923 chunkPos) {
        TunnelNetwork network = getServerState(world.method_8503());
        return network.tunnelChunks.contains(chunkPos);
    }

    /**
     * Returns true if any tunnel zones have been registered on this server.
     */
    public static boolean hasTunnelZones(class_3218 world) {
        TunnelNetwork network = getServerState(world.method_8503());
        return !network.tunnelZones.isEmpty();
    }

    /**
     * Pick a random air block inside a random tunnel zone.
     * Only selects positions with air at feet and head and a solid block below.
     * Returns null if no tunnels exist or no such position is found in 20 attempts.
     */
    public static class_2338 findRandomTunnelAirBlock(class_3218 world, class_5819 random) {
        TunnelNetwork network = getServerState(world.method_8503());
        if (network.tunnelZones.isEmpty()) return null;

        for (int attempt = 0; attempt < 20; attempt++) {
            // A zone is chosen afresh on each attempt, so large and small zones are equally likely
            // to be picked.
            TunnelZone zone = network.tunnelZones.get(random.method_43048(network.tunnelZones.size()));
            class_238 bounds = zone.bounds;
            // For bounds from x=-2 to x=8 the width passed is 10. Math.max(1, …) keeps the bound
            // given to method_43048 at least 1 even for a zero-width box.
            int x = (int) (bounds.field_1323 + random.method_43048((int) Math.max(1, bounds.field_1320 - bounds.field_1323)));
            int y = (int) (bounds.field_1322 + random.method_43048((int) Math.max(1, bounds.field_1325 - bounds.field_1322)));
            int z = (int) (bounds.field_1321 + random.method_43048((int) Math.max(1, bounds.field_1324 - bounds.field_1321)));
            class_2338 pos = new class_2338(x, y, z);

            // Must be air at feet and head, and have solid floor
            if (world.method_8320(pos).method_26215() && world.method_8320(pos.method_10084()).method_26215()) {
                // Floor must be solid
                if (!world.method_8320(pos.method_10074()).method_26212(world, pos.method_10074())) {
                    // A failed floor check uses up this attempt, and the loop moves on to a new
                    // zone and position.
                    continue;
                }
                return pos;
            }
        }
        // Reached after 20 failed attempts, so callers must handle null even when zones exist.
        return null;
    }
}
