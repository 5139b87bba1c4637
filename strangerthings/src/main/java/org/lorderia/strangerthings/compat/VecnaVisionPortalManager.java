/*
 * Builds a per-player vision view in the lair world: a circular Immersive Portals portal that
 * shows the player's original position, a floating body entity there, a double ring of display
 * entities with light blocks around the portal, and a chunk loader that keeps the destination area
 * loaded. createVisionPortal runs these steps in order and records each piece in static maps keyed
 * by player UUID. cleanup tears down one player's pieces and clearAll tears down every player's.
 * Teardown finds the world and player through the stored portal or body, so those must still be
 * reachable when rim lights and chunk loaders are released.
 */
package org.lorderia.strangerthings.compat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4590;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6089;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.VecnaDeadBodyEntity;
import org.lorderia.strangerthings.init.ModEntities;

import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.shape.SpecialFlatPortalShape;
import qouteall.q_misc_util.my_util.DQuaternion;
import qouteall.q_misc_util.my_util.Mesh2D;

public class VecnaVisionPortalManager {

    /**
     * Per-player state shared by every method here, keyed by player UUID: filled by
     * createVisionPortal and its helpers, emptied by cleanup and clearAll. The maps are plain
     * HashMaps with no locking.
     */
    private static final Map<UUID, Portal> playerPortals = new HashMap<>();
    private static final Map<UUID, VecnaDeadBodyEntity> playerBodies = new HashMap<>();
    private static final Map<UUID, ChunkLoader> playerChunkLoaders = new HashMap<>();
    private static final Map<UUID, List<class_8113.class_8115>> playerPortalRims = new HashMap<>();
    private static final Map<UUID, List<class_2338>> playerPortalRimLights = new HashMap<>();

    /**
     * Half the portal's side length; the portal is 24 by 24 and the rim rings sit just outside
     * this radius.
     */
    private static final double PORTAL_RADIUS = 12.0;
    private static final int CIRCLE_POINTS = 48;
    private static final String VISION_PORTAL_TAG = "strangerthings:vecna_vision";
    private static final int VISION_CHUNK_RADIUS = 12;
    private static final int VISION_GROUND_SAMPLE_INSET = 8;
    private static final double VISION_PORTAL_CENTER_HEIGHT_OFFSET = 2.0;
    private static final double VISION_BODY_FLOAT_HEIGHT = 1.5;
    private static final int VISION_RIM_POINTS = 120;
    private static final int VISION_RIM_RING_COUNT = 2;
    private static final int VISION_RIM_LIGHT_STEP = 3;
    private static final double VISION_RIM_RADIUS_OFFSET = 0.45;
    private static final double VISION_RIM_RING_SPACING = 0.30;
    private static final double VISION_RIM_PLANE_OFFSET = -0.02;
    private static final float VISION_RIM_SCALE_MIN = 0.35f;
    private static final float VISION_RIM_SCALE_MAX = 0.60f;
    private static final int LEGACY_RIM_CLEAR_RADIUS = 26;

