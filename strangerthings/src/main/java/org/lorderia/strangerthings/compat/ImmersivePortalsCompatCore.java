/*
 * Creates, tracks, closes and backs up paired rift portals built on the Immersive Portals API,
 * linking class_1937.field_25179 and UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY in both directions.
 * Each rift is a primary Portal plus a reverse Portal in the other world. Both carry
 * RIFT_PORTAL_TAG in portalTag, and string tags on each entity record its role, its partner's UUID
 * and its creation tick. register() must run once to hook the entity, world and chunk load events
 * that report primary rifts to RiftManager. tick() must be called each server tick so that every
 * 20th call rebuilds the per-player ChunkLoader set held in the static activeViewLoaders map.
 * Floor creation searches for supported ground, shrinking the size if needed, and reshapes terrain
 * on both sides; wall spots come from separate search methods, and outlines are jagged triangle
 * fans built from seeded profiles.
 */
package org.lorderia.strangerthings.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.shape.SpecialFlatPortalShape;
import qouteall.q_misc_util.my_util.DQuaternion;
import qouteall.q_misc_util.my_util.Mesh2D;

public class ImmersivePortalsCompatCore {

    /**
     * Value stored in Portal.portalTag. Every lookup in this class filters on it, so a portal
     * without it is invisible to the rift logic even when its other tags are present.
     */
    private static final String RIFT_PORTAL_TAG = "strangerthings:rift_portal";
    /**
     * Role tags held in the entity's string tag set; markRiftPrimary keeps them exclusive. Primary
     * portals are the ones registered with RiftManager and written to backups, while secondary
     * ones are the reverse side that scanForOrphanedPortals checks.
     */
    private static final String RIFT_PRIMARY_TAG = "strangerthings:rift_primary";
    private static final String RIFT_SECONDARY_TAG = "strangerthings:rift_secondary";
    /**
     * Followed by the partner's UUID string; setPartnerUuid keeps at most one such tag per portal.
     */
    private static final String PARTNER_TAG_PREFIX = "strangerthings:partner:";
    
    private static final double DEFAULT_PORTAL_WIDTH = 2.0;
    private static final double DEFAULT_PORTAL_HEIGHT = 3.0;
    private static final double DEFAULT_FLOOR_PORTAL_WIDTH = 3.0;
    private static final double DEFAULT_FLOOR_PORTAL_DEPTH = 3.0;
    private static final double DEFAULT_WALL_PORTAL_WIDTH = 3.0;
    private static final double DEFAULT_WALL_PORTAL_HEIGHT = 3.0;
    // horizontal search radius when looking for a flat wall
    private static final int WALL_SEARCH_RADIUS = 8;
    private static final int WALL_MIN_SOLID = 7;
    // how many blocks in front of the wall need to be clear
    private static final int WALL_CLEARANCE_DEPTH = 2;
    /**
     * Floor size never shrinks below this. Starting at 3.0, resolveRiftPlacement tries 3.0, 2.55
     * and 2.1675, and its fallback uses 1.842375. A start of 1.6 reaches the 1.5 floor after one
     * shrink.
     */
    private static final double MIN_FLOOR_PORTAL_SIZE = 1.5;
    // shrinks the portal if we can't find a ground spot
    private static final double FLOOR_PORTAL_SHRINK_FACTOR = 0.85;
    /**
     * Lower bound only: findBestPlacement uses max(4, ceil(max(width, depth))), so a 6-wide rift
     * searches 6 blocks each way.
     */
    private static final int FLOOR_SEARCH_RADIUS = 4;
    /**
     * Used as both the downward and the upward reach of findSurfaceY during floor placement, so a
     * surface up to 4 blocks off the requested y can still be found.
     */
    private static final int FLOOR_VERTICAL_SEARCH = 4;
    /**
     * Both percentages use integer division over the footprint cell count. A cell counts toward
     * support when solid support lies 0 to MAX_SUPPORT_DEPTH blocks below it, and toward solid
     * only at depth 0.
     */
    private static final int MIN_SUPPORT_PERCENT = 85;
    private static final int MIN_SOLID_PERCENT = 70;
    /**
     * getSupportDepth checks depths 0 through this value inclusive, so four blocks are probed
     * below each cell.
     */
    private static final int MAX_SUPPORT_DEPTH = 3;
    /**
     * prepareRiftSite fills at most this many blocks under each masked cell, stopping earlier at
     * the first solid support.
     */
    private static final int MAX_FILL_DEPTH = 3;
    /**
     * Horizontal half-extent of the duplicate-detection box; getRiftPortalsNear fixes its vertical
     * half-extent at 1.5. Two rifts closer than 0.75 on x and z and 1.5 on y therefore count as
     * the same spot.
     */
    private static final double RIFT_DUPLICATE_RADIUS = 0.75;
    private static final double RIFT_DUPLICATE_RADIUS_Y = 1.5;
    /**
     * The outline has one point per 10 degrees (2π/36). Radii start at 0.92, vary by up to ±0.18
     * and are clamped into [0.62, 1.0].
     */
    private static final int JAGGED_RIFT_POINTS = 36;
    private static final double JAGGED_BASE_RADIUS = 0.92;
    private static final double JAGGED_RADIUS_JITTER = 0.18;
    private static final double JAGGED_MIN_RADIUS = 0.62;
    private static final double RIFT_CLEAR_INSET = 1.1;
    private static final double[] RIFT_MASK_SAMPLE_OFFSETS = {-0.5, 0.0, 0.5};
    /**
     * The creation tick is stored as a tag suffix, e.g. "strangerthings:created:12000".
     * readCreationTickFromPortal returns -1 when the tag is missing or unparsable.
     */
    private static final String CREATION_TICK_TAG_PREFIX = "strangerthings:created:";
    /**
     * updateViewChunkLoaders runs on every 20th tick() call.
     */
    private static final int RIFT_VIEW_SCAN_INTERVAL_TICKS = 20;

    /**
     * Shared state between scans. Each key is a player, a portal and a destination chunk, and the
     * value is the ChunkLoader currently added for that player through PortalAPI.
     * updateViewChunkLoaders prunes and refills it each scan, and addViewLoadersForPortal reads it
     * to reuse loaders rather than add duplicates.
     */
    private static final Map<RiftViewKey, ChunkLoader> activeViewLoaders = new HashMap<>();
    /**
     * Counts tick() calls; only its remainder modulo RIFT_VIEW_SCAN_INTERVAL_TICKS matters.
     */
    private static long scanTick = 0L;

    /**
     * Source and destination world keys produced by resolveDimensions; a null from there means the
     * world has no rift pairing.
     */
    private record DimensionPair(class_5321<class_1937> sourceDim, class_5321<class_1937> destDim) {
    }

    /**
     * Result of prepareFloorPortal: the resolved source center, the matching destination center,
     * the possibly shrunk size, and the shape profile that both sides share.
     */
    private record FloorPortalSetup(
            class_2338 centerPos,
            class_2338 destCenterPos,
            double finalWidth,
            double finalDepth,
            JaggedRiftProfile jaggedProfile,
            class_3218 destWorld) {
    }

    /**
     * Outcome of a floor placement search. center is the clear cell above support at the chosen
     * surface y, and width and depth may be smaller than requested after shrinking.
     */
    private static final class RiftPlacement {
        final class_2338 center;
        final double width;
        final double depth;

        RiftPlacement(class_2338 center, double width, double depth, boolean adjusted) {
            this.center = center;
            this.width = width;
            this.depth = depth;
        }
    }

    /** which player sees which rift + which destination chunk to preload */
    private static final class RiftViewKey {
        final UUID playerUuid;
        final UUID portalUuid;
        final class_5321<class_1937> destDim;
        final int chunkX;
        final int chunkZ;

        RiftViewKey(UUID playerUuid, UUID portalUuid, class_5321<class_1937> destDim, int chunkX, int chunkZ) {
            this.playerUuid = playerUuid;
            this.portalUuid = portalUuid;
            this.destDim = destDim;
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }

        /**
         * Equality covers all five fields, so a key rebuilt in addViewLoadersForPortal on a later
         * scan matches the stored one. Without it, each scan would add a fresh loader and never
         * find the old one to keep.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof RiftViewKey that)) return false;
            return chunkX == that.chunkX
                    && chunkZ == that.chunkZ
                    && Objects.equals(playerUuid, that.playerUuid)
                    && Objects.equals(portalUuid, that.portalUuid)
                    && Objects.equals(destDim, that.destDim);
        }

        /**
         * Hashes the same five fields that equals compares, as the HashMap lookups in
         * activeViewLoaders require.
         */
        @Override
        public int hashCode() {
            return Objects.hash(playerUuid, portalUuid, destDim, chunkX, chunkZ);
        }
    }

