/*
 * Keeps the Upside Down and Abyss worlds joined as an Immersive Portals dimension stack: on server
 * start it checks the two global vertical connectors and adds whichever is missing, unless one
 * already points elsewhere. Every few ticks it gives each player near the shared boundary a chunk
 * loader in the other world, so the far side is already loaded when seen through the connector.
 * Each Abyss chunk that loads has the field_9987 blocks in its lowest layers swapped for the
 * field_10344 state. activeBoundaryLoaders is shared between the tick handler and the stop hook
 * and is keyed by player UUID.
 */
package org.lorderia.strangerthings.compat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import qouteall.imm_ptl.core.McHelper;
import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.imm_ptl.core.portal.global_portals.VerticalConnectingPortal;
import qouteall.imm_ptl.peripheral.dim_stack.DimStackInfo;
import qouteall.imm_ptl.peripheral.dim_stack.DimStackManagement;

public final class ImmersivePortalsAbyssStackCompat {
    /**
     * Added to every connector this class creates, so those portals carry a mark of their
     * automatic origin.
     */
    private static final String AUTO_STACK_TAG = "strangerthings:abyss_stack_auto";
    /**
     * Vertical distance from the boundary, in the same units as the player's method_23318 value,
     * within which a loader is added.
     */
    private static final int VIEW_PRELOAD_DISTANCE = 192;
    private static final int VIEW_CHUNK_RADIUS_MIN = 10;
    private static final int VIEW_CHUNK_RADIUS_EXTRA = 2;
    private static final int VIEW_LOADER_UPDATE_INTERVAL = 10;
    private static final int BEDROCK_REPLACEMENT_DEPTH = 5;
    private static final int BLOCK_SET_FLAGS = 18;
    /**
     * The loader currently registered with Immersive Portals for each player UUID; every entry
     * here must also be registered with PortalAPI so that it can be removed later.
     */
    private static final Map<UUID, ChunkLoader> activeBoundaryLoaders = new HashMap<>();