    public static void createVisionPortal(class_3218 lairWorld, class_3222 player, class_243 originalPos) {
        // Removing any earlier view first keeps at most one portal, body, rim and loader per
        // player, since each map put would otherwise overwrite an entry whose entities and blocks
        // could then never be removed.
        cleanup(player.method_5667());

        // Fixed anchor for the portal's X and Z; only its Y is replaced by the ground-based height
        // below.
        class_243 portalAnchor = new class_243(300090.0, 93.0, 351.5);
        class_2338 portalSamplePos = class_2338.method_49637(
                portalAnchor.field_1352,
                portalAnchor.field_1351,
                portalAnchor.field_1350 - VISION_GROUND_SAMPLE_INSET
        );
        // Ground is sampled 8 blocks toward negative Z of the anchor rather than directly beneath
        // it.
        double lairGroundY = findLairGroundY(lairWorld, portalSamplePos);
        // Lifts the centre so the bottom edge clears the ground by the offset: with ground at 70,
        // the centre is 70 + 12 + 2 = 84 and the lower rim reaches about 72.
        double portalCenterY = lairGroundY + PORTAL_RADIUS + VISION_PORTAL_CENTER_HEIGHT_OFFSET;
        class_243 portalPos = new class_243(portalAnchor.field_1352, portalCenterY, portalAnchor.field_1350);

        Portal portal = Portal.ENTITY_TYPE.method_5883(lairWorld);
        if (portal == null) {
            StrangerThingsMod.LOGGER.error("Failed to create Vecna vision portal");
            return;
        }

        portal.method_33574(portalPos);
        class_243 axisW = new class_243(-1.0, 0.0, 0.0);
        class_243 axisH = new class_243(0.0, 1.0, 0.0);
        // Width and height are both twice the radius, giving a 24-by-24 square that the circular
        // shape below trims to a disc.
        portal.setOrientationAndSize(axisW, axisH, PORTAL_RADIUS * 2.0, PORTAL_RADIUS * 2.0);
        // Runs before the new rim is built, so it only removes blocks left from earlier placements
        // and never the rim created in this call.
        clearLegacyPortalRim(lairWorld, portalPos);

        SpecialFlatPortalShape circleShape = createCircularShape();
        portal.setPortalShape(circleShape);

        portal.setDestinationDimension(class_1937.field_25179);
        // Aims the destination at the middle of the floating body: its feet are 1.5 above
        // originalPos, so for a height of 1.8 the point is originalPos.y + 1.5 + 0.9 =
        // originalPos.y + 2.4.
        double bodyCenterY = originalPos.field_1351 + VISION_BODY_FLOAT_HEIGHT + (player.method_17682() * 0.5);
        portal.setDestination(new class_243(originalPos.field_1352, bodyCenterY, originalPos.field_1350));
        // The quaternion (0, 0, 0, 1) is the identity, so the view through the portal is not
        // rotated.
        portal.setRotationTransformation(new DQuaternion(0, 0, 0, 1));

        portal.portalTag = VISION_PORTAL_TAG;
        // The portal is only for viewing; entities are not moved through it.
        portal.setTeleportable(false);
        portal.setFuseView(true);

        lairWorld.method_8649(portal);
        playerPortals.put(player.method_5667(), portal);

        StrangerThingsMod.LOGGER.info("Created Vecna vision portal for {} at {} (size: {}x{}), destination: {}",
                player.method_5477().getString(), portalPos, PORTAL_RADIUS * 2.0, PORTAL_RADIUS * 2.0, originalPos);

        // The world lookup can return null, in which case createFloatingBody returns early and no
        // body is stored.
        createFloatingBody(lairWorld.method_8503().method_3847(class_1937.field_25179), player, originalPos);
        createGlowstoneRim(lairWorld, player.method_5667(), portalPos, axisW, axisH);
        registerVisionChunkLoader(player, originalPos, class_1937.field_25179);
    }

    /**
     * Builds a 48-triangle fan: each triangle joins the origin to two neighbouring points on the
     * unit circle, so the mesh spans -1 to 1 on both axes.
     */
    private static SpecialFlatPortalShape createCircularShape() {
        Mesh2D mesh = new Mesh2D();
        double angleStep = 2.0 * Math.PI / CIRCLE_POINTS;

        for (int i = 0; i < CIRCLE_POINTS; i++) {
            double angle1 = angleStep * i;
            // The modulo wraps the last triangle back to angle 0 so the fan closes without a gap.
            double angle2 = angleStep * ((i + 1) % CIRCLE_POINTS);

            double x1 = Math.cos(angle1);
            double y1 = Math.sin(angle1);
            double x2 = Math.cos(angle2);
            double y2 = Math.sin(angle2);

            mesh.addTriangle(0, 0, x1, y1, x2, y2);
        }

        return new SpecialFlatPortalShape(mesh);
    }