    /**
     * Hooks three load events so primary rifts reach RiftManager whether they come back as single
     * entities, whole worlds or chunks. The same primary may be reported by more than one hook;
     * only discoverRiftPortalsInWorld looks at the result of registerRiftIP.
     */
    public static void register() {
        // grab rifts as they load in
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Returns when world.method_8608() is true, the same guard the create methods use.
            if (world.method_8608()) return;
            if (!(entity instanceof Portal portal)) return;

            if (!RIFT_PORTAL_TAG.equals(portal.portalTag)) {
                return;
            }

            // Besides filtering, isPrimaryRiftPortal writes a role tag on portals that have
            // neither, so the first load settles the role for later loads.
            if (!isPrimaryRiftPortal(world, portal)) {
                return;
            }

            // -1 is passed through unchanged when the portal carries no parsable creation-tick
            // tag.
            long tick = readCreationTickFromPortal(portal);
            RiftManager.registerRiftIP(world, portal.method_5667(), portal.method_24515(), tick);
        });

        ServerWorldEvents.LOAD.register((server, world) -> {
            if (world.method_8608()) return;
            discoverRiftPortalsInWorld(world);
        });

        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (world.method_8608()) return;
            discoverRiftPortalsInChunk(world, chunk);
        });

        // Abyss stack handling registers its own hooks alongside these.
        ImmersivePortalsAbyssStackCompat.register();
        
        StrangerThingsMod.LOGGER.info("[ImmersivePortalsCompatCore] Registered IP rift detection");
    }

    /**
     * Must be called once per server tick for the loader scan to run at its intended rate. With
     * the interval of 20, scans happen on calls 20, 40, 60 and so on.
     */
    public static void tick(MinecraftServer server) {
        scanTick++;
        if (scanTick % RIFT_VIEW_SCAN_INTERVAL_TICKS == 0) {
            updateViewChunkLoaders(server);
        }
    }

    /**
     * Matching portals are collected first and registered after the iteration ends. The log counts
     * only the portals for which registerRiftIP returned true.
     */
    private static void discoverRiftPortalsInWorld(class_3218 world) {
        List<Portal> riftPortals = new ArrayList<>();
        world.method_27909().forEach(entity -> {
            if (entity instanceof Portal p
                    && RIFT_PORTAL_TAG.equals(p.portalTag)
                    && isPrimaryRiftPortal(world, p)) {
                riftPortals.add(p);
            }
        });

        int discovered = 0;
        for (Portal portal : riftPortals) {
            long tick = readCreationTickFromPortal(portal);
            boolean added = RiftManager.registerRiftIP(world, portal.method_5667(), portal.method_24515(), tick);
            if (added) {
                discovered++;
            }
        }

        if (discovered > 0) {
            StrangerThingsMod.LOGGER.info("[IPCompatCore] Discovered {} IP rifts in {}",
                    discovered, world.method_27983().method_29177());
        }
    }

    private static void discoverRiftPortalsInChunk(class_3218 world, class_2818 chunk) {
        // Shifting the chunk coordinates left by 4 gives the first block column. Chunk x = -2
        // gives minX = -32 and a range of -32 to -17, since maxX (-16) is exclusive.
        int minX = chunk.method_12004().field_9181 << 4;
        int minZ = chunk.method_12004().field_9180 << 4;
        int maxX = minX + 16;
        int maxZ = minZ + 16;

        // Scans every entity that method_27909 returns and keeps those whose block position falls
        // inside this chunk, so the cost grows with the world's entity count rather than the
        // chunk's.
        world.method_27909().forEach(entity -> {
            if (entity instanceof Portal portal) {
                class_2338 p = portal.method_24515();
                if (p.method_10263() >= minX && p.method_10263() < maxX
                        && p.method_10260() >= minZ && p.method_10260() < maxZ) {
                    
                    // A return inside the forEach lambda only skips the current entity.
                    if (!RIFT_PORTAL_TAG.equals(portal.portalTag)) {
                        return;
                    }
                    if (!isPrimaryRiftPortal(world, portal)) {
                        return;
                    }

                    long tick = readCreationTickFromPortal(portal);
                    RiftManager.registerRiftIP(world, portal.method_5667(), portal.method_24515(), tick);
                }
            }
        });
    }

    /**
     * Rebuilds the needed loader set from scratch. For each live tracked rift and its live reverse
     * portal, players within view range in that portal's world get a loader around the portal's
     * destination chunk. Loaders no longer needed are removed from players still online and
     * dropped from activeViewLoaders, and the map then takes every needed entry.
     */
    private static void updateViewChunkLoaders(MinecraftServer server) {
        if (server == null) {
            return;
        }

        // View distance has a floor of 8 blocks. chunkRadius is ceil(distance / 16) with a floor
        // of 2: a configured 48 gives 3, 20 gives ceil(1.25) = 2, and 8 gives 1, which is raised
        // to 2.
        double viewDistance = Math.max(8.0, StrangerThingsConfig.getRiftRenderDistance());
        double viewDistanceSq = viewDistance * viewDistance;
        int chunkRadius = Math.max(2, (int) Math.ceil(viewDistance / 16.0));
        Map<RiftViewKey, ChunkLoader> needed = new HashMap<>();

        for (RiftManager.TrackedRiftInfo rift : RiftManager.getActiveIPRifts()) {
            class_3218 world = server.method_3847(rift.worldKey());
            if (world == null) {
                continue;
            }

            class_1297 entity = world.method_14190(rift.uuid());
            // Skips rifts whose entity is missing in that world, is not a Portal, or fails
            // method_5805, the same check isPortalAlive relies on.
            if (!(entity instanceof Portal portal) || !portal.method_5805()) {
                continue;
            }

            addViewLoadersForPortal(world, portal, viewDistanceSq, chunkRadius, needed);

            // The reverse side also gets loaders, around the reverse portal's own destination, for
            // players near it in its world.
            Portal reversePortal = findReversePortal(server, portal);
            if (reversePortal != null && reversePortal.method_5805()) {
                class_3218 reverseWorld = server.method_3847(reversePortal.method_37908().method_27983());
                if (reverseWorld != null) {
                    addViewLoadersForPortal(reverseWorld, reversePortal, viewDistanceSq, chunkRadius, needed);
                }
            }
        }

        Iterator<Map.Entry<RiftViewKey, ChunkLoader>> it = activeViewLoaders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<RiftViewKey, ChunkLoader> entry = it.next();
            if (needed.containsKey(entry.getKey())) {
                continue;
            }
            // The player is looked up by UUID. When none is returned, no PortalAPI removal call
            // happens, but the entry is still dropped from the map.
            class_3222 player = server.method_3760().method_14602(entry.getKey().playerUuid);
            if (player != null) {
                PortalAPI.removeChunkLoaderForPlayer(player, entry.getValue());
            }
            it.remove();
        }

        // needed holds reused loaders under their existing keys, so putAll leaves those in place
        // and adds only the newly created ones.
        activeViewLoaders.putAll(needed);
    }

    /**
     * Adds or reuses one loader for each player in this portal's world whose squared distance to
     * the portal is within viewDistanceSq, centered on the chunk containing the portal's
     * destination. Returns without effect for a null world or portal, when method_31481 is true,
     * or when the destination dimension or position is unset.
     */
    private static void addViewLoadersForPortal(
            class_3218 world, Portal portal, double viewDistanceSq, int chunkRadius,
            Map<RiftViewKey, ChunkLoader> needed) {
        if (world == null || portal == null || portal.method_31481()) {
            return;
        }

        class_243 portalPos = portal.method_19538();
        class_5321<class_1937> destDim = portal.getDestDim();
        class_243 destPos = portal.getDestination();
        if (destDim == null || destPos == null) {
            return;
        }

        // One destination chunk serves all players, but the key still includes the player, so each
        // player owns a separate loader.
        class_1923 destChunk = new class_1923(class_2338.method_49638(destPos));
        for (class_3222 player : world.method_18456()) {
            // The distance is compared squared. With the 8-block minimum, a player 9 blocks away
            // (81 > 64) gets no loader.
            if (player == null || player.method_19538().method_1025(portalPos) > viewDistanceSq) {
                continue;
            }

            RiftViewKey key = new RiftViewKey(
                    player.method_5667(), portal.method_5667(), destDim, destChunk.field_9181, destChunk.field_9180);
            // A player with a matching key keeps the loader already registered with PortalAPI, so
            // addChunkLoaderForPlayer is not called again across scans.
            if (activeViewLoaders.containsKey(key)) {
                needed.put(key, activeViewLoaders.get(key));
                continue;
            }

            ChunkLoader loader = new ChunkLoader(destDim, destChunk.field_9181, destChunk.field_9180, chunkRadius);
            PortalAPI.addChunkLoaderForPlayer(player, loader);
            needed.put(key, loader);
        }
    }

    /**
     * Prefers the partner named by the partner tag. Only without a live partner does it fall back
     * to any rift portal in a box reaching 6 blocks horizontally and 8 vertically around the
     * destination, and it takes the first result, not the nearest. Returns null for a null server
     * or portal, an unset destination, or a destination key that method_3847 resolves to null.
     */
    private static Portal findReversePortal(MinecraftServer server, Portal portal) {
        if (server == null || portal == null) {
            return null;
        }

        class_5321<class_1937> destDim = portal.getDestDim();
        class_243 destPos = portal.getDestination();
        if (destDim == null || destPos == null) {
            return null;
        }

        class_3218 destWorld = server.method_3847(destDim);
        if (destWorld == null) {
            return null;
        }

        Portal linked = getLinkedPartner(destWorld, portal);
        if (linked != null) {
            return linked;
        }

        class_238 destBox = class_238.method_29968(destPos).method_1009(6, 8, 6);
        List<Portal> destPortals = destWorld.method_8390(Portal.class, destBox,
                p -> RIFT_PORTAL_TAG.equals(p.portalTag));
        return destPortals.isEmpty() ? null : destPortals.get(0);
    }

    /**
     * Returns null for null arguments, when no entity has the UUID in this world, when the entity
     * is not a Portal, or when it fails method_5805. The accessors below all go through this
     * method and do nothing when it returns null.
     */
    public static Portal getPortal(class_3218 world, UUID uuid) {
        if (world == null || uuid == null) return null;
        class_1297 entity = world.method_14190(uuid);
        if (entity instanceof Portal p && p.method_5805()) {
            return p;
        }
        return null;
    }

    public static boolean isPortalAlive(class_3218 world, UUID uuid) {
        return getPortal(world, uuid) != null;
    }

    /**
     * Keeps the current axes and changes only the size; nothing is sent to clients here, since
     * syncPortalToClient does that.
     */
    public static void setPortalSize(class_3218 world, UUID uuid, double width, double height) {
        Portal portal = getPortal(world, uuid);
        if (portal == null) return;
        
        portal.setOrientationAndSize(portal.getAxisW(), portal.getAxisH(), width, height);
    }

    public static void syncPortalToClient(class_3218 world, UUID uuid) {
        Portal portal = getPortal(world, uuid);
        if (portal == null) return;
        portal.reloadAndSyncToClient();
    }

    /**
     * Returns {0, 0} for a missing or dead portal, so a zero size and an absent portal look the
     * same to callers.
     */
    public static double[] getPortalSize(class_3218 world, UUID uuid) {
        Portal portal = getPortal(world, uuid);
        if (portal == null) return new double[]{0, 0};
        return new double[]{portal.getWidth(), portal.getHeight()};
    }

    public static void setPortalTeleportable(class_3218 world, UUID uuid, boolean teleportable) {
        Portal portal = getPortal(world, uuid);
        if (portal == null) return;
        portal.setTeleportable(teleportable);
    }

    // a vertical height axis means the rift sits on a wall
    public static boolean isWallRiftPortal(Portal portal) {
        // Floor portals are given axisH (0, 0, 1), whose y component is 0, while wall portals get
        // (0, 1, 0), so the 0.9 threshold separates the two.
        if (portal == null) return false;
        class_243 axisH = portal.getAxisH();
        return axisH != null && Math.abs(axisH.field_1351) > 0.9;
    }

    /**
     * Maps the x, y and z of the portal's normal through class_2350.method_10142. Returns null
     * when the portal or its normal is missing, and collectIPRiftBackupData then substitutes
     * field_11043.
     */
    public static class_2350 getWallRiftFacing(Portal portal) {
        if (portal == null) return null;
        class_243 normal = portal.getNormal();
        if (normal == null) return null;
        
        return class_2350.method_10142(normal.field_1352, normal.field_1351, normal.field_1350);
    }

    /**
     * Adds one role tag with method_5780 and takes the other away with method_5738. Calling it
     * again with the opposite flag therefore switches the role rather than leaving both tags.
     */
    public static void markRiftPrimary(Portal portal, boolean primary) {
        if (portal == null) return;
        if (primary) {
            portal.method_5780(RIFT_PRIMARY_TAG);
            portal.method_5738(RIFT_SECONDARY_TAG);
        } else {
            portal.method_5738(RIFT_PRIMARY_TAG);
            portal.method_5780(RIFT_SECONDARY_TAG);
        }
    }

    /**
     * Looks the partner up only in destWorld, which must be the world the partner lives in.
     * Returns null when the tag is absent or malformed, or when the entity is not a Portal or
     * fails method_5805.
     */
    public static Portal getLinkedPartner(class_3218 destWorld, Portal portal) {
        if (destWorld == null || portal == null) return null;
        UUID partnerUuid = getPartnerUuid(portal);
        if (partnerUuid == null) return null;
        class_1297 entity = destWorld.method_14190(partnerUuid);
        if (entity instanceof Portal p && p.method_5805()) {
            return p;
        }
        return null;
    }

    /**
     * Returns rift portals in the box without a liveness filter, unlike getRiftPortalUUIDsNear; a
     * null world gives an immutable empty list.
     */
    public static List<Portal> getRiftPortalsInBox(class_3218 world, class_238 box) {
        if (world == null) return List.of();
        return world.method_8390(Portal.class, box, 
                p -> RIFT_PORTAL_TAG.equals(p.portalTag));
    }

    /**
     * Converts the block position with class_243.method_24953 and uses the box from
     * getRiftPortalsNear, which is radius wide horizontally and 1.5 vertically.
     */
    public static boolean hasRiftPortalNear(class_3218 world, class_2338 pos, double radius) {
        if (world == null || pos == null) {
            return false;
        }
        return hasRiftPortalNear(world, class_243.method_24953(pos), radius);
    }

    /**
     * The box is built around class_243.method_24954(pos), radius wide on x and z and 1.5 on y,
     * and only portals passing method_5805 are returned. A null world or pos gives an empty
     * mutable list.
     */
    public static List<UUID> getRiftPortalUUIDsNear(class_3218 world, class_2338 pos, double radius) {
        List<UUID> result = new ArrayList<>();
        if (world == null || pos == null) return result;
        class_238 search = class_238.method_29968(class_243.method_24954(pos)).method_1009(radius, 1.5, radius);
        List<Portal> portals = world.method_8390(Portal.class, search,
                p -> p.method_5805() && RIFT_PORTAL_TAG.equals(p.portalTag));
        for (Portal p : portals) {
            result.add(p.method_5667());
        }
        return result;
    }

    /**
     * For each live rift portal in a cube of the given radius, calls closeRiftPortal at that
     * portal's block position with radius 2.5, which closes whichever rift is nearest there.
     * handled records each portal's UUID and its partner's so a pair is not counted twice, and the
     * result counts successful closeRiftPortal calls.
     */
    public static int removePortalsInRadius(class_3218 world, class_2338 pos, double radius) {
        List<Portal> portals = world.method_8390(
                Portal.class,
                class_238.method_29968(class_243.method_24954(pos)).method_1014(radius),
                p -> RIFT_PORTAL_TAG.equals(p.portalTag));

        Set<UUID> handled = new HashSet<>();
        int removed = 0;
        for (Portal portal : portals) {
            if (portal == null || !portal.method_5805()) {
                continue;
            }

            UUID uuid = portal.method_5667();
            if (!handled.add(uuid)) {
                continue;
            }

            UUID partnerUuid = getPartnerUuid(portal);
            if (partnerUuid != null) {
                handled.add(partnerUuid);
            }

            // closeRiftPortal runs in the portal's own world, read from method_37908, rather than
            // in the world argument.
            if (closeRiftPortal((class_3218) portal.method_37908(), portal.method_24515(), 2.5)) {
                removed++;
            }
        }

        StrangerThingsMod.LOGGER.info("[ImmersivePortals] Removed {} rift portal pair(s) near {}", removed, pos);
        return removed;
    }

    /**
     * Keeps the live rift portal closest to the center of pos and discards every other one found
     * in the box, each together with its partner. With three portals at distances 0.2, 0.6 and
     * 1.1, the 0.2 one is kept and the result is 2 when both discards succeed.
     */
    public static int dedupeRiftPortalsNear(class_3218 world, class_2338 pos, double radius) {
        if (world == null || pos == null) {
            return 0;
        }

        class_238 search = class_238.method_29968(class_243.method_24954(pos)).method_1009(radius, 1.5, radius);
        List<Portal> portals = world.method_8390(
                Portal.class, search,
                p -> p.method_5805() && RIFT_PORTAL_TAG.equals(p.portalTag));
        if (portals.size() <= 1) {
            return 0;
        }

        class_243 center = class_243.method_24953(pos);
        // Portals are sorted by squared distance. Ties keep the query's order because List.sort is
        // stable.
        portals.sort(Comparator.comparingDouble(p -> p.method_5707(center)));

        Portal keep = portals.get(0);
        int removed = 0;
        for (int i = 1; i < portals.size(); i++) {
            Portal candidate = portals.get(i);
            if (candidate == null || !candidate.method_5805()) {
                continue;
            }
            // Passing the kept UUID stops discardPortalAndPartner from touching the kept portal
            // even if it is named as a partner.
            if (discardPortalAndPartner(world.method_8503(), candidate, keep.method_5667())) {
                removed++;
            }
        }

        if (removed > 0) {
            StrangerThingsMod.LOGGER.info("[ImmersivePortals] Deduped {} overlapping rift portal(s) near {}", removed, pos);
        }
        return removed;
    }

    /**
     * Discards reverse (secondary) rift portals whose primary partner is gone, together with
     * debris within 8 blocks of each. Only the worlds of tracked rifts and their destinations are
     * scanned, so a world with no tracked rift on either side is never checked.
     */
    public static void scanForOrphanedPortals(MinecraftServer server) {
        if (server == null) return;

        Set<class_5321<class_1937>> worldsToScan = new HashSet<>();
        for (RiftManager.TrackedRiftInfo rift : RiftManager.getActiveIPRifts()) {
            worldsToScan.add(rift.worldKey());
            class_3218 world = server.method_3847(rift.worldKey());
            if (world == null) continue;
            
            class_1297 entity = world.method_14190(rift.uuid());
            if (entity instanceof Portal portal && portal.getDestDim() != null) {
                worldsToScan.add(portal.getDestDim());
            }
        }

        for (class_5321<class_1937> worldKey : worldsToScan) {
            class_3218 world = server.method_3847(worldKey);
            if (world == null) continue;

            // Orphans are gathered first and discarded only after the entity iteration finishes.
            List<Portal> orphans = new ArrayList<>();
            world.method_27909().forEach(entity -> {
                if (entity instanceof Portal portal) {
                    if (!RIFT_PORTAL_TAG.equals(portal.portalTag)) return;
                    if (!portal.method_5752().contains(RIFT_SECONDARY_TAG)) return;
                    
                    class_3218 destWorld = server.method_3847(portal.getDestDim());
                    class_243 primaryPos = portal.getDestination();
                    // The primary portal may only be unloaded with its chunk: keep the reverse portal then
                    if (destWorld != null && primaryPos != null && !destWorld.method_22340(class_2338.method_49638(primaryPos))) return;
                    // A portal with no partner tag, or whose destination key resolves to no world,
                    // gets a null primary here and is treated as orphaned.
                    Portal primary = getLinkedPartner(destWorld, portal);
                    
                    if (primary == null || !primary.method_5805()) {
                        orphans.add(portal);
                    }
                }
            });

            for (Portal orphan : orphans) {
                StrangerThingsMod.LOGGER.info(
                        "[RiftManager] Discarding orphaned reverse portal at {}", orphan.method_24515());
                
                // RiftDebrisManager.findDebrisNear returns class_8113.class_8115 entities within
                // 8.0 of the orphan; the live ones are discarded before the orphan itself.
                List<class_8113.class_8115> debris = RiftDebrisManager.findDebrisNear(
                        world, orphan.method_24515(), 8.0);
                for (class_8113.class_8115 d : debris) {
                    if (d != null && d.method_5805()) {
                        d.method_31472();
                    }
                }
                
                orphan.method_31472();
            }
        }
    }

    /**
     * Picks the rift portal nearest the center of pos inside a cube of searchRadius and finds its
     * reverse. It then discards any other rift portals stacked on either end and hands both
     * portals to RiftAnimationManager.startClientSideClose; the chosen pair is not discarded here.
     * Returns false only when no rift portal is found, so a missing reverse still yields true.
     */
    public static boolean closeRiftPortal(class_3218 world, class_2338 pos, double searchRadius) {
        Portal closest = findNearestRiftPortal(world, pos, searchRadius);

        if (closest == null) {
            return false;
        }

        class_2338 portalCenter = closest.method_24515();
        class_243 portalPos = closest.method_19538();
        class_3218 destWorld = world.method_8503().method_3847(closest.getDestDim());

        Portal reversePortal = null;
        class_2338 destCenter = null;
        if (destWorld != null) {
            reversePortal = getLinkedPartner(destWorld, closest);
            // Without a live tagged partner, the reverse is taken to be the rift portal closest to
            // the destination within 6 blocks horizontally and 8 vertically.
            if (reversePortal == null) {
                class_243 destPos = closest.getDestination();
                if (destPos != null) {
                    destCenter = class_2338.method_49638(destPos);
                    // Right-shifting block x and z by 4 gives chunk coordinates, rounding down for
                    // negatives: x = -17 becomes -2, not -1. The chunk is requested before the box
                    // query so that entities there can be found.
                    destWorld.method_8497(destCenter.method_10263() >> 4, destCenter.method_10260() >> 4);

                    class_238 destBox = class_238.method_29968(destPos).method_1009(6, 8, 6);
                    List<Portal> destPortals = destWorld.method_8390(Portal.class, destBox,
                            p -> RIFT_PORTAL_TAG.equals(p.portalTag));
                    reversePortal = closestPortalTo(destPortals, destPos);
                }
            }
            // destCenter moves from the destination point to the reverse portal's own block
            // position when one is found. It stays null when the destination is unset and no
            // partner exists.
            if (reversePortal != null) {
                destCenter = reversePortal.method_24515();
            }
        }

        // Discards other rift portals within 0.75 horizontally and 1.5 vertically of each end,
        // keeping the chosen ones, so stacked duplicates do not outlive the closing pair.
        discardOverlapping(getRiftPortalsNear(world, portalPos, RIFT_DUPLICATE_RADIUS), closest);
        if (destWorld != null && reversePortal != null) {
            discardOverlapping(getRiftPortalsNear(destWorld, reversePortal.method_19538(), RIFT_DUPLICATE_RADIUS), reversePortal);
        }

        RiftAnimationManager.startClientSideClose(world, closest, reversePortal, portalCenter, destWorld, destCenter);

        StrangerThingsMod.LOGGER.info("[ImmersivePortals] Closing rift portal near {} with collapse animation", pos);
        return true;
    }

    /**
     * Builds a vertical rift at pos facing the given direction, at full size immediately, plus its
     * reverse at the same coordinates in the paired world. Unlike the other create methods, it
     * runs no duplicate check, writes no creation tick and does not call registerRiftIP itself.
     */
    public static boolean createUpsideDownPortal(class_3218 world, class_2338 pos, double width, double height, class_2350 facing) {
        if (world.method_8608()) return false;
        DimensionPair dims = resolveDimensions(world);
        if (dims == null) {
            StrangerThingsMod.LOGGER.warn("[ImmersivePortals] Cannot create portal in: {}", world.method_27983());
            return false;
        }

        class_3218 destWorld = world.method_8503().method_3847(dims.destDim());
        if (destWorld == null) {
            StrangerThingsMod.LOGGER.error("[ImmersivePortals] Dest world not found: {}", dims.destDim());
            return false;
        }

        Portal portal = Portal.ENTITY_TYPE.method_5883(world);
        if (portal == null) return false;

        // The center is the block center raised by 0.5 and nudged 0.01 along facing.
        // createUpsideDownPortalExact subtracts the same offsets when deriving its seed position.
        class_243 portalCenter = class_243.method_24953(pos).method_1031(
                facing.method_10148() * 0.01,
                0.5,
                facing.method_10165() * 0.01
        );
        portal.method_33574(portalCenter);

        // portal width (horizontal) and height (vertical) axes
        class_243 wAxis = switch (facing) {
            // Each horizontal facing gets its own width axis; any other facing falls back to (-1,
            // 0, 0), the same as field_11043.
            case field_11043 -> new class_243(-1, 0, 0);
            case field_11035 -> new class_243(1, 0, 0);
            case field_11034 -> new class_243(0, 0, -1);
            case field_11039 -> new class_243(0, 0, 1);
            default -> new class_243(-1, 0, 0);
        };
        class_243 axisW = wAxis;
        class_243 axisH = new class_243(0, 1, 0);

        portal.setOrientationAndSize(axisW, axisH, width, height);

        // Seeding with pos.method_10063() makes the shape repeatable for the same position.
        JaggedRiftProfile profile = ImmersivePortalsCompat.createJaggedRiftProfileForSeed(pos.method_10063());
        applyJaggedRiftShape(profile, portal, null);

        tagPortal(portal);
        markRiftPrimary(portal, true);

        portal.setDestinationDimension(dims.destDim());
        // The destination equals portalCenter, so the exit point has the same coordinates in the
        // other dimension.
        portal.setDestination(portalCenter);
        portal.setRotationTransformation(new DQuaternion(0, 1, 0, 0));

        world.method_8649(portal);

        // The reverse is built from the already configured and spawned primary, and linkPortalPair
        // does nothing if it came back null.
        Portal reverse = createReversePortal(destWorld, portal);

        linkPortalPair(portal, reverse);

        return true;
    }

    /**
     * The steps run in this order: placement search and destination surface lookup, duplicate
     * check at both centers, terrain reshaping on both sides, spawning the primary, decoration,
     * then the reverse and the link. A duplicate at either end returns false before any block
     * changes, though prepareFloorPortal has already requested the destination chunks.
     */
    public static boolean createFloorPortal(class_3218 world, class_2338 pos, double width, double depth) {
        if (world.method_8608()) return false;
        DimensionPair dims = resolveDimensions(world);
        if (dims == null) return false;

        class_3218 destWorld = world.method_8503().method_3847(dims.destDim());
        if (destWorld == null) return false;

        FloorPortalSetup setup = prepareFloorPortal(world, destWorld, pos, width, depth);
        class_2338 centerPos = setup.centerPos();
        class_2338 destCenterPos = setup.destCenterPos();
        double finalWidth = setup.finalWidth();
        double finalDepth = setup.finalDepth();
        JaggedRiftProfile jaggedProfile = setup.jaggedProfile();

        if (hasRiftPortalNear(world, portalCenterFor(centerPos), RIFT_DUPLICATE_RADIUS)
                || hasRiftPortalNear(destWorld, portalCenterFor(destCenterPos), RIFT_DUPLICATE_RADIUS)) {
            return false;
        }

        prepareRiftSite(world, centerPos, finalWidth, finalDepth, jaggedProfile);
        prepareRiftSite(destWorld, destCenterPos, finalWidth, finalDepth, jaggedProfile);

        Portal portal = Portal.ENTITY_TYPE.method_5883(world);
        if (portal == null) return false;

        class_243 portalCenter = class_243.method_24953(centerPos).method_1031(0, 0.01, 0);
        class_243 destPortalCenter = class_243.method_24953(destCenterPos).method_1031(0, 0.01, 0);
        
        portal.method_33574(portalCenter);
        // Floor orientation: width runs along -x and depth along +z, so the portal lies flat.
        portal.setOrientationAndSize(new class_243(-1, 0, 0), new class_243(0, 0, 1), finalWidth, finalDepth);
        
        applyJaggedRiftShape(jaggedProfile, portal, null);

        tagPortal(portal);
        markRiftPrimary(portal, true);

        portal.setDestinationDimension(dims.destDim());
        portal.setDestination(destPortalCenter);
        // Floor primaries use this rotation, and createReversePortal gives floor reverses the same
        // one.
        portal.setRotationTransformation(new DQuaternion(0, 0, 1, 0));

        world.method_8649(portal);

        // decorateRift draws a fresh random seed on each call, so the corrupted rims on the two
        // sides differ, unlike createAnimatedFloorPortal, which shares one seed.
        decorateRift(world, centerPos, finalWidth, finalDepth, jaggedProfile);
        decorateRift(destWorld, destCenterPos, finalWidth, finalDepth, jaggedProfile);

        Portal reverse = createReversePortal(destWorld, portal);

        linkPortalPair(portal, reverse);

        return true;
    }

    /**
     * Recreates a floor rift at exact centers with no placement search or terrain changes, stores
     * the creation tick and registers the rift directly. A null destPortalCenter reuses
     * portalCenter in the other world, and a rift already within 0.75 horizontally and 1.5
     * vertically of either center makes the method return false.
     */
    public static boolean createFloorPortalExact(class_3218 world, class_243 portalCenter, class_243 destPortalCenter, 
                                                  double width, double depth, long creationTick) {
        if (world == null || world.method_8608() || portalCenter == null) return false;
        
        DimensionPair dims = resolveDimensions(world);
        if (dims == null) return false;
        
        class_3218 destWorld = world.method_8503().method_3847(dims.destDim());
        if (destWorld == null) return false;

        class_243 sourceCenter = portalCenter;
        class_243 targetCenter = destPortalCenter != null ? destPortalCenter : portalCenter;

        if (hasRiftPortalNear(world, sourceCenter, RIFT_DUPLICATE_RADIUS)
                || hasRiftPortalNear(destWorld, targetCenter, RIFT_DUPLICATE_RADIUS)) {
            return false;
        }

        Portal portal = Portal.ENTITY_TYPE.method_5883(world);
        if (portal == null) return false;
        // The shape seed is the block position containing sourceCenter, so a rift rebuilt at the
        // same center gets the same outline each time.
        JaggedRiftProfile jaggedProfile = createJaggedRiftProfile(class_2338.method_49638(sourceCenter).method_10063());

        portal.method_33574(sourceCenter);
        portal.setOrientationAndSize(new class_243(-1, 0, 0), new class_243(0, 0, 1), width, depth);
        applyJaggedRiftShape(jaggedProfile, portal, null);

        tagPortal(portal);
        markRiftPrimary(portal, true);

        portal.setDestinationDimension(dims.destDim());
        portal.setDestination(targetCenter);
        portal.setRotationTransformation(new DQuaternion(0, 0, 1, 0));

        // A negative creationTick, such as the -1 from a missing tag, is replaced by
        // RiftManager.getCurrentTick().
        long tick = creationTick >= 0 ? creationTick : RiftManager.getCurrentTick();
        writeCreationTickToPortal(portal, tick);
        // The tick tag is written before spawning, and registerRiftIP then receives the same tick
        // value.
        world.method_8649(portal);
        RiftManager.registerRiftIP(world, portal.method_5667(), portal.method_24515(), tick);

        Portal reverse = createReversePortal(destWorld, portal);
        linkPortalPair(portal, reverse);

        return true;
    }

    /**
     * Wall counterpart of createFloorPortalExact. A null world, center or facing, a world without
     * a pairing, or an existing rift near either center makes it return false. The axes are
     * ImmersivePortalsCompat.getWallAxisW(facing) and the vertical axis.
     */
    public static boolean createUpsideDownPortalExact(class_3218 world, class_243 portalCenter,
                                                      class_243 destPortalCenter,
                                                      double width, double height,
                                                      class_2350 facing, long creationTick) {
        if (world == null || world.method_8608() || portalCenter == null || facing == null) {
            return false;
        }

        DimensionPair dims = resolveDimensions(world);
        if (dims == null) return false;

        class_3218 destWorld = world.method_8503().method_3847(dims.destDim());
        if (destWorld == null) return false;

        class_243 targetCenter = destPortalCenter != null ? destPortalCenter : portalCenter;

        if (hasRiftPortalNear(world, portalCenter, RIFT_DUPLICATE_RADIUS)
                || hasRiftPortalNear(destWorld, targetCenter, RIFT_DUPLICATE_RADIUS)) {
            return false;
        }

        Portal portal = Portal.ENTITY_TYPE.method_5883(world);
        if (portal == null) return false;

        class_243 axisW = ImmersivePortalsCompat.getWallAxisW(facing);
        class_243 axisH = new class_243(0, 1, 0);

        portal.method_33574(portalCenter);
        portal.setOrientationAndSize(axisW, axisH, width, height);
        
        // Subtracts the 0.01 facing nudge and the 0.5 lift that createUpsideDownPortal adds before
        // taking the block position used as the shape seed.
        class_2338 centerPos = class_2338.method_49638(portalCenter.method_1023(
                facing.method_10148() * 0.01, 0.5, facing.method_10165() * 0.01));
        JaggedRiftProfile profile = ImmersivePortalsCompat.createJaggedRiftProfileForSeed(centerPos.method_10063());
        applyJaggedRiftShape(profile, portal, null);

        tagPortal(portal);
        markRiftPrimary(portal, true);

        portal.setDestinationDimension(dims.destDim());
        portal.setDestination(targetCenter);
        portal.setRotationTransformation(new DQuaternion(0, 1, 0, 0));

        long tick = creationTick >= 0 ? creationTick : RiftManager.getCurrentTick();
        writeCreationTickToPortal(portal, tick);
        world.method_8649(portal);
        RiftManager.registerRiftIP(world, portal.method_5667(), portal.method_24515(), tick);

        Portal reverse = createReversePortal(destWorld, portal);
        linkPortalPair(portal, reverse);

        return true;
    }

    /**
     * Spawns a 0.1 by 0.1 floor rift and its reverse, neither teleportable, and corrupts the
     * terrain around both. It then passes the final size, a 70-tick duration and onComplete to
     * RiftAnimationManager.startClientSideOpen. If a rift already sits near either center it
     * returns false, and the portal entity created first is never added to a world.
     */
    public static boolean createAnimatedFloorPortal(class_3218 world, class_2338 pos, double width, double depth,
                                                     Runnable onComplete) {
        if (world.method_8608()) return false;
        DimensionPair dims = resolveDimensions(world);
        if (dims == null) return false;

        class_3218 destWorld = world.method_8503().method_3847(dims.destDim());
        if (destWorld == null) return false;

        Portal portal = Portal.ENTITY_TYPE.method_5883(world);
        if (portal == null) return false;

        FloorPortalSetup setup = prepareFloorPortal(world, destWorld, pos, width, depth);
        class_2338 centerPos = setup.centerPos();
        class_2338 destCenterPos = setup.destCenterPos();
        double finalWidth = setup.finalWidth();
        double finalDepth = setup.finalDepth();
        JaggedRiftProfile jaggedProfile = setup.jaggedProfile();

        if (hasRiftPortalNear(world, portalCenterFor(centerPos), RIFT_DUPLICATE_RADIUS)
                || hasRiftPortalNear(destWorld, portalCenterFor(destCenterPos), RIFT_DUPLICATE_RADIUS)) {
            StrangerThingsMod.LOGGER.warn(
                    "[ImmersivePortals] Rift already exists at {} or {} - skipping",
                    centerPos, destCenterPos);
            return false;
        }

        prepareRiftSite(world, centerPos, finalWidth, finalDepth, jaggedProfile);
        prepareRiftSite(destWorld, destCenterPos, finalWidth, finalDepth, jaggedProfile);

        double startSize = 0.1;
        class_243 portalCenter = new class_243(centerPos.method_10263() + 0.5, centerPos.method_10264() + 0.01, centerPos.method_10260() + 0.5);
        class_243 destPortalCenter = new class_243(destCenterPos.method_10263() + 0.5, destCenterPos.method_10264() + 0.01, destCenterPos.method_10260() + 0.5);

        portal.method_33574(portalCenter);
        portal.setOrientationAndSize(new class_243(-1, 0, 0), new class_243(0, 0, 1), startSize, startSize);

        applyJaggedRiftShape(jaggedProfile, portal, null);

        tagPortal(portal);
        markRiftPrimary(portal, true);
        // Nothing in this method turns teleporting back on; setPortalTeleportable can do that.
        portal.setTeleportable(false);

        portal.setDestinationDimension(dims.destDim());
        portal.setDestination(destPortalCenter);
        portal.setRotationTransformation(new DQuaternion(0, 0, 1, 0));

        // The creation tick is written and the rift is registered immediately, before the opening
        // finishes.
        writeCreationTickToPortal(portal, RiftManager.getCurrentTick());
        world.method_8649(portal);
        RiftManager.registerRiftIP(world, portal.method_5667(),
                portal.method_24515(), RiftManager.getCurrentTick());

        Portal reversePortal = createReversePortal(destWorld, portal);

        linkPortalPair(portal, reversePortal);
        if (reversePortal != null) {
            reversePortal.setTeleportable(false);
            // Copies the primary's reversed shape onto the reverse, matching what
            // createReversePortal already set.
            mirrorRiftShape(portal, reversePortal);
        }

        // One seed drives both rims, and createPositionRandom mixes it with each block position,
        // so blocks at equal coordinates on the two sides get the same random sequence.
        long rimSeed = world.method_8409().method_43055();
        playRiftOpenSound(world, centerPos);
        playRiftOpenSound(destWorld, destCenterPos);
        applyRiftCorruption(world, centerPos, finalWidth, finalDepth, jaggedProfile, rimSeed);
        applyRiftCorruption(destWorld, destCenterPos, finalWidth, finalDepth, jaggedProfile, rimSeed);

        RiftAnimationManager.startClientSideOpen(world, portal, reversePortal, centerPos, destWorld, destCenterPos,
                finalWidth, finalDepth, 70, onComplete);

        StrangerThingsMod.LOGGER.info("[ImmersivePortals] Registered animated floor portal at {} ({}x{} over {} ticks)",
                centerPos, finalWidth, finalDepth, 70);

        return true;
    }

    /**
     * Wall counterpart of createAnimatedFloorPortal. The destination uses the same baseCenter and
     * the same portal center, with the opposite facing for site clearing, and the opening
     * animation also receives facing.
     */
    public static boolean createAnimatedWallPortal(class_3218 world, class_2338 baseCenter, 
                                                   double width, double height,
                                                   class_2350 facing, Runnable onComplete) {
        if (world.method_8608()) return false;
        DimensionPair dims = resolveDimensions(world);
        if (dims == null) return false;

        class_3218 destWorld = world.method_8503().method_3847(dims.destDim());
        if (destWorld == null) return false;

        Portal portal = Portal.ENTITY_TYPE.method_5883(world);
        if (portal == null) return false;

        JaggedRiftProfile jaggedProfile = createJaggedRiftProfile(baseCenter.method_10063());

        destWorld.method_8497(baseCenter.method_10263() >> 4, baseCenter.method_10260() >> 4);

        class_2350 destFacing = facing.method_10153();
        class_2338 destBaseCenter = baseCenter;
        destWorld.method_8497(destBaseCenter.method_10263() >> 4, destBaseCenter.method_10260() >> 4);

        // Clearing runs before the duplicate check below, so blocks on both sides are cleared even
        // when the method then returns false.
        prepareWallRiftSite(world, baseCenter, facing, width, height, jaggedProfile);
        prepareWallRiftSite(destWorld, destBaseCenter, destFacing, width, height, jaggedProfile);

        // wallPortalCenter places the plane 0.005 from the wall side of the block column and
        // halfway up height.
        class_243 portalCenter = wallPortalCenter(baseCenter, facing, height);
        class_243 destPortalCenter = portalCenter;

        if (hasRiftPortalNear(world, portalCenter, RIFT_DUPLICATE_RADIUS)
                || hasRiftPortalNear(destWorld, destPortalCenter, RIFT_DUPLICATE_RADIUS)) {
            StrangerThingsMod.LOGGER.warn(
                    "[ImmersivePortals] Wall rift already exists at {} - skipping", baseCenter);
            return false;
        }

        double startSize = 0.1;
        class_243 axisW = ImmersivePortalsCompat.getWallAxisW(facing);
        class_243 axisH = new class_243(0, 1, 0);

        portal.method_33574(portalCenter);
        portal.setOrientationAndSize(axisW, axisH, startSize, startSize);

        applyJaggedRiftShape(jaggedProfile, portal, null);

        tagPortal(portal);
        markRiftPrimary(portal, true);
        portal.setTeleportable(false);

        portal.setDestinationDimension(dims.destDim());
        portal.setDestination(destPortalCenter);
        portal.setRotationTransformation(new DQuaternion(0, 1, 0, 0));

        writeCreationTickToPortal(portal, RiftManager.getCurrentTick());
        world.method_8649(portal);
        RiftManager.registerRiftIP(world, portal.method_5667(),
                portal.method_24515(), RiftManager.getCurrentTick());

        Portal reversePortal = createReversePortal(destWorld, portal);

        linkPortalPair(portal, reversePortal);
        if (reversePortal != null) {
            reversePortal.setTeleportable(false);
            // The reverse receives the unreversed jagged shape from the same profile, replacing
            // the reversed copy that createReversePortal set.
            applyJaggedRiftShape(jaggedProfile, reversePortal, null);
        }

        playRiftOpenSound(world, baseCenter);
        playRiftOpenSound(destWorld, destBaseCenter);

        RiftAnimationManager.startClientSideOpen(world, portal, reversePortal, baseCenter, destWorld, destBaseCenter,
                width, height, 70, onComplete, facing);

        StrangerThingsMod.LOGGER.info("[ImmersivePortals] Created animated wall portal at {} facing {} ({}x{})",
                baseCenter, facing, width, height);

        return true;
    }

    /**
     * Pairs class_1937.field_25179 with UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY in either
     * direction, comparing keys by reference. Any other world gives null, which every create
     * method treats as failure.
     */
    private static DimensionPair resolveDimensions(class_3218 world) {
        class_5321<class_1937> sourceDim = world.method_27983();
        if (sourceDim == class_1937.field_25179) {
            return new DimensionPair(sourceDim, UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        }
        if (sourceDim == UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY) {
            return new DimensionPair(sourceDim, class_1937.field_25179);
        }
        return null;
    }

    /**
     * Writes each portal's UUID into the other's partner tag; a null on either side leaves both
     * portals untouched.
     */
    private static void linkPortalPair(Portal primary, Portal reverse) {
        if (primary == null || reverse == null) return;
        setPartnerUuid(primary, reverse.method_5667());
        setPartnerUuid(reverse, primary.method_5667());
    }

    private static void setPartnerUuid(Portal portal, UUID partnerUuid) {
        // Existing partner tags are removed first, so relinking never leaves two partners on one
        // portal.
        portal.method_5752().removeIf(t -> t.startsWith(PARTNER_TAG_PREFIX));
        portal.method_5780(PARTNER_TAG_PREFIX + partnerUuid.toString());
    }

    /**
     * Reads the first partner tag found. A malformed suffix returns null at once rather than
     * trying another tag.
     */
    private static UUID getPartnerUuid(Portal portal) {
        if (portal == null) return null;
        for (String tag : portal.method_5752()) {
            if (tag.startsWith(PARTNER_TAG_PREFIX)) {
                try {
                    return UUID.fromString(tag.substring(PARTNER_TAG_PREFIX.length()));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Explicit role tags win. A rift portal with neither tag is classed by its world, primary in
     * class_1937.field_25179 and secondary elsewhere, and the decision is written back as a tag so
     * it holds on later loads.
     */
    private static boolean isPrimaryRiftPortal(class_3218 world, Portal portal) {
        if (portal.method_5752().contains(RIFT_PRIMARY_TAG)) {
            return true;
        }
        if (portal.method_5752().contains(RIFT_SECONDARY_TAG)) {
            return false;
        }
        boolean primary = class_1937.field_25179.equals(world.method_27983());
        markRiftPrimary(portal, primary);
        return primary;
    }

    private static long readCreationTickFromPortal(Portal portal) {
        for (String tag : portal.method_5752()) {
            if (tag.startsWith(CREATION_TICK_TAG_PREFIX)) {
                try {
                    return Long.parseLong(tag.substring(CREATION_TICK_TAG_PREFIX.length()));
                } catch (NumberFormatException e) {
                    return -1L;
                }
            }
        }
        return -1L;
    }

    /**
     * Replaces any older creation-tick tag so that readCreationTickFromPortal cannot see two
     * values.
     */
    private static void writeCreationTickToPortal(Portal portal, long tick) {
        portal.method_5752().removeIf(t -> t.startsWith(CREATION_TICK_TAG_PREFIX));
        portal.method_5780(CREATION_TICK_TAG_PREFIX + tick);
    }

    /**
     * Sets the rift marker and calls disableDefaultAnimation; both sides of every pair pass
     * through here.
     */
    private static void tagPortal(Portal portal) {
        portal.portalTag = RIFT_PORTAL_TAG;
        portal.disableDefaultAnimation();
    }

    /**
     * Builds the reverse with PortalAPI.createReversePortal, copies the reversed shape, tags it
     * secondary and spawns it in destWorld. For floor sources, whose axisH has an absolute y below
     * 0.1, the reverse also gets the floor rotation. Returns null when the API does, and nothing
     * is spawned in that case.
     */
    private static Portal createReversePortal(class_3218 destWorld, Portal sourcePortal) {
        Portal reversePortal = PortalAPI.createReversePortal(sourcePortal);
        if (reversePortal != null) {
            if (sourcePortal.getPortalShape() != null) {
                reversePortal.setPortalShape(sourcePortal.getPortalShape().getReverse());
            }

            class_243 axisH = sourcePortal.getAxisH();
            boolean isFloor = Math.abs(axisH.field_1351) < 0.1;
            if (isFloor) {
                reversePortal.setRotationTransformation(new DQuaternion(0, 0, 1, 0));
            }

            tagPortal(reversePortal);
            markRiftPrimary(reversePortal, false);
            destWorld.method_8649(reversePortal);
        }
        return reversePortal;
    }

    /**
     * Resolves the source placement, then puts the destination at the same x and z. Its y comes
     * from findSurfaceY searching 19 blocks down and 19 up from the source y, or is the source y
     * when no surface is found. The destination chunk is requested before the surface search so
     * that its blocks can be read.
     */
    private static FloorPortalSetup prepareFloorPortal(class_3218 world, class_3218 destWorld,
                                                       class_2338 pos, double width, double depth) {
        RiftPlacement placement = resolveRiftPlacement(world, pos, width, depth);
        class_2338 centerPos = placement.center;
        double finalWidth = placement.width;
        double finalDepth = placement.depth;

        destWorld.method_8497(centerPos.method_10263() >> 4, centerPos.method_10260() >> 4);

        JaggedRiftProfile jaggedProfile = createJaggedRiftProfile(centerPos.method_10063());

        int destSurfaceY = findSurfaceY(destWorld, centerPos, 19, 19);
        if (destSurfaceY == Integer.MIN_VALUE) {
            destSurfaceY = centerPos.method_10264();
        }
        class_2338 destCenterPos = new class_2338(centerPos.method_10263(), destSurfaceY, centerPos.method_10260());

        destWorld.method_8497(destCenterPos.method_10263() >> 4, destCenterPos.method_10260() >> 4);
        
        return new FloorPortalSetup(centerPos, destCenterPos, finalWidth, finalDepth, jaggedProfile, destWorld);
    }

    /**
     * Discards each live portal in the list except keep, which is compared by identity.
     */
    private static void discardOverlapping(List<Portal> portals, Portal keep) {
        for (Portal p : portals) {
            if (p != null && p.method_5805() && p != keep) {
                p.method_31472();
            }
        }
    }

    /**
     * Searches a cube of radius around class_243.method_24954(pos) and returns the rift portal
     * with the smallest squared distance to class_243.method_24953(pos); dead portals are not
     * filtered out.
     */
    private static Portal findNearestRiftPortal(class_3218 world, class_2338 pos, double radius) {
        class_238 searchBox = class_238.method_29968(
                class_243.method_24954(pos)).method_1014(radius);

        List<Portal> riftPortals = world.method_8390(Portal.class, searchBox,
                p -> RIFT_PORTAL_TAG.equals(p.portalTag));

        if (riftPortals.isEmpty()) return null;

        class_243 target = class_243.method_24953(pos);
        return riftPortals.stream()
                .min(Comparator.comparingDouble(p -> p.method_5707(target)))
                .orElse(null);
    }

    /**
     * The vertical half-extent is fixed at 1.5 whatever the radius; a null world or center gives
     * an empty list.
     */
    private static List<Portal> getRiftPortalsNear(class_3218 world, class_243 center, double radius) {
        if (world == null || center == null) return Collections.emptyList();
        class_238 searchBox = class_238.method_29968(center).method_1009(radius, 1.5, radius);
        return world.method_8390(Portal.class, searchBox,
                p -> RIFT_PORTAL_TAG.equals(p.portalTag));
    }

    private static boolean hasRiftPortalNear(class_3218 world, class_243 center, double radius) {
        return !getRiftPortalsNear(world, center, radius).isEmpty();
    }

    /**
     * Discards the portal and, when its partner tag resolves in the portal's destination world,
     * the live partner too, unregistering each from RiftManager first. Neither is touched if it
     * carries keepUuid. Returns false for null inputs, a dead portal or the kept portal itself,
     * and otherwise true even when no partner was found.
     */
    private static boolean discardPortalAndPartner(MinecraftServer server, Portal portal, UUID keepUuid) {
        if (server == null || portal == null || !portal.method_5805()) {
            return false;
        }
        if (keepUuid != null && keepUuid.equals(portal.method_5667())) {
            return false;
        }

        UUID partnerUuid = getPartnerUuid(portal);
        if (partnerUuid != null) {
            class_5321<class_1937> destDim = portal.getDestDim();
            class_3218 destWorld = destDim != null ? server.method_3847(destDim) : null;
            if (destWorld != null) {
                class_1297 partnerEntity = destWorld.method_14190(partnerUuid);
                if (partnerEntity instanceof Portal partner
                        && partner.method_5805()
                        && (keepUuid == null || !keepUuid.equals(partner.method_5667()))) {
                    RiftManager.unregisterRiftIP(partner.method_5667());
                    partner.method_31472();
                }
            }
        }

        RiftManager.unregisterRiftIP(portal.method_5667());
        portal.method_31472();
        return true;
    }

    /**
     * Returns the nearest portal by squared distance to center, or null for a null or empty list
     * or a null center.
     */
    private static Portal closestPortalTo(List<Portal> portals, class_243 center) {
        if (portals == null || portals.isEmpty() || center == null) return null;
        return portals.stream()
                .min(Comparator.comparingDouble(p -> p.method_5707(center)))
                .orElse(null);
    }

    /**
     * Applies the same 0.01 lift that floor portals get above the block center, so duplicate
     * checks test the spot a new floor rift would occupy.
     */
    private static class_243 portalCenterFor(class_2338 pos) {
        return class_243.method_24953(pos).method_1031(0, 0.01, 0);
    }

    /**
     * Builds one shape from the profile; a non-null reversePortal gets its reversed form.
     */
    private static void applyJaggedRiftShape(JaggedRiftProfile profile, Portal portal, Portal reversePortal) {
        SpecialFlatPortalShape shape = createJaggedRiftShape(profile);
        portal.setPortalShape(shape);
        if (reversePortal != null) {
            reversePortal.setPortalShape(shape.getReverse());
        }
    }

    private static void mirrorRiftShape(Portal portal, Portal reversePortal) {
        if (portal.getPortalShape() != null) {
            reversePortal.setPortalShape(portal.getPortalShape().getReverse());
        }
    }

    /**
     * Forms a triangle fan from the local origin through each pair of neighbouring outline points.
     * The modulo wraps index 35 back to 0, closing the loop with 36 triangles. Every point lies
     * within radius 1.0 of the origin because the radii are clamped to 1.0.
     */
    private static SpecialFlatPortalShape createJaggedRiftShape(JaggedRiftProfile profile) {
        Mesh2D mesh = new Mesh2D();
        for (int i = 0; i < JAGGED_RIFT_POINTS; i++) {
            int next = (i + 1) % JAGGED_RIFT_POINTS;
            mesh.addTriangle(
                    0.0, 0.0,
                    profile.xs[i], profile.ys[i],
                    profile.xs[next], profile.ys[next]);
        }
        return new SpecialFlatPortalShape(mesh);
    }

    /**
     * Draws one random angle offset, then one jitter value per point plus an extra value for each
     * index divisible by 5, so the same seeded random always yields the same outline.
     */
    private static JaggedRiftProfile createJaggedRiftProfile(class_5819 random) {
        double angleStep = Math.PI * 2.0 / JAGGED_RIFT_POINTS;
        double angleOffset = random.method_43058() * Math.PI * 2.0;
        double[] xs = new double[JAGGED_RIFT_POINTS];
        double[] ys = new double[JAGGED_RIFT_POINTS];
        for (int i = 0; i < JAGGED_RIFT_POINTS; i++) {
            double angle = angleOffset + angleStep * i;
            // Jitter spans [-0.18, 0.18), giving raw radii from 0.74 to just under 1.10. A draw of
            // 0.75 gives jitter 0.09 and radius 1.01, which is clamped to 1.0. With these
            // constants the 0.62 lower clamp never takes effect.
            double jitter = (random.method_43058() - 0.5) * 2.0 * JAGGED_RADIUS_JITTER;
            double radius = class_3532.method_15350(JAGGED_BASE_RADIUS + jitter, JAGGED_MIN_RADIUS, 1.0);
            // Indices 0, 5, …, 35 get up to 0.08 more before the same clamp, pushing those points
            // outward.
            if (i % 5 == 0) {
                radius = class_3532.method_15350(radius + random.method_43058() * 0.08, JAGGED_MIN_RADIUS, 1.0);
            }
            xs[i] = Math.cos(angle) * radius;
            ys[i] = Math.sin(angle) * radius;
        }
        return new JaggedRiftProfile(xs, ys);
    }

    /**
     * Seeds class_5819.method_43049 with the value, so equal seeds give identical profiles.
     */
    private static JaggedRiftProfile createJaggedRiftProfile(long seed) {
        return createJaggedRiftProfile(class_5819.method_43049(seed));
    }

    /**
     * For each footprint cell inside the jagged mask, clears the surface-row block when it is
     * non-empty and isClearForRift accepts it. It then fills up to MAX_FILL_DEPTH blocks downward
     * until solid support is met, each fill taking the state pickFillState chooses from the block
     * below.
     */
    private static void prepareRiftSite(class_3218 world, class_2338 centerPos,
                                        double width, double depth, JaggedRiftProfile jaggedProfile) {
        // Footprint offsets: width 3 gives -1..1, and width 2 gives -1..0.
        int minX = getMinOffset(width);
        int maxX = getMaxOffset(width);
        int minZ = getMinOffset(depth);
        int maxZ = getMaxOffset(depth);
        class_2338.class_2339 mutable = new class_2338.class_2339();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                if (!ImmersivePortalsCompat.isWithinRiftMask(jaggedProfile, x, z, width, depth)) {
                    continue;
                }

                int surfaceY = centerPos.method_10264();
                mutable.method_10103(centerPos.method_10263() + x, surfaceY, centerPos.method_10260() + z);
                class_2680 topState = world.method_8320(mutable);
                if (!topState.method_26215() && ImmersivePortalsCompat.isClearForRift(world, mutable)) {
                    world.method_8501(mutable, class_2246.field_10124.method_9564());
                }

                class_2338 fillPos = mutable.method_10074();
                for (int depthFilled = 0; depthFilled < MAX_FILL_DEPTH; depthFilled++) {
                    if (isSolidSupport(world, fillPos)) {
                        break;
                    }
                    if (ImmersivePortalsCompat.isClearForRift(world, fillPos)) {
                        // Filling runs top-down, so the block read beneath a fill may itself be
                        // filled on the next pass; until then pickFillState sees whatever is
                        // already there.
                        world.method_8501(fillPos, pickFillState(world, fillPos.method_10074()));
                    }
                    fillPos = fillPos.method_10074();
                }
            }
        }
    }

    /**
     * Clears a rectangle starting at baseCenter: columns from -ceil(width/2) to +ceil(width/2)
     * along facing.method_10170(), and ceil(height) rows up. Width 3 and height 3 give 5 columns
     * by 3 rows. A non-empty block is replaced when method_45474 is true or method_26212 is false.
     */
    private static void prepareWallRiftSite(class_3218 world, class_2338 baseCenter, class_2350 facing,
                                            double width, double height, JaggedRiftProfile jaggedProfile) {
        int halfW = (int) Math.ceil(width / 2.0);
        int fullH = (int) Math.ceil(height);
        class_2350 rightDir = facing.method_10170();

        for (int h = 0; h < fullH; h++) {
            for (int w = -halfW; w <= halfW; w++) {
                class_2338 clearPos = baseCenter.method_10079(rightDir, w).method_10086(h);

                class_2680 state = world.method_8320(clearPos);
                if (!state.method_26215()) {
                    if (state.method_45474() || !state.method_26212(world, clearPos)) {
                        world.method_8501(clearPos, class_2246.field_10124.method_9564());
                    }
                }
            }
        }
    }

    /**
     * Converts surface blocks one row below centerPos to UPSIDE_DOWN_GRASS or UPSIDE_DOWN_DIRT in
     * a noisy ellipse, plus scattered blocks in a ring past its edge. Each cell's normalized
     * squared distance gets noise in [-0.125, 0.125). At or under 0.90 the block converts; between
     * 1.25 and 1.60 it converts with a 15% chance.
     */
    private static void applyRiftCorruption(class_3218 world, class_2338 centerPos,
                                            double width, double depth, JaggedRiftProfile jaggedProfile,
                                            long seed) {
        // Radii never drop below 1, and the scan reaches 2 blocks past them; width 3 gives radiusX
        // 1.5 and x from -4 to 4.
        double radiusX = Math.max(1.0, width / 2.0);
        double radiusZ = Math.max(1.0, depth / 2.0);
        int edgeRadiusX = (int) Math.ceil(radiusX) + 2;
        int edgeRadiusZ = (int) Math.ceil(radiusZ) + 2;
        int surfaceY = centerPos.method_10264() - 1;
        class_2338.class_2339 mutable = new class_2338.class_2339();

        for (int x = -edgeRadiusX; x <= edgeRadiusX; x++) {
            for (int z = -edgeRadiusZ; z <= edgeRadiusZ; z++) {
                double nx = x / radiusX;
                double nz = z / radiusZ;
                double dist = nx * nx + nz * nz;
                mutable.method_10103(centerPos.method_10263() + x, surfaceY, centerPos.method_10260() + z);
                // Each cell gets its own random from the seed and its position, whether or not the
                // cell passes the surface check. For cell (1, 1) with radii of 1.5, dist is 0.889,
                // so edge lands between 0.764 and 1.014 and the block converts only when the noise
                // keeps edge at or below 0.90.
                class_5819 random = createPositionRandom(seed, mutable);
                double edge = dist + (random.method_43058() - 0.5) * 0.25;
                class_2680 state = world.method_8320(mutable);
                if (!ImmersivePortalsCompat.isSurfaceBlock(state)) {
                    continue;
                }

                if (edge <= 0.90) {
                    // Grass is chosen only when method_26215 is true for the block above;
                    // otherwise dirt is used.
                    if (world.method_8320(mutable.method_10084()).method_26215()) {
                        world.method_8501(mutable, ModBlocks.UPSIDE_DOWN_GRASS.method_9564());
                    } else {
                        world.method_8501(mutable, ModBlocks.UPSIDE_DOWN_DIRT.method_9564());
                    }
                    // A quarter of the converted inner cells also emit one class_2398.field_11251
                    // particle just above the block.
                    if (random.method_43057() < 0.25F) {
                        world.method_14199(class_2398.field_11251,
                                mutable.method_10263() + 0.5, mutable.method_10264() + 1.05, mutable.method_10260() + 0.5,
                                1, 0.15, 0.10, 0.15, 0.02);
                    }
                } else if (edge > 1.25 && edge <= 1.60 && random.method_43057() < 0.15F) {
                    // shred the perimeter
                    if (world.method_8320(mutable.method_10084()).method_26215()) {
                        world.method_8501(mutable, ModBlocks.UPSIDE_DOWN_GRASS.method_9564());
                    } else {
                        world.method_8501(mutable, ModBlocks.UPSIDE_DOWN_DIRT.method_9564());
                    }
                }
            }
        }
    }

    /**
     * Plays the open sound, corrupts the terrain with a fresh seed from
     * method_8409().method_43055(), and spawns core particles through ImmersivePortalsCompat.
     * createFloorPortal calls it once for each side.
     */
    private static void decorateRift(class_3218 world, class_2338 centerPos,
                                     double width, double depth, JaggedRiftProfile jaggedProfile) {
        playRiftOpenSound(world, centerPos);
        applyRiftCorruption(world, centerPos, width, depth, jaggedProfile, world.method_8409().method_43055());
        ImmersivePortalsCompat.spawnRiftCoreParticles(world, centerPos, width, depth);
    }

    /**
     * Uses fixed 2.0F and 0.5F arguments, a null first argument and category
     * class_3419.field_15251.
     */
    private static void playRiftOpenSound(class_3218 world, class_2338 centerPos) {
        world.method_8396(null, centerPos, class_3417.field_38066, class_3419.field_15251, 2.0F, 0.5F);
    }

    /**
     * Runs the full floor placement search and returns only its center; the possibly shrunk size
     * is not returned.
     */
    public static class_2338 findBestFloorRiftPos(class_3218 world, class_2338 pos, double width, double depth) {
        return resolveRiftPlacement(world, pos, width, depth).center;
    }

    /**
     * Runs up to three rounds, each trying the exact spot and then the best nearby spot at the
     * current size, shrinking by 0.85 (down to 1.5 at least) after each failed round. If all
     * rounds fail, it returns pos moved to its surface when one is found, with the size after the
     * third shrink; a start of 3.0 ends at 1.842375.
     */
    private static RiftPlacement resolveRiftPlacement(class_3218 world, class_2338 pos, double width, double depth) {
        double cw = width;
        double cd = depth;
        for (int attempt = 0; attempt < 3; attempt++) {
            RiftPlacement direct = tryPlacementAt(world, pos, cw, cd);
            if (direct != null) {
                return direct;
            }

            RiftPlacement best = findBestPlacement(world, pos, cw, cd, MIN_SUPPORT_PERCENT);
            if (best != null) {
                return best;
            }

            cw = Math.max(MIN_FLOOR_PORTAL_SIZE, cw * FLOOR_PORTAL_SHRINK_FACTOR);
            cd = Math.max(MIN_FLOOR_PORTAL_SIZE, cd * FLOOR_PORTAL_SHRINK_FACTOR);
        }

        return new RiftPlacement(adjustToSurface(world, pos), cw, cd, true);
    }

    /**
     * Accepts the spot only when every footprint cell on the surface row passes isClearForRift and
     * both support thresholds hold. In a 3x3 footprint, 7 cells with solid support right below, 1
     * within depth and 1 without support give 800/9 = 88 and 700/9 = 77, so the spot passes. With
     * 6 solid and 2 near, the solid share is 66 and the spot fails.
     */
    private static RiftPlacement tryPlacementAt(class_3218 world, class_2338 pos, double width, double depth) {
        int surfaceY = findSurfaceY(world, pos, FLOOR_VERTICAL_SEARCH, FLOOR_VERTICAL_SEARCH);
        if (surfaceY == Integer.MIN_VALUE) return null;

        int minX = getMinOffset(width);
        int maxX = getMaxOffset(width);
        int minZ = getMinOffset(depth);
        int maxZ = getMaxOffset(depth);
        int total = (maxX - minX + 1) * (maxZ - minZ + 1);
        int solid = 0;
        int near = 0;
        int blocked = 0;
        class_2338.class_2339 m = new class_2338.class_2339();

        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                m.method_10103(pos.method_10263() + x, surfaceY, pos.method_10260() + z);
                if (!ImmersivePortalsCompat.isClearForRift(world, m)) {
                    blocked++;
                    continue;
                }
                // A depth of -1, meaning no support within MAX_SUPPORT_DEPTH, counts toward
                // neither total.
                int d = getSupportDepth(world, m.method_10074(), MAX_SUPPORT_DEPTH);
                if (d == 0) solid++;
                else if (d > 0) near++;
            }
        }

        if (blocked > 0
                || (solid + near) * 100 / total < MIN_SUPPORT_PERCENT
                || solid * 100 / total < MIN_SOLID_PERCENT) {
            return null;
        }
        return new RiftPlacement(new class_2338(pos.method_10263(), surfaceY, pos.method_10260()), width, depth, false);
    }

    /**
     * Scores every column in a square of searchRadius around pos using the same tests as
     * tryPlacementAt. Each candidate's surface is searched separately, so the result can differ in
     * y. The score weights direct support three to one over near support and subtracts 2 per block
     * of Manhattan distance. Ties keep the first candidate found, scanning from the most negative
     * dx and dz.
     */
    private static RiftPlacement findBestPlacement(class_3218 world, class_2338 pos, double width, double depth,
                                                   int minSupportPercent) {
        int minX = getMinOffset(width);
        int maxX = getMaxOffset(width);
        int minZ = getMinOffset(depth);
        int maxZ = getMaxOffset(depth);
        int total = (maxX - minX + 1) * (maxZ - minZ + 1);
        int searchRadius = Math.max(FLOOR_SEARCH_RADIUS, (int) Math.ceil(Math.max(width, depth)));

        int bestScore = Integer.MIN_VALUE;
        class_2338 bestPos = null;
        class_2338.class_2339 m = new class_2338.class_2339();

        for (int dx = -searchRadius; dx <= searchRadius; dx++) {
            for (int dz = -searchRadius; dz <= searchRadius; dz++) {
                class_2338 candidate = new class_2338(pos.method_10263() + dx, pos.method_10264(), pos.method_10260() + dz);
                int sy = findSurfaceY(world, candidate, FLOOR_VERTICAL_SEARCH, FLOOR_VERTICAL_SEARCH);
                if (sy == Integer.MIN_VALUE) continue;

                int solid = 0;
                int near = 0;
                int blocked = 0;

                for (int x = minX; x <= maxX; x++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        m.method_10103(candidate.method_10263() + x, sy, candidate.method_10260() + z);
                        if (!ImmersivePortalsCompat.isClearForRift(world, m)) {
                            blocked++;
                            continue;
                        }
                        int d = getSupportDepth(world, m.method_10074(), MAX_SUPPORT_DEPTH);
                        if (d == 0) solid++;
                        else if (d > 0) near++;
                    }
                }

                if (blocked > 0
                        || (solid + near) * 100 / total < minSupportPercent
                        || solid * 100 / total < MIN_SOLID_PERCENT) {
                    continue;
                }

                // Example: 9 solid cells at offset (1, -1) score 27 - 4 = 23, losing to 8 solid
                // and 1 near at the origin, which scores 25.
                int score = solid * 3 + near - (Math.abs(dx) + Math.abs(dz)) * 2;
                if (score > bestScore) {
                    bestScore = score;
                    bestPos = new class_2338(candidate.method_10263(), sy, candidate.method_10260());
                }
            }
        }

        if (bestPos == null) return null;
        return new RiftPlacement(bestPos, width, depth, !bestPos.equals(pos));
    }

    /**
     * Falls back to pos unchanged when no surface lies within 4 blocks.
     */
    private static class_2338 adjustToSurface(class_3218 world, class_2338 pos) {
        int sy = findSurfaceY(world, pos, FLOOR_VERTICAL_SEARCH, FLOOR_VERTICAL_SEARCH);
        return sy == Integer.MIN_VALUE ? pos : new class_2338(pos.method_10263(), sy, pos.method_10260());
    }

    /**
     * Starts from pos's y clamped between method_31607() + 1 and method_31600() - 2. It scans down
     * first, including the start, then up, and returns the first cell that isClearForRift accepts
     * and that has solid support beneath. Downward results win: with surfaces 2 below and 1 above
     * the start, the lower one is returned. Integer.MIN_VALUE means none was found.
     */
    private static int findSurfaceY(class_3218 world, class_2338 pos, int maxDown, int maxUp) {
        int startY = Math.max(world.method_31607() + 1, Math.min(pos.method_10264(), world.method_31600() - 2));
        class_2338.class_2339 m = new class_2338.class_2339(pos.method_10263(), startY, pos.method_10260());

        for (int off = 0; off <= maxDown; off++) {
            m.method_33098(startY - off);
            if (ImmersivePortalsCompat.isClearForRift(world, m) && isSolidSupport(world, m.method_10074())) {
                return startY - off;
            }
        }
        for (int off = 1; off <= maxUp; off++) {
            m.method_33098(startY + off);
            if (ImmersivePortalsCompat.isClearForRift(world, m) && isSolidSupport(world, m.method_10074())) {
                return startY + off;
            }
        }
        return Integer.MIN_VALUE;
    }

    private static boolean isSolidSupport(class_3218 world, class_2338 pos) {
        return world.method_8320(pos).method_26212(world, pos);
    }

    /**
     * Returns how far below start the first solid support lies: 0 if start itself qualifies, up to
     * maxDepth. Returns -1 when none of the maxDepth + 1 positions qualify.
     */
    private static int getSupportDepth(class_3218 world, class_2338 start, int maxDepth) {
        class_2338.class_2339 m = start.method_25503();
        for (int d = 0; d <= maxDepth; d++) {
            if (isSolidSupport(world, m)) return d;
            m.method_10098(class_2350.field_11033);
        }
        return -1;
    }

    /**
     * Reuses the block at pos when it is a surface block so that fills match it; otherwise returns
     * UPSIDE_DOWN_DIRT.
     */
    private static class_2680 pickFillState(class_3218 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        if (ImmersivePortalsCompat.isSurfaceBlock(state)) return state;
        return ModBlocks.UPSIDE_DOWN_DIRT.method_9564();
    }

    /**
     * Paired with getMaxOffset, size 2.5 gives -1..1 (3 cells), 3 gives -1..1, 2 gives -1..0 and
     * 1.5 gives 0..0 (1 cell).
     */
    private static int getMinOffset(double size) {
        return -(int) Math.floor(size / 2.0);
    }

    private static int getMaxOffset(double size) {
        return (int) Math.ceil(size / 2.0) - 1;
    }

    /**
     * XOR with the position's method_10063() value gives each block its own random stream for a
     * given seed.
     */
    private static class_5819 createPositionRandom(long seed, class_2338 pos) {
        return class_5819.method_43049(seed ^ pos.method_10063());
    }

    // scans surroundings for a flat wall to stick a rift onto
    public static ImmersivePortalsCompat.WallRiftPlacement findFlatWall(class_3218 world, class_2338 searchCenter,
                                                                        double width, double height) {
        // Tries every offset within 8 blocks horizontally and 3 vertically in all four horizontal
        // facings, making 17 x 17 x 7 x 4 = 8092 scoreWallPlacement calls. Accepted scores lose 2
        // per block of Manhattan distance and, when the portal top sits more than one block below
        // the method_8624 height at that column, 3 per block of the gap. The highest result wins,
        // with the first found kept on ties; null means no spot scored above 0.
        int halfW = (int) Math.ceil(width / 2.0);
        int halfH = (int) Math.ceil(height / 2.0);
        class_2350[] horizontalDirs = {class_2350.field_11043, class_2350.field_11035, class_2350.field_11034, class_2350.field_11039};
        int bestScore = Integer.MIN_VALUE;
        ImmersivePortalsCompat.WallRiftPlacement bestPlacement = null;

        for (int dx = -WALL_SEARCH_RADIUS; dx <= WALL_SEARCH_RADIUS; dx++) {
            for (int dz = -WALL_SEARCH_RADIUS; dz <= WALL_SEARCH_RADIUS; dz++) {
                for (int dy = -3; dy <= 3; dy++) {
                    class_2338 candidate = searchCenter.method_10069(dx, dy, dz);

                    for (class_2350 facing : horizontalDirs) {
                        int score = scoreWallPlacement(world, candidate, facing, halfW, halfH);
                        if (score <= 0) continue;

                        // prefer walls close to the search center
                        int distPenalty = (Math.abs(dx) + Math.abs(dy) + Math.abs(dz)) * 2;
                        int belowPenalty = 0;
                        int surfaceY = world.method_8624(class_2902.class_2903.field_13197,
                                candidate.method_10263(), candidate.method_10260());
                        // Example: height value 70, candidate y 60 and halfH 2 give 62 < 69, so
                        // the penalty is (70 - 60 - 2) * 3 = 24.
                        if (surfaceY > world.method_31607() && candidate.method_10264() + halfH < surfaceY - 1) {
                            belowPenalty = (surfaceY - candidate.method_10264() - halfH) * 3;
                        }

                        int adj = score - distPenalty - belowPenalty;
                        if (adj > bestScore) {
                            bestScore = adj;
                            bestPlacement = new ImmersivePortalsCompat.WallRiftPlacement(candidate, facing);
                        }
                    }
                }
            }
        }
        return bestPlacement;
    }

    // try to hang a rift on the wall the player is looking at
    public static ImmersivePortalsCompat.WallRiftPlacement findCenteredWallPlacement(class_3218 world, class_2338 targetPos,
                                                                                    class_2350 hitSide,
                                                                                    double width, double height) {
        // Starts from the block in front of the hit face, centers the portal on it vertically, and
        // never goes below method_31607() + 1 or the surface found within 8 blocks down and 2 up.
        // It tries that base, then shifts of -2, -1, 1 and 2, then the ground level under the air
        // block, testing each with hasValidWallBacking. Returns null when none passes.
        int halfW = (int) Math.ceil(width / 2.0);
        int halfH = (int) Math.ceil(height / 2.0);
        class_2338 airInFront = targetPos.method_10093(hitSide);

        // center the portal vertically on the block they're looking at
        int hitY = airInFront.method_10264();
        // Height 3 puts the base one block below the hit y, since (int)(1.5) is 1.
        int baseCenterY = hitY - (int)(height / 2.0);
        // don't spawn inside the ground
        baseCenterY = Math.max(baseCenterY, world.method_31607() + 1);
        int minSafeBaseY = findSurfaceY(world, airInFront, 8, 2);
        if (minSafeBaseY != Integer.MIN_VALUE) {
            baseCenterY = Math.max(baseCenterY, minSafeBaseY);
        }

        class_2338 baseCenter = new class_2338(airInFront.method_10263(), baseCenterY, airInFront.method_10260());
        if (hasValidWallBacking(world, baseCenter, hitSide, halfW, halfH)) {
            return new ImmersivePortalsCompat.WallRiftPlacement(baseCenter, hitSide);
        }

        for (int dy = -2; dy <= 2; dy++) {
            if (dy == 0) continue;
            class_2338 adjusted = baseCenter.method_10069(0, dy, 0);
            if (minSafeBaseY != Integer.MIN_VALUE && adjusted.method_10264() < minSafeBaseY) continue;
            if (hasValidWallBacking(world, adjusted, hitSide, halfW, halfH)) {
                return new ImmersivePortalsCompat.WallRiftPlacement(adjusted, hitSide);
            }
        }

        class_2338 groundBase = airInFront;
        // Drops until the block below passes method_26212 or the bottom limit is reached, and is
        // raised back to minSafeBaseY if it went under it.
        while (groundBase.method_10264() > world.method_31607() + 1) {
            class_2338 below = groundBase.method_10074();
            if (world.method_8320(below).method_26212(world, below)) break;
            groundBase = below;
        }
        if (minSafeBaseY != Integer.MIN_VALUE && groundBase.method_10264() < minSafeBaseY) {
            groundBase = new class_2338(groundBase.method_10263(), minSafeBaseY, groundBase.method_10260());
        }
        if (!groundBase.equals(baseCenter) && hasValidWallBacking(world, groundBase, hitSide, halfW, halfH)) {
            return new ImmersivePortalsCompat.WallRiftPlacement(groundBase, hitSide);
        }
        return null;
    }

    // just needs the wall face solid, doesn't care about ceiling heights
    private static boolean hasValidWallBacking(class_3218 world, class_2338 baseCenter, class_2350 facing, int halfW, int halfH) {
        // Counts method_26212 blocks in the layer behind baseCenter, over rows 0..2*halfH-1 and
        // columns -halfW..halfW. Width 3 and height 3 give 4 x 5 = 20 blocks, of which 14 must
        // pass. Unlike scoreWallPlacement, it skips the clearance, ground and headroom tests.
        class_2350 wallDir = facing.method_10153();
        class_2350 rightDir = facing.method_10170();
        int solid = 0;
        int total = 0;

        for (int h = 0; h < halfH * 2; h++) {
            for (int w = -halfW; w <= halfW; w++) {
                class_2338 wallBlock = baseCenter.method_10079(wallDir, 1).method_10079(rightDir, w).method_10086(h);
                total++;
                if (world.method_8320(wallBlock).method_26212(world, wallBlock)) {
                    solid++;
                }
            }
        }

        return total > 0 && solid * 100 / total >= (MIN_SOLID_PERCENT);
    }

    /**
     * Returns 0 unless at least 80% of the backing rectangle passes method_26212, no block in the
     * two layers from baseCenter outward passes it, and the block under baseCenter passes it. When
     * the portal top sits more than 2 below the method_8624 height, at least 4 of the 6 blocks
     * from the top upward must fail method_26212 before a solid one appears. Otherwise the score
     * is the solid backing count, at least 16 of a 4 x 5 rectangle.
     */
    private static int scoreWallPlacement(class_3218 world, class_2338 baseCenter, class_2350 facing,
                                          int halfW, int halfH) {
        class_2350 wallDir = facing.method_10153();
        class_2350 rightDir = facing.method_10170();

        // the wall behind the portal must be mostly solid
        int solid = 0;
        int total = 0;

        for (int h = 0; h < halfH * 2; h++) {
            for (int w = -halfW; w <= halfW; w++) {
                class_2338 wallBlock = baseCenter.method_10079(wallDir, 1).method_10079(rightDir, w).method_10086(h);
                total++;
                if (world.method_8320(wallBlock).method_26212(world, wallBlock)) {
                    solid++;
                }
            }
        }

        if (total == 0 || solid * 100 / total < 80) {
            return 0;
        }

        // the space in front of the wall has to be clear
        for (int h = 0; h < halfH * 2; h++) {
            for (int w = -halfW; w <= halfW; w++) {
                for (int d = 0; d < WALL_CLEARANCE_DEPTH; d++) {
                    class_2338 clearBlock = baseCenter.method_10079(facing, d).method_10079(rightDir, w).method_10086(h);
                    if (world.method_8320(clearBlock).method_26212(world, clearBlock)) {
                        return 0;
                    }
                }
            }
        }

        // needs solid ground under the base
        class_2338 below = baseCenter.method_10074();
        if (!world.method_8320(below).method_26212(world, below)) {
            return 0;
        }

        // if we're underground, make sure there's actual air above
        int surfaceY = world.method_8624(class_2902.class_2903.field_13197,
                baseCenter.method_10263(), baseCenter.method_10260());
        int portalTopY = baseCenter.method_10264() + halfH * 2;

        if (surfaceY > world.method_31607() && portalTopY < surfaceY - 2) {
            int headroom = 0;
            class_2338.class_2339 hc = new class_2338.class_2339(baseCenter.method_10263(), portalTopY, baseCenter.method_10260());
            for (int i = 0; i < 6; i++) {
                hc.method_33098(portalTopY + i);
                if (world.method_8320(hc).method_26212(world, hc)) break;
                headroom++;
            }
            if (headroom < 4) {
                return 0;
            }
            return solid;
        }

        return solid;
    }

    /**
     * Horizontally moves the block center 0.495 toward the wall (facing.method_10153()), leaving
     * the plane 0.005 from that side of the block column. Vertically it sits height/2 above the
     * base, so base 64 and height 3 give 65.5.
     */
    private static class_243 wallPortalCenter(class_2338 baseCenter, class_2350 facing, double height) {
        class_2350 wallDir = facing.method_10153();
        return new class_243(
                baseCenter.method_10263() + 0.5 + wallDir.method_10148() * 0.495,
                baseCenter.method_10264() + height / 2.0,
                baseCenter.method_10260() + 0.5 + wallDir.method_10165() * 0.495
        );
    }

    /**
     * Serializes each live primary rift portal in the worlds returned by method_3738 into a
     * class_2487 entry with the keys dim, x, y, z, width, height, isWall, facing and creationTick.
     * Wall entries store the base block recovered from the center, while floor entries store the
     * portal's block position and facing -1. Width and height are the portal's sizes at the moment
     * of collection.
     */
    public static class_2499 collectIPRiftBackupData(MinecraftServer server) {
        class_2499 list = new class_2499();
        for (class_3218 world : server.method_3738()) {
            world.method_27909().forEach((entity) -> {
                if (!(entity instanceof Portal portal)) return;
                if (!RIFT_PORTAL_TAG.equals(portal.portalTag)) return;
                if (!portal.method_5752().contains(RIFT_PRIMARY_TAG)) return;
                if (!portal.method_5805()) return;

                class_2487 entry = new class_2487();
                entry.method_10582("dim", world.method_27983().method_29177().toString());

                double portalWidth = portal.getWidth();
                double portalHeight = portal.getHeight();
                boolean isWall = isWallRiftPortal(portal);

                class_2350 facing = null;
                if (isWall) {
                    facing = getWallRiftFacing(portal);
                    if (facing == null) facing = class_2350.field_11043;
                    class_243 portalPos = portal.method_19538();
                    class_2350 wallDir = facing.method_10153();
                    // Inverts wallPortalCenter by subtracting the 0.5 and the 0.495 wall offset
                    // horizontally and height/2 vertically, then flooring. Center y 65.5 with
                    // height 3 gives floor(64.0) = 64.
                    int baseX = (int) Math.floor(portalPos.field_1352 - 0.5 - wallDir.method_10148() * 0.495);
                    int baseY = (int) Math.floor(portalPos.field_1351 - portalHeight / 2.0);
                    int baseZ = (int) Math.floor(portalPos.field_1350 - 0.5 - wallDir.method_10165() * 0.495);
                    entry.method_10569("x", baseX);
                    entry.method_10569("y", baseY);
                    entry.method_10569("z", baseZ);
                } else {
                    class_2338 pos = portal.method_24515();
                    entry.method_10569("x", pos.method_10263());
                    entry.method_10569("y", pos.method_10264());
                    entry.method_10569("z", pos.method_10260());
                }

                entry.method_10549("width", portalWidth);
                entry.method_10549("height", portalHeight);
                entry.method_10556("isWall", isWall);
                if (isWall) {
                    // Wall entries store facing.method_10146(); floor entries have no facing and
                    // use -1.
                    entry.method_10569("facing", facing.method_10146());
                } else {
                    entry.method_10569("facing", -1);
                }
                long tick = readCreationTickFromPortal(portal);
                entry.method_10544("creationTick", tick);

                list.add(entry);
            });
        }
        StrangerThingsMod.LOGGER.info("[IPCompatCore] Collected {} IP rift backup entries", list.size());
        return list;
    }

    /**
     * Writes static IPGlobal settings, so they apply to every Immersive Portals portal, not only
     * rifts. renderDepth is clamped to at least 0 and maxRenderedPerFrame to at least 1.
     */
    public static void applyRiftRenderConfig(int renderDepth, int maxRenderedPerFrame) {
        IPGlobal.maxPortalLayer = Math.max(0, renderDepth);
        IPGlobal.portalRenderLimit = Math.max(1, maxRenderedPerFrame);
        StrangerThingsMod.LOGGER.debug("[IPCompatCore] Applied rift render config: maxPortalLayer={}, portalRenderLimit={}",
                IPGlobal.maxPortalLayer, IPGlobal.portalRenderLimit);
    }
}