    private ImmersivePortalsAbyssStackCompat() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(ImmersivePortalsAbyssStackCompat::ensureAbyssCeilingStack);
        // Clearing on stop keeps loaders from one server run from being treated as registered in
        // the next run within the same process.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> activeBoundaryLoaders.clear());
        ServerTickEvents.END_SERVER_TICK.register(ImmersivePortalsAbyssStackCompat::tickBoundaryViewLoaders);
        ServerChunkEvents.CHUNK_LOAD.register(ImmersivePortalsAbyssStackCompat::replaceAbyssFloorBedrock);
    }

    private static void ensureAbyssCeilingStack(MinecraftServer server) {
        class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        class_3218 abyss = server.method_3847(AbyssDimension.ABYSS_LEVEL_KEY);
        if (upsideDown == null || abyss == null) {
            StrangerThingsMod.LOGGER.warn("[AbyssStack] Skipping Abyss/Upside Down stack setup because one or both dimensions are missing");
            return;
        }

        // Applied before the connector checks, so the replacement is set even when the stack is
        // skipped because of a conflict.
        configureAbyssBedrockReplacement(abyss);

        VerticalConnectingPortal upsideDownCeiling = findConnector(upsideDown, VerticalConnectingPortal.ConnectorType.ceil);
        VerticalConnectingPortal abyssFloor = findConnector(abyss, VerticalConnectingPortal.ConnectorType.floor);

        // Each side is checked separately; one correct connector plus one missing leads to only
        // the missing one being created below.
        boolean upsideDownCorrect = connectsTo(upsideDownCeiling, AbyssDimension.ABYSS_LEVEL_KEY);
        boolean abyssCorrect = connectsTo(abyssFloor, UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        if (upsideDownCorrect && abyssCorrect) {
            return;
        }

        // An existing connector leading to any other world is left alone, and neither connector is
        // created, so a stack set up elsewhere is never overwritten.
        if (isConflicting(upsideDownCeiling, AbyssDimension.ABYSS_LEVEL_KEY)) {
            StrangerThingsMod.LOGGER.warn(
                    "[AbyssStack] Skipping auto-stack because the Upside Down ceiling already connects to {}",
                    describeDestination(upsideDownCeiling)
            );
            return;
        }
        if (isConflicting(abyssFloor, UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
            StrangerThingsMod.LOGGER.warn(
                    "[AbyssStack] Skipping auto-stack because the Abyss floor already connects to {}",
                    describeDestination(abyssFloor)
            );
            return;
        }

        if (!upsideDownCorrect) {
            createConnector(upsideDown, VerticalConnectingPortal.ConnectorType.ceil, abyss, "Upside Down ceiling");
        }
        if (!abyssCorrect) {
            createConnector(abyss, VerticalConnectingPortal.ConnectorType.floor, upsideDown, "Abyss floor");
        }

        StrangerThingsMod.LOGGER.info(
                "[AbyssStack] Linked {} ceiling to {} floor with Immersive Portals dimension stacking",
                UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY.method_29177(),
                AbyssDimension.ABYSS_LEVEL_KEY.method_29177()
        );
    }

    private static void configureAbyssBedrockReplacement(class_3218 abyss) {
        class_2680 replacement = class_2246.field_10344.method_9564();
        GlobalPortalStorage storage = GlobalPortalStorage.get(abyss);
        // onDataChanged runs only when the value actually differs, so restarts with the
        // replacement already set leave the storage unchanged.
        if (!replacement.equals(storage.bedrockReplacement)) {
            storage.bedrockReplacement = replacement;
            storage.onDataChanged();
        }
        // The map entry is written on every start, whether or not the storage changed.
        DimStackManagement.bedrockReplacementMap.put(AbyssDimension.ABYSS_LEVEL_KEY, replacement);
    }

    private static void tickBoundaryViewLoaders(MinecraftServer server) {
        // Chunk loaders only need coarse updates, so refresh them every few ticks.
        if (server.method_3780() % VIEW_LOADER_UPDATE_INTERVAL != 0) {
            return;
        }

        // Built fresh each run; players with no target are left out, which is what makes their old
        // loaders get removed below.
        Map<UUID, ChunkLoader> needed = new HashMap<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            LoaderTarget loaderTarget = getLoaderTarget(player);
            if (loaderTarget == null) {
                continue;
            }

            ChunkLoader existing = activeBoundaryLoaders.get(player.method_5667());
            // A new ChunkLoader is built every run, so a field-by-field comparison avoids removing
            // and re-adding an identical loader every ten ticks; a swap happens only when the
            // chunk, radius or target world changes.
            if (sameLoader(existing, loaderTarget.loader())) {
                needed.put(player.method_5667(), existing);
                continue;
            }

            // The old loader is removed before the new one is added, so a player never holds two
            // boundary loaders at once.
            if (existing != null) {
                PortalAPI.removeChunkLoaderForPlayer(player, existing);
            }

            PortalAPI.addChunkLoaderForPlayer(player, loaderTarget.loader());
            needed.put(player.method_5667(), loaderTarget.loader());
        }

        // Entries for players who no longer need a loader are unregistered; a player who has left
        // has no entity, so only the map entry is dropped.
        for (Iterator<Map.Entry<UUID, ChunkLoader>> iterator = activeBoundaryLoaders.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<UUID, ChunkLoader> entry = iterator.next();
            if (needed.containsKey(entry.getKey())) {
                continue;
            }

            class_3222 player = server.method_3760().method_14602(entry.getKey());
            if (player != null) {
                PortalAPI.removeChunkLoaderForPlayer(player, entry.getValue());
            }
            iterator.remove();
        }

        activeBoundaryLoaders.clear();
        activeBoundaryLoaders.putAll(needed);
    }

    private static @Nullable LoaderTarget getLoaderTarget(class_3222 player) {
        class_5321<class_1937> worldKey = player.method_37908().method_27983();
        class_5321<class_1937> targetDimension = null;

        if (UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY.equals(worldKey)) {
            // Example: with a method_31600 value of 320 and a player at 150, the gap is 170, which
            // is within 192, so the Abyss is targeted.
            double distanceToCeiling = player.method_37908().method_31600() - player.method_23318();
            if (distanceToCeiling <= VIEW_PRELOAD_DISTANCE) {
                targetDimension = AbyssDimension.ABYSS_LEVEL_KEY;
            }
        } else if (AbyssDimension.ABYSS_LEVEL_KEY.equals(worldKey)) {
            // Mirrors the ceiling case, measuring up from the Abyss's method_31607 value toward
            // its floor connector.
            double distanceToFloor = player.method_23318() - player.method_37908().method_31607();
            if (distanceToFloor <= VIEW_PRELOAD_DISTANCE) {
                targetDimension = UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY;
            }
        }

        if (targetDimension == null) {
            return null;
        }

        class_1923 chunkPos = player.method_31476();
        // The radius never drops below 10: a load distance of 6 gives 8, raised to 10, while 12
        // gives 14.
        int chunkRadius = Math.max(VIEW_CHUNK_RADIUS_MIN, McHelper.getPlayerLoadDistance(player) + VIEW_CHUNK_RADIUS_EXTRA);
        // The loader is centered on the player's own chunk coordinates but placed in the other
        // world, so both stacked worlds share x and z.
        return new LoaderTarget(new ChunkLoader(targetDimension, chunkPos.field_9181, chunkPos.field_9180, chunkRadius));
    }

    /**
     * Compares the loaders field by field instead of by reference.
     */
    private static boolean sameLoader(@Nullable ChunkLoader existing, ChunkLoader expected) {
        return existing != null
                && existing.dimension().equals(expected.dimension())
                && existing.x() == expected.x()
                && existing.z() == expected.z()
                && existing.radius() == expected.radius();
    }

    private static void replaceAbyssFloorBedrock(class_3218 world, class_2818 chunk) {
        // Every chunk load in every world reaches this handler, so all worlds other than the Abyss
        // return at once.
        if (!AbyssDimension.ABYSS_LEVEL_KEY.equals(world.method_27983())) {
            return;
        }

        class_2680 replacement = class_2246.field_10344.method_9564();
        chunk.method_12004();
        int minY = chunk.method_31607();
        // With BEDROCK_REPLACEMENT_DEPTH at 5, layers minY through minY + 4 are scanned, e.g. -64
        // to -60 when minY is -64.
        int maxY = minY + BEDROCK_REPLACEMENT_DEPTH;

        // Chunk-local coordinates; the chunk masks x and z to its own section.
        class_2338.class_2339 mutable = new class_2338.class_2339();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                for (int y = minY; y < maxY; y++) {
                    mutable.method_10103(dx, y, dz);
                    if (chunk.method_8320(mutable).method_27852(class_2246.field_9987)) {
                        // Only blocks matching field_9987 are replaced; all other blocks in those
                        // layers are kept.
                        chunk.method_12010(mutable, replacement, false);
                    }
                }
            }
        }
    }

    private static void createConnector(
            class_3218 fromWorld,
            VerticalConnectingPortal.ConnectorType connectorType,
            class_3218 toWorld,
            String label
    ) {
        // The connector spans the full vertical range of both worlds, taken from each world's
        // method_31607 and method_31600 values.
        VerticalConnectingPortal portal = VerticalConnectingPortal.createConnectingPortal(
                fromWorld,
                connectorType,
                toWorld,
                1.0,
                false,
                0.0,
                fromWorld.method_31607(),
                fromWorld.method_31600(),
                toWorld.method_31607(),
                toWorld.method_31600()
        );
        DimStackInfo.initializeFuseViewProperty(portal);
        portal.method_5780(AUTO_STACK_TAG);

        // Registered as a global portal, which is the storage findConnector reads on the next
        // start, so a later start sees it as already present.
        PortalAPI.addGlobalPortal(fromWorld, portal);
        StrangerThingsMod.LOGGER.info(
                "[AbyssStack] Created {} connector from {} to {}",
                label,
                fromWorld.method_27983().method_29177(),
                toWorld.method_27983().method_29177()
        );
    }

    private static boolean connectsTo(@Nullable Portal portal, class_5321<class_1937> expectedDestination) {
        // A null portal counts as not connected, so a missing connector is treated as needing
        // creation.
        return portal != null && expectedDestination.equals(portal.getDestDim());
    }

    private static boolean isConflicting(@Nullable Portal portal, class_5321<class_1937> expectedDestination) {
        // A null portal is never a conflict; only an existing portal with a different destination
        // blocks setup.
        return portal != null && !expectedDestination.equals(portal.getDestDim());
    }

    private static String describeDestination(@Nullable Portal portal) {
        if (portal == null || portal.getDestDim() == null) {
            return "<missing>";
        }
        // Used only for the warnings logged when a conflicting connector is found.
        return portal.getDestDim().method_29177().toString();
    }

    private static @Nullable VerticalConnectingPortal findConnector(
            class_3218 world,
            VerticalConnectingPortal.ConnectorType connectorType
    ) {
        // Only the first matching connector is returned; if a world holds several of the same
        // kind, the rest are never checked.
        return GlobalPortalStorage.getGlobalPortals(world).stream()
                .filter(VerticalConnectingPortal.class::isInstance)
                .map(VerticalConnectingPortal.class::cast)
                .filter(portal -> matchesConnectorType(portal, connectorType))
                .findFirst()
                .orElse(null);
    }

    private static boolean matchesConnectorType(
            VerticalConnectingPortal portal,
            VerticalConnectingPortal.ConnectorType connectorType
    ) {
        // The kind is read from the portal normal rather than from a stored type: a ceiling
        // connector's normal points down and a floor's points up.
        double normalY = portal.getNormal().field_1351;
        return switch (connectorType) {
            // A normal with a y of exactly 0 matches neither case, so such a portal is never
            // returned as a connector.
            case ceil -> normalY < 0.0;
            case floor -> normalY > 0.0;
        };
    }

    /**
     * Wraps the loader so that getLoaderTarget can return null when a player is too far from
     * either boundary.
     */
    private record LoaderTarget(ChunkLoader loader) {
    }

}