    /**
     * Spawns the body 1.5 blocks above originalPos, hands it the player and the result of
     * method_43078 through setVisionFloat, and records it so cleanup can remove it.
     */
    private static void createFloatingBody(class_3218 world, class_3222 player, class_243 originalPos) {
        if (world == null) {
            return;
        }

        VecnaDeadBodyEntity body = ModEntities.VECNA_DEAD_BODY.method_5883(world);
        if (body == null) {
            StrangerThingsMod.LOGGER.error("Failed to create vision floating body for {}", player.method_5477().getString());
            return;
        }

        double bodyX = originalPos.field_1352;
        double bodyY = originalPos.field_1351 + VISION_BODY_FLOAT_HEIGHT;
        double bodyZ = originalPos.field_1350;

        body.setVisionFloat(player, bodyX, bodyY, bodyZ, player.method_43078());
        world.method_8649(body);
        playerBodies.put(player.method_5667(), body);

        StrangerThingsMod.LOGGER.info("Created floating body for {} at {}", player.method_5477().getString(), originalPos);
    }

    /**
     * Registers a loader 12 chunks in radius around the chunk containing originalPos in the
     * destination dimension and stores it so it can later be removed for the same player.
     */
    private static void registerVisionChunkLoader(class_3222 player, class_243 originalPos, class_5321<class_1937> destinationDim) {
        class_1923 chunkPos = new class_1923(class_2338.method_49638(originalPos));
        ChunkLoader loader = new ChunkLoader(destinationDim, chunkPos.field_9181, chunkPos.field_9180, VISION_CHUNK_RADIUS);
        PortalAPI.addChunkLoaderForPlayer(player, loader);
        playerChunkLoaders.put(player.method_5667(), loader);
    }

    /**
     * Walks down from nearPos and returns the first Y whose block fails method_26215 while the
     * block above passes it. The scan stops above minY, never below 59; if nothing matches it
     * returns 64.
     */
    private static int findLairGroundY(class_3218 lairWorld, class_2338 nearPos) {
        class_2338.class_2339 pos = new class_2338.class_2339(nearPos.method_10263(), nearPos.method_10264(), nearPos.method_10260());
        // Example: if method_31607 gives -64, minY is max(-63, 59) = 59.
        int minY = Math.max(lairWorld.method_31607() + 1, 59);

        while (pos.method_10264() > minY) {
            if (!lairWorld.method_8320(pos).method_26215() && lairWorld.method_8320(pos.method_10084()).method_26215()) {
                return pos.method_10264();
            }
            pos.method_10100(0, -1, 0);
        }

        return 64;
    }

    /**
     * Each map entry is removed before it is acted on, so a second call for the same UUID finds
     * nothing and does nothing.
     */
    public static void cleanup(UUID playerUuid) {
        Portal portal = playerPortals.remove(playerUuid);
        if (portal != null && !portal.method_31481()) {
            portal.method_31472();
            StrangerThingsMod.LOGGER.debug("Removed vision portal for {}", playerUuid);
        }

        VecnaDeadBodyEntity body = playerBodies.remove(playerUuid);
        if (body != null && !body.method_31481()) {
            body.method_31472();
            StrangerThingsMod.LOGGER.debug("Removed floating body for {}", playerUuid);
        }

        List<class_8113.class_8115> rim = playerPortalRims.remove(playerUuid);
        if (rim != null) {
            for (class_8113.class_8115 display : rim) {
                if (display != null && display.method_5805()) {
                    display.method_31472();
                }
            }
        }

        List<class_2338> rimLights = playerPortalRimLights.remove(playerUuid);
        if (rimLights != null) {
            // The portal and body were already removed from their maps, but the local references
            // still lead to a world; if neither is set, the light blocks stay in place while the
            // list is dropped.
            class_3218 world = resolveWorldForCleanup(portal, body);
            if (world != null) {
                // Same flag value used when the lights were placed.
                int placeFlags = 50;
                for (class_2338 pos : rimLights) {
                    // Only positions still holding the light block are reset, so anything placed
                    // there since is left alone.
                    if (pos != null && world.method_8320(pos).method_27852(class_2246.field_31037)) {
                        world.method_8652(pos, class_2246.field_10124.method_9564(), placeFlags);
                    }
                }
            }
        }

        ChunkLoader loader = playerChunkLoaders.remove(playerUuid);
        if (loader != null) {
            // The player is found through the server of the portal's or body's world; if neither
            // resolves, the loader is not removed from the player, though its map entry is gone.
            class_3222 player = resolvePlayer(playerUuid, portal, body);
            if (player != null) {
                PortalAPI.removeChunkLoaderForPlayer(player, loader);
            }
        }
    }

    /**
     * Order matters: chunk loaders and rim lights are released first because resolvePlayer and
     * resolveWorldForCleanup are fed from playerPortals and playerBodies, which are cleared later
     * in this method.
     */
    public static void clearAll() {
        for (Map.Entry<UUID, ChunkLoader> entry : playerChunkLoaders.entrySet()) {
            UUID playerUuid = entry.getKey();
            ChunkLoader loader = entry.getValue();
            class_3222 player = resolvePlayer(playerUuid, playerPortals.get(playerUuid), playerBodies.get(playerUuid));
            if (player != null) {
                PortalAPI.removeChunkLoaderForPlayer(player, loader);
            }
        }

        int placeFlags = 50;
        for (Map.Entry<UUID, List<class_2338>> entry : playerPortalRimLights.entrySet()) {
            UUID playerUuid = entry.getKey();
            List<class_2338> rimLights = entry.getValue();
            Portal portal = playerPortals.get(playerUuid);
            VecnaDeadBodyEntity body = playerBodies.get(playerUuid);
            class_3218 world = resolveWorldForCleanup(portal, body);
            if (world == null || rimLights == null) {
                continue;
            }
            for (class_2338 pos : rimLights) {
                if (pos != null && world.method_8320(pos).method_27852(class_2246.field_31037)) {
                    world.method_8652(pos, class_2246.field_10124.method_9564(), placeFlags);
                }
            }
        }
        playerPortalRimLights.clear();

        for (List<class_8113.class_8115> rim : playerPortalRims.values()) {
            for (class_8113.class_8115 display : rim) {
                if (display != null && display.method_5805()) {
                    display.method_31472();
                }
            }
        }
        playerPortalRims.clear();

        for (Portal portal : playerPortals.values()) {
            if (!portal.method_31481()) {
                portal.method_31472();
            }
        }
        playerPortals.clear();

        for (VecnaDeadBodyEntity body : playerBodies.values()) {
            if (!body.method_31481()) {
                body.method_31472();
            }
        }
        playerBodies.clear();

        // Loaders were already detached from reachable players in the first loop; this just
        // empties the map.
        playerChunkLoaders.clear();
    }

    /**
     * Prefers the portal's world and falls back to the body's; returns null when neither is set or
     * neither world is a class_3218, or when the lookup finds no such player.
     */
    private static class_3222 resolvePlayer(UUID playerUuid, Portal portal, VecnaDeadBodyEntity body) {
        if (portal != null && portal.method_37908() instanceof class_3218 portalWorld) {
            return portalWorld.method_8503().method_3760().method_14602(playerUuid);
        }
        if (body != null && body.method_37908() instanceof class_3218 bodyWorld) {
            return bodyWorld.method_8503().method_3760().method_14602(playerUuid);
        }
        return null;
    }

    /**
     * Same preference as resolvePlayer: the portal's world first, then the body's, else null.
     */
    private static class_3218 resolveWorldForCleanup(Portal portal, VecnaDeadBodyEntity body) {
        if (portal != null && portal.method_37908() instanceof class_3218 portalWorld) {
            return portalWorld;
        }
        if (body != null && body.method_37908() instanceof class_3218 bodyWorld) {
            return bodyWorld;
        }
        return null;
    }

    /**
     * Places two offset rings of 120 display entities each around the portal and a light block at
     * every third point of each ring, then stores both for cleanup.
     */
    private static void createGlowstoneRim(class_3218 lairWorld, UUID playerUuid, class_243 portalPos, class_243 axisW, class_243 axisH) {
        class_243 normal = axisW.method_1036(axisH);
        // Falls back to (0, 0, -1) when the combined vector is too short to normalise.
        if (normal.method_1027() < 1.0e-6) {
            normal = new class_243(0.0, 0.0, -1.0);
        } else {
            normal = normal.method_1029();
        }

        double baseRimRadius = PORTAL_RADIUS + 0.45;
        double angleStep = 2.0 * Math.PI / VISION_RIM_POINTS;
        class_5819 random = lairWorld.method_8409();

        List<class_8113.class_8115> rimDisplays = new ArrayList<>();
        Set<class_2338> rimLightBlocks = new HashSet<>();
        class_2680 rimBlock = class_2246.field_10171.method_9564();
        class_2680 portalLight = class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, 15);
        // Notify listeners, force state, skip drops
        int placeFlags = 50;

        for (int ring = 0; ring < VISION_RIM_RING_COUNT; ring++) {
            // Ring 0 gets -0.15 and ring 1 +0.15, so with base radius 12.45 the rings sit at 12.30
            // and 12.60.
            double ringOffset = (ring - 0.5) * VISION_RIM_RING_SPACING;
            double ringRadius = baseRimRadius + ringOffset;
            // Ring 1 is rotated by half a step (1.5 degrees, as a step is 3 degrees) so its
            // displays fall between those of ring 0.
            double ringAngleOffset = (ring % 2 == 0) ? 0.0 : angleStep * 0.5;

            for (int i = 0; i < VISION_RIM_POINTS; i++) {
                double angle = (angleStep * i) + ringAngleOffset;
                double offsetW = Math.cos(angle) * ringRadius;
                double offsetH = Math.sin(angle) * ringRadius;

                class_243 spawnPos = portalPos
                        .method_1019(axisW.method_1021(offsetW))
                        .method_1019(axisH.method_1021(offsetH))
                        .method_1019(normal.method_1021(VISION_RIM_PLANE_OFFSET));

                class_8113.class_8115 display = new class_8113.class_8115(class_1299.field_42460, lairWorld);
                display.method_48883(rimBlock);

                // Each display gets a random uniform scale between 0.35 and 0.60.
                float scale = VISION_RIM_SCALE_MIN + random.method_43057() * (VISION_RIM_SCALE_MAX - VISION_RIM_SCALE_MIN);
                display.method_48849(new class_4590(null, new Quaternionf(),
                        new Vector3f(scale, scale, scale), null));

                display.method_5814(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350);
                lairWorld.method_8649(display);
                rimDisplays.add(display);

                // Points 0, 3, ..., 117 get lights, up to 40 per ring; neighbouring points that
                // round to the same block are stored once because rimLightBlocks is a set.
                if (i % VISION_RIM_LIGHT_STEP == 0) {
                    class_2338 lightPos = class_2338.method_49638(spawnPos);
                    class_2680 existing = lairWorld.method_8320(lightPos);
                    // Only spots that pass method_26215 or already hold the light block are
                    // written, so other blocks are never overwritten and cleanup only touches
                    // positions this method set.
                    if (existing.method_26215() || existing.method_27852(class_2246.field_31037)) {
                        lairWorld.method_8652(lightPos, portalLight, placeFlags);
                        rimLightBlocks.add(lightPos.method_10062());
                    }
                }
            }
        }

        playerPortalRims.put(playerUuid, rimDisplays);
        // The set is copied into a list; order is not kept or needed by cleanup.
        playerPortalRimLights.put(playerUuid, new ArrayList<>(rimLightBlocks));
    }

    /**
     * Resets every field_22122 or field_10171 block near the portal to the default state of
     * field_10124.
     */
    private static void clearLegacyPortalRim(class_3218 lairWorld, class_243 portalPos) {
        class_2338 center = class_2338.method_49638(portalPos);
        int placeFlags = 50;
        class_2338.class_2339 mutable = new class_2338.class_2339();

        // Scans a 53-by-53 square in the portal's X and Y plane, only 5 blocks deep in Z, which is
        // 14,045 block reads per call.
        for (int dx = -LEGACY_RIM_CLEAR_RADIUS; dx <= LEGACY_RIM_CLEAR_RADIUS; dx++) {
            for (int dy = -LEGACY_RIM_CLEAR_RADIUS; dy <= LEGACY_RIM_CLEAR_RADIUS; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    mutable.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
                    class_2680 state = lairWorld.method_8320(mutable);
                    if (state.method_27852(class_2246.field_22122) || state.method_27852(class_2246.field_10171)) {
                        lairWorld.method_8652(mutable, class_2246.field_10124.method_9564(), placeFlags);
                    }
                }
            }
        }
    }
}
