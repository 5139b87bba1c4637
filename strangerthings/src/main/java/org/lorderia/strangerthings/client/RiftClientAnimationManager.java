package org.lorderia.strangerthings.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4590;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompatCore;
import org.lorderia.strangerthings.compat.JaggedRiftProfile;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.network.RiftAnimationPayload;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Client-side animation for rift portal open/close.
 *
 * Animates the size of existing rift Portal entities and spawns client-side
 * debris display entities that follow the portal perimeter.
 */
@Environment(EnvType.CLIENT)
public final class RiftClientAnimationManager {

    // ===================== Portal Animation Constants =====================
    private static final double START_SIZE = 0.1;          // Initial portal size (tiny point)
    /**
     * Closing shrinks both sides toward this size, the same as START_SIZE, so a close mirrors an
     * open.
     */
    private static final double COLLAPSE_TARGET_SIZE = 0.1; // Final portal size when closing
    private static final float MIN_SCALE = 0.02f;          // Minimum allowed scale for debris displays (avoid zeroing transforms)

    // ===================== Breathing Effect Constants =====================
    // Constants for a subtle "breathing" animation of the portal size
    private static final double BREATHING_AMPLITUDE = 0.04;   // 4% size variation
    private static final double BREATHING_SPEED = 0.08;
    private static final double SECONDARY_BREATHING_AMPLITUDE = 0.015; // 1.5% secondary pulse
    private static final double SECONDARY_BREATHING_SPEED = 0.19;

    // ===================== Debris Constants =====================
    private static final double DEBRIS_SPACING = 0.025;
    private static final float MIN_DEBRIS_SCALE = 0.02f;
    /**
     * Chance per piece of a sampled terrain block; the rest split 70/30 between the two decor
     * blocks in chooseDebrisBlock.
     */
    private static final float TERRAIN_BLOCK_CHANCE = 0.6f;

    // ===================== Jagged Rift Shape Constants =====================
    // Debris positions are scaled slightly away from the rift center for a jagged edge effect
    private static final double INWARD_OFFSET_FACTOR = -0.03;  // Negative value: scales offsets by 1.03
    private static final double EDGE_JITTER = 0.03;            // Random offset for differentiation

    // Debris size is proportional to portal width relative to this reference size
    private static final double REFERENCE_PORTAL_SIZE = 3.0;

    // ===================== Floor Portal Constants =====================
    private static final double PORTAL_SCAN_RADIUS = 64.0;
    private static final double FLOOR_PORTAL_Y_THRESHOLD = 0.1; // Portals whose height axis has a Y component below this are floor portals

    /**
     * All state is static and keyed by entity id, which only holds within one world, so clearAll
     * wipes it whenever the world object changes.
     */
    private static final Map<Integer, RiftOpenAnimation> openingAnimations = new HashMap<>();
    private static final Map<Integer, RiftCloseAnimation> closingAnimations = new HashMap<>();
    private static final Map<Integer, BreathingPortal> breathingPortals = new HashMap<>();

    /**
     * At most one debris set per portal id; ensureDebris does nothing while an entry exists.
     */
    private static final Map<Integer, RiftDebrisSet> debrisByPortal = new HashMap<>();

    /**
     * Both hold the UUID of the portal, not of debris: they let the scanner recognise a portal
     * that already has debris and let cleanup forget that UUID with its set.
     */
    private static final Set<UUID> debrisUUIDs = new HashSet<>();
    private static final Map<Integer, UUID> debrisUUIDByPortalId = new HashMap<>();
    // UUIDs of portals that are currently being animated (open/close)
    // These should NOT spawn static debris during the scan
    private static final Set<UUID> animatedPortalUUIDs = new HashSet<>();

    /**
     * Debris displays take ids from here downward, so each piece gets a distinct negative id.
     */
    private static int nextClientEntityId = -10000;
    private static int scanTickCounter = 0;

    // Track the current world to detect dimension changes
    private static net.minecraft.class_638 lastWorld = null;

    // Fast rescan after world change: use concrete counter of ticks (client side)
    private static int fastRescanTicksRemaining = 0;

    private RiftClientAnimationManager() {}

    public static void register() {
        // Ticks drive scanning and cleanup; open/close sizing runs at the start of every rendered
        // frame so sizes change smoothly between ticks.
        ClientTickEvents.END_CLIENT_TICK.register(RiftClientAnimationManager::onClientTick);
        WorldRenderEvents.START.register(context -> onRenderTick(context.world()));
    }

    public static void handlePayload(org.lorderia.strangerthings.network.RiftAnimationPayload payload, class_310 client) {
        // Never start animations when IP is not loaded - just ignore payload
        if (!ImmersivePortalsCompat.isLoaded()) {
            return;
        }
        if (client == null || client.field_1687 == null) {
            return;
        }
        // 0 opens, 1 closes; any other action is ignored.
        if (payload.action() == 0) {
            startOpen(client, payload);
        } else if (payload.action() == 1) {
            startClose(client, payload);
        }
    }

    private static void onClientTick(class_310 client) {
        // Early bail-out if IP is not loaded
        if (!ImmersivePortalsCompat.isLoaded()) {
            return;
        }

        class_638 world = client.field_1687;
        if (world == null || client.method_1493()) {
            return;
        }

        // Detect dimension change
        if (world != lastWorld) {
            // Cleared before lastWorld is updated, since ids kept from the old world would point
            // at unrelated entities in the new one.
            clearAll();
            lastWorld = world;
            // Request a short fast rescan (in ticks) so portals near spawn are found quickly.
            fastRescanTicksRemaining = 60; // 60 ticks = 3 seconds at 20 TPS
        }

        cleanupOrphanDebris(world);

        // Scan for existing portals (for players who join later)
        boolean forceScan = fastRescanTicksRemaining > 0;
        scanForExistingPortals(client, world, forceScan);

        // Decrement after the scan (so the first tick after world change is used)
        if (fastRescanTicksRemaining > 0) fastRescanTicksRemaining--;
    }

    private static void onRenderTick(class_638 world) {
        // Defensive: do nothing when ImmersivePortals is not loaded
        if (!ImmersivePortalsCompat.isLoaded()) {
            return;
        }

        if (world == null || class_310.method_1551().method_1493()) {
            return;
        }

        updateOpening(world);
        updateClosing(world);
    }

    private static void startOpen(class_310 client, org.lorderia.strangerthings.network.RiftAnimationPayload payload) {
        int portalId = payload.portalId();
        // A repeated open keeps the running animation and its start time.
        if (openingAnimations.containsKey(portalId)) {
            return;
        }
        // Clean up any existing animations for this portal
        closingAnimations.remove(portalId);
        breathingPortals.remove(portalId);

        // Mark this portal as being animated to prevent static debris from spawning
        if (client.field_1687 != null) {
            qouteall.imm_ptl.core.portal.Portal portalEntity = getPortal(client.field_1687, portalId);
            if (portalEntity != null) {
                // Recorded by UUID so the scanner keeps skipping this portal; the entry is
                // released only when its debris set is cleaned up or the world changes.
                animatedPortalUUIDs.add(portalEntity.method_5667());
            }
        }

        class_2350 facing = payload.facing();
        openingAnimations.put(portalId, new RiftOpenAnimation(
            payload.centerPos(),
            payload.width(),
            payload.depth(),
            payload.durationTicks(),
            facing
        ));

        // Debris should be displayed from the start to prevent flickering
        // but it should be minimal (at START_SIZE)
        ensureDebris(client, portalId, payload.centerPos(), payload.width(), payload.depth(), false, facing);
    }

    private static void startClose(class_310 client, org.lorderia.strangerthings.network.RiftAnimationPayload payload) {
        int portalId = payload.portalId();
        if (closingAnimations.containsKey(portalId)) {
            return;
        }
        // Clean up any existing animations for this portal
        openingAnimations.remove(portalId);
        breathingPortals.remove(portalId);

        // Note: We do NOT remove from animatedPortalUUIDs here.

        class_2350 facing = payload.facing();
        closingAnimations.put(portalId, new RiftCloseAnimation(
            payload.centerPos(),
            payload.width(),
            payload.depth(),
            payload.durationTicks(),
            facing
        ));

        // fullSize true: a close with no debris yet, e.g. for a portal never seen opening here,
        // spawns pieces at their final spots and full scale so they can shrink inward.
        ensureDebris(client, portalId, payload.centerPos(), payload.width(), payload.depth(), true, facing);
    }

    private static void updateOpening(class_638 world) {
        if (openingAnimations.isEmpty()) {
            return;
        }

        List<Integer> completed = new ArrayList<>();

        for (Map.Entry<Integer, RiftOpenAnimation> entry : openingAnimations.entrySet()) {
            int portalId = entry.getKey();
            RiftOpenAnimation anim = entry.getValue();

            // Progress uses wall-clock time, not ticks, because this runs per frame. A tick counts
            // as 50 ms: 40 ticks last 2000 ms, and after 500 ms rawProgress is 0.25, eased to 1 -
            // 0.75^4 ≈ 0.68.
            long elapsedMs = System.currentTimeMillis() - anim.startMs;
            double rawProgress = Math.min(1.0, elapsedMs / (anim.totalTicks * 50.0));
            // Apply easing for smooth deceleration
            double progress = easeOutQuart(rawProgress);

            // Calculate target size
            double targetSize = Math.max(anim.targetWidth, anim.targetDepth);

            Portal portal = getPortal(world, portalId);
            if (portal == null || !portal.method_5805()) {
                // Counted once per rendered frame, so the 40 limit below is frames, not game
                // ticks; it resets as soon as the portal is found.
                anim.missingTicks++;
                // Still update debris even if portal is missing to maintain visual continuity
                double currentSize = START_SIZE + (targetSize - START_SIZE) * progress;
                // Same factor as the live path: target 3.0 at progress 0.5 gives a size of 1.55
                // and a factor of about 0.52. With a zero target the eased progress is used
                // instead.
                double portalScaleFactor = targetSize > 0.0 ? currentSize / targetSize : progress;
                RiftDebrisSet debrisSet = debrisByPortal.get(portalId);
                if (debrisSet != null) {
                    updateDebrisOpen(debrisSet, portalScaleFactor, rawProgress);
                }
                // Portal missing for too long: discard debris and stop the animation
                if (anim.missingTicks > 40) {
                    discardDebris(portalId);
                    completed.add(portalId);
                }
                // Also complete once the animation is done
                if (rawProgress >= 1.0) {
                    completed.add(portalId);
                }
                continue;
            }
            anim.missingTicks = 0;

            // Calculate current size based on animation progress (START_SIZE -> target)
            double currentWidth = START_SIZE + (anim.targetWidth - START_SIZE) * progress;
            double currentDepth = START_SIZE + (anim.targetDepth - START_SIZE) * progress;

            // Never shrink the portal below its current size; the debris covers the opening instead
            double smoothW = Math.max(currentWidth, portal.getWidth());
            double smoothH = Math.max(currentDepth, portal.getHeight());
            updatePortalSize(portal, smoothW, smoothH);

            // Debris position/scale is driven by the computed animation size
            double actualSize = Math.max(currentWidth, currentDepth);
            double portalScaleFactor = targetSize > 0 ? (actualSize / targetSize) : progress;

            // Update debris to follow portal size changes
            RiftDebrisSet debrisSet = debrisByPortal.get(portalId);
            if (debrisSet != null) {
                updateDebrisOpen(debrisSet, portalScaleFactor, rawProgress);
            }

            if (rawProgress >= 1.0) {
                completed.add(portalId);
            }
        }

        // Removed after the loop, since removing inside it would throw
        // ConcurrentModificationException.
        for (Integer id : completed) {
            openingAnimations.remove(id);
        }
    }

    private static void updateClosing(class_638 world) {
        if (closingAnimations.isEmpty()) {
            return;
        }

        List<Integer> completed = new ArrayList<>();

        for (Map.Entry<Integer, RiftCloseAnimation> entry : closingAnimations.entrySet()) {
            int portalId = entry.getKey();
            RiftCloseAnimation anim = entry.getValue();

            long elapsedMs = System.currentTimeMillis() - anim.startMs;
            double rawProgress = Math.min(1.0, elapsedMs / (anim.totalTicks * 50.0));
            // Apply reverse easing for smooth closing
            double reverseEase = easeOutQuart(1.0 - rawProgress);

            Portal portal = getPortal(world, portalId);
            if (portal != null && portal.method_5805()) {
                // Calculate current size: startWidth -> COLLAPSE_TARGET_SIZE
                double currentWidth = COLLAPSE_TARGET_SIZE + (anim.startWidth - COLLAPSE_TARGET_SIZE) * reverseEase;
                double currentDepth = COLLAPSE_TARGET_SIZE + (anim.startDepth - COLLAPSE_TARGET_SIZE) * reverseEase;

                updatePortalSize(portal, currentWidth, currentDepth);

                if (rawProgress >= 1.0) {
                    // The portal is removed on this client once the collapse finishes.
                    portal.method_31472();
                }
            }

            // Update debris (debris follows visual size, not actual collision size)
            RiftDebrisSet debrisSet = debrisByPortal.get(portalId);
            if (debrisSet != null) {
                updateDebrisClose(debrisSet, rawProgress);
            }

            // Debris goes and the entry ends at full progress whether or not the portal was still
            // found.
            if (rawProgress >= 1.0) {
                discardDebris(portalId);
                completed.add(portalId);
            }
        }

        for (Integer id : completed) {
            closingAnimations.remove(id);
        }
    }

    private static void updateBreathing() {
        if (breathingPortals.isEmpty()) {
            return;
        }

        List<Integer> remove = new ArrayList<>();

        for (Map.Entry<Integer, BreathingPortal> entry : breathingPortals.entrySet()) {
            BreathingPortal bp = entry.getValue();

            if (bp.portal == null || !bp.portal.method_5805()) {
                remove.add(entry.getKey());
                continue;
            }

            long elapsedMs = System.currentTimeMillis() - bp.startMs;

            // Primary breathing (slow, deep pulse)
            double time = (elapsedMs / 1000.0) * 1.6 + bp.phaseOffset;
            // Secondary breathing (faster, shallow pulse for more organic feel)
            double secondaryTime = (elapsedMs / 1000.0) * 3.8 + bp.phaseOffset * 1.7;
            
            double primaryBreath = Math.sin(time) * BREATHING_AMPLITUDE;
            double secondaryBreath = Math.sin(secondaryTime) * SECONDARY_BREATHING_AMPLITUDE;
            
            // Combine breathing effects with a smooth multiplicative scale
            double breathFactor = 1.0 + primaryBreath + secondaryBreath;
            breathFactor = Math.min(1.0, breathFactor);

            double currentWidth = bp.baseWidth * breathFactor;
            double currentDepth = bp.baseDepth * breathFactor;

            updatePortalSize(bp.portal, currentWidth, currentDepth);
        }

        for (Integer id : remove) {
            breathingPortals.remove(id);
        }
    }

    private static void scanForExistingPortals(class_310 client, class_638 world, boolean force) {
        if (client.field_1724 == null) {
            return;
        }
        scanTickCounter++;
        // Scan every 40 ticks (2 seconds) - normal operation
        if (!force && scanTickCounter % 40 != 0) {
            return;
        }
        class_243 playerPos = client.field_1724.method_19538();
        class_238 searchBox = class_238.method_29968(playerPos).method_1014(PORTAL_SCAN_RADIUS);
        List<Portal> portals = world.method_8390(Portal.class, searchBox,
            portal -> "strangerthings:rift_portal".equals(portal.portalTag));
        for (Portal portal : portals) {
            if (!shouldShowDebrisForPortal(portal)) {
                continue;
            }
            int portalId = portal.method_5628();

            // Check if portal is being animated (open/close) - skip static debris spawn
            if (openingAnimations.containsKey(portalId) || closingAnimations.containsKey(portalId)) {
                continue;
            }

            // Already have debris for this portal
            if (debrisByPortal.containsKey(portalId) || debrisUUIDs.contains(portal.method_5667())) {
                continue;
            }

            // If the UUID is in the animatedPortalUUIDs set, we shouldn't spawn new debris.
            if (animatedPortalUUIDs.contains(portal.method_5667())) {
                continue;
            }

            // Skip portals that are too small
            double size = portal.getWidth() * portal.getHeight();
            // Area test: a 0.7 by 0.7 portal (0.49) gets no debris.
            if (size < 0.5) {
                continue;
            }

            // Get the wall facing for wall portals.
            // If it's a floor portal, facing will be null.
            class_2350 portalFacing = isFloorPortal(portal) ? null : ImmersivePortalsCompatCore.getWallRiftFacing(portal);
            if (portalFacing != null) {
                portalFacing = resolveClientWallFacing(world, portal.method_19538(), portalFacing);
            }
            // Floor debris centers on the portal's block; wall debris needs the base block below
            // the center, recovered from the portal position.
            class_2338 centerPos = portalFacing == null
                ? class_2338.method_49638(portal.method_19538())
                : wallBaseCenterFromPortal(portal, portalFacing);
            // The entity position lets wall debris center exactly on the portal instead of a
            // recomputed block center.
            class_243 portalPos = portalFacing != null ? portal.method_19538() : null;
            // The portal already has its full size when the scanner detects it
            ensureDebris(client, portalId, centerPos, portal.getWidth(), portal.getHeight(), true, portalFacing, portalPos);
        }
    }

    private static void cleanupOrphanDebris(class_638 world) {
        if (debrisByPortal.isEmpty()) {
            return;
        }
        List<Integer> remove = new ArrayList<>();
        for (Map.Entry<Integer, RiftDebrisSet> entry : debrisByPortal.entrySet()) {
            int portalId = entry.getKey();

            // Never cleanup debris that's actively animating (open/close)
            if (openingAnimations.containsKey(portalId) || closingAnimations.containsKey(portalId)) {
                continue;
            }

            Portal portal = getPortal(world, portalId);
            if (portal == null || !portal.method_5805() || !shouldShowDebrisForPortal(portal)) {
                RiftDebrisSet set = entry.getValue();
                if (set != null) {
                    for (RiftDebrisPiece piece : set.pieces) {
                        if (piece.display != null && piece.display.method_5805()) {
                            piece.display.method_31472();
                        }
                    }
                }
                remove.add(portalId);
            }
        }
        for (Integer id : remove) {
            debrisByPortal.remove(id);
            // Apart from clearAll, the only place a UUID leaves animatedPortalUUIDs, letting the
            // scanner pick the portal up again.
            UUID uuid = debrisUUIDByPortalId.remove(id);
            if (uuid != null) {
                debrisUUIDs.remove(uuid);
                animatedPortalUUIDs.remove(uuid);
            }
        }
    }

    private static void ensureDebris(class_310 client, int portalId, class_2338 centerPos,
                                     double width, double depth, boolean fullSize, @org.jetbrains.annotations.Nullable class_2350 facing) {
        ensureDebris(client, portalId, centerPos, width, depth, fullSize, facing, null);
    }

    private static void ensureDebris(class_310 client, int portalId, class_2338 centerPos,
                                     double width, double depth, boolean fullSize, @org.jetbrains.annotations.Nullable class_2350 facing, @org.jetbrains.annotations.Nullable class_243 portalPos) {
        // The first call per portal wins; later calls with another size or facing change nothing.
        if (debrisByPortal.containsKey(portalId)) {
            return;
        }
        class_638 world = client.field_1687;
        if (world == null) return;

        Portal portal = getPortal(world, portalId);
        // The portal may not be known yet when a payload arrives; then no UUID is recorded and the
        // seed falls back to the center position.
        if (portal != null) {
            debrisUUIDs.add(portal.method_5667());
            debrisUUIDByPortalId.put(portalId, portal.method_5667());
        }

        // Seeding from the portal UUID gives the same portal the same layout each time its debris
        // is rebuilt, e.g. after a rescan.
        long seed = getDebrisSeed(portal, centerPos);
        JaggedRiftProfile profile = ImmersivePortalsCompat.createJaggedRiftProfileForSeed(centerPos.method_10063());
        
        // For wall portals, create vertical debris along the wall
        // Initial scale depends on whether we're fully opened
        float initialScaleMultiplier = fullSize ? 1.0f : 0.0f;
        List<RiftDebrisPiece> pieces;
        if (facing != null) {
            pieces = spawnWallDebrisClient(world, centerPos, width, depth, profile, seed, initialScaleMultiplier, facing, portalPos);
        } else {
            pieces = spawnDebrisClient(world, centerPos, width, depth, profile, seed, initialScaleMultiplier);
        }
        debrisByPortal.put(portalId, new RiftDebrisSet(centerPos, width, depth, pieces, facing));
    }

    private static long getDebrisSeed(Portal portal, class_2338 centerPos) {
        if (portal != null) {
            UUID id = portal.method_5667();
            return id.getMostSignificantBits() ^ id.getLeastSignificantBits();
        }
        return centerPos.method_10063();
    }

    private static Portal getPortal(class_638 world, int portalId) {
        if (world == null) return null;
        // Entity ID of -1 indicates a placeholder/invalid portal
        if (portalId == -1) return null;
        return world.method_8469(portalId) instanceof Portal portal ? portal : null;
    }

    /**
     * Computes the base-center block position from a wall-rift portal entity.
     * This is the inverse of the fallback center computation in spawnWallDebrisClient.
     */
    private static class_2338 wallBaseCenterFromPortal(Portal portal, class_2350 facing) {
        if (portal == null || facing == null) return class_2338.field_10980;
        class_243 portalPos = portal.method_19538();
        class_2350 wallDir = facing.method_10153();
        double halfHeight = portal.getHeight() / 2.0;

        // center = base + 0.5 + 0.49 * wallDir (horizontal axes), center.y = base.y + halfHeight
        // so base = floor(center - 0.5 - 0.49 * wallDir), with a small epsilon against rounding
        int baseX = (int) Math.floor(portalPos.field_1352 - 0.5 - 0.49 * wallDir.method_10148() + 0.0001);
        int baseY = (int) Math.floor(portalPos.field_1351 - halfHeight + 0.0001);
        int baseZ = (int) Math.floor(portalPos.field_1350 - 0.5 - 0.49 * wallDir.method_10165() + 0.0001);
        return new class_2338(baseX, baseY, baseZ);
    }

    private static class_2350 resolveClientWallFacing(class_638 world, class_243 portalPos, class_2350 normalFacing) {
        class_2338 portalBlock = class_2338.method_49638(portalPos);
        class_2350 candidateA = normalFacing;
        class_2350 candidateB = normalFacing.method_10153();

        class_2338 blockA = portalBlock.method_10093(candidateA);
        class_2338 blockB = portalBlock.method_10093(candidateB);
        boolean solidA = world.method_8320(blockA).method_26212(world, blockA);
        boolean solidB = world.method_8320(blockB).method_26212(world, blockB);

        // Facing ends up pointing away from the single solid neighbor; with both or neither solid,
        // normalFacing is kept.
        if (solidB && !solidA) return candidateA;
        if (solidA && !solidB) return candidateB;
        return normalFacing;
    }

    /**
     * Check if a portal should show debris: it must be alive and tagged as a rift portal.
     */
    private static boolean shouldShowDebrisForPortal(Portal portal) {
        if (portal == null || !portal.method_5805()) {
            return false;
        }
        if (!"strangerthings:rift_portal".equals(portal.portalTag)) {
            return false;
        }
        return true;
    }

    private static boolean isFloorPortal(Portal portal) {
        // A null portal counts as floor; a null height axis counts as wall.
        if (portal == null) return true;
        class_243 axisH = portal.getAxisH();
        return axisH != null && Math.abs(axisH.field_1351) < FLOOR_PORTAL_Y_THRESHOLD;
    }

    private static void updatePortalSize(Portal portal, double width, double depth) {
        if (portal == null) {
            return;
        }

        class_243 axisW = portal.getAxisW();
        class_243 axisH = portal.getAxisH();

        // Keep the current orientation, only change the size
        portal.setOrientationAndSize(axisW, axisH, width, depth);
    }

    /**
     * Position follows the eased portal size, while scale uses easeOutBack on raw progress and can
     * briefly exceed targetScale before settling.
     */
    private static void updateDebrisOpen(RiftDebrisSet debrisSet, double portalScaleFactor, double rawProgress) {
        // Use eased progress for position movement (will be multiplied by target offset)
        // This ensures debris converges smoothly with the portal
        double debrisPosProgress = portalScaleFactor;
        
        // Overshoot progress for debris scale only (starts small, can overshoot)
        double debrisScaleProgress = easeOutBack(Math.min(1.0, rawProgress));

        for (RiftDebrisPiece piece : debrisSet.pieces) {
            if (piece.display == null || !piece.display.method_5805()) {
                continue;
            }

            // Interpolate between center and target offset position using eased progress.
            // Debris fully converges to its final position when portalScaleFactor reaches 1.0.
            double x = piece.centerX + piece.offsetX * debrisPosProgress;
            double z = piece.centerZ + piece.offsetZ * debrisPosProgress;
            // For wall debris, interpolate Y from center to target
            double y = piece.isWallDebris()
                ? piece.centerY + piece.offsetY * debrisPosProgress
                : piece.baseY;

            // Scale grows from small with overshoot for pop-in effect.
            float minVisibleScale = piece.targetScale * 0.2f;
            float currentScale = (float) (minVisibleScale + (piece.targetScale - minVisibleScale) * debrisScaleProgress);
            currentScale = Math.max(MIN_DEBRIS_SCALE, currentScale);
            // The six fields get the same x, y, z as the new position, so nothing held in them
            // lags behind it this frame.
            piece.display.field_6014 = x;
            piece.display.field_6036 = y;
            piece.display.field_5969 = z;
            piece.display.field_6038 = x;
            piece.display.field_5971 = y;
            piece.display.field_5989 = z;
            piece.display.method_5814(x, y, z);
            
            // Add subtle rotation wobble during opening that fades as animation completes.
            // This adds life without affecting final position.
            org.joml.Quaternionf rotation = new org.joml.Quaternionf(piece.rotation);
            if (rawProgress < 1.0) {
                float wobble = (float) ((1.0 - rawProgress) * 0.15);
                // Amplitude starts at 0.15 rad and fades linearly to 0; the sine runs 6 full
                // cycles and the cosine 5 over the animation.
                rotation.rotateZ(wobble * (float) Math.sin(rawProgress * Math.PI * 12));
                rotation.rotateX(wobble * (float) Math.cos(rawProgress * Math.PI * 10));
            }
            
            piece.display.method_52524(0);
            piece.display.method_48849(new class_4590(null, rotation, new Vector3f(currentScale, currentScale, currentScale), null));
        }
    }

    private static void updateDebrisClose(RiftDebrisSet debrisSet, double rawProgress) {
        // Reverse the progress: 1.0 -> 0.0
        double reverseProgress = 1.0 - rawProgress;
        // Ease out for smoother closing
        double portalEase = easeOutQuart(reverseProgress);
        
        // Position follows portal size with easing (moves inward to center)
        double debrisPosProgress = portalEase;
        
        // Scale shrinks with a slightly faster ease for pop-out effect
        double debrisScaleProgress = easeOutQuart(Math.min(1.0, reverseProgress * 1.1));

        for (RiftDebrisPiece piece : debrisSet.pieces) {
            if (piece.display == null || !piece.display.method_5805()) {
                continue;
            }

            // Position converges to center as progress -> 0 (eased)
            double x = piece.centerX + piece.offsetX * debrisPosProgress;
            double z = piece.centerZ + piece.offsetZ * debrisPosProgress;
            // For wall debris, interpolate Y from target to center
            double y = piece.isWallDebris()
                ? piece.centerY + piece.offsetY * debrisPosProgress
                : piece.baseY;

            // Scale shrinks as progress -> 0
            float normalizedScaleProgress = (float) Math.max(0, Math.min(1.0, debrisScaleProgress));
            // Pieces never shrink below 20% of their target or MIN_DEBRIS_SCALE, whichever is
            // larger.
            float minVisibleScale = piece.targetScale * 0.2f;
            float currentScale = minVisibleScale + (piece.targetScale - minVisibleScale) * normalizedScaleProgress;
            currentScale = Math.max(MIN_DEBRIS_SCALE, currentScale);
            piece.display.field_6014 = x;
            piece.display.field_6036 = y;
            piece.display.field_5969 = z;
            piece.display.field_6038 = x;
            piece.display.field_5971 = y;
            piece.display.field_5989 = z;
            piece.display.method_5814(x, y, z);
            
            // Add subtle rotation wobble during closing
            org.joml.Quaternionf rotation = new org.joml.Quaternionf(piece.rotation);
            // Skipped at exactly 0 and 1 so those frames show the base rotation.
            if (rawProgress > 0.0 && rawProgress < 1.0) {
                float wobble = (float) (reverseProgress * 0.1);
                rotation.rotateZ(wobble * (float) Math.sin((1.0 - reverseProgress) * Math.PI * 6));
            }
            
            piece.display.method_52524(0);
            piece.display.method_48849(new class_4590(null, rotation, new Vector3f(currentScale, currentScale, currentScale), null));
        }
    }

    private static void discardDebris(int portalId) {
        RiftDebrisSet set = debrisByPortal.remove(portalId);
        if (set == null) {
            return;
        }
        for (RiftDebrisPiece piece : set.pieces) {
            if (piece.display != null && piece.display.method_5805()) {
                piece.display.method_31472();
            }
        }
    }

    private static void clearAll() {
        // Clear all debris
        for (Integer id : new ArrayList<>(debrisByPortal.keySet())) {
            discardDebris(id);
        }

        // Clear all animation maps to prevent stale animations when switching dimensions
        openingAnimations.clear();
        closingAnimations.clear();
        breathingPortals.clear();

        // Clear all tracking sets
        debrisByPortal.clear();
        debrisUUIDs.clear();
        debrisUUIDByPortalId.clear();
        animatedPortalUUIDs.clear();

        // Reset scan state
        scanTickCounter = 0;
        fastRescanTicksRemaining = 0;
    }

    private static List<RiftDebrisPiece> spawnDebrisClient(class_638 world, class_2338 centerPos,
                                                           double width, double depth, JaggedRiftProfile jaggedProfile,
                                                           long seed, float initialScaleMultiplier) {
        List<RiftDebrisPiece> debrisPieces = new ArrayList<>();
        // A null profile gives an empty list, and ensureDebris still stores the empty set, so the
        // scanner will not try this portal again.
        if (jaggedProfile == null) return debrisPieces;

        class_5819 random = class_5819.method_43049(seed);
        double radiusX = width / 2.0;
        double radiusZ = depth / 2.0;
        double centerX = centerPos.method_10263() + 0.5;
        double centerZ = centerPos.method_10260() + 0.5;
        double yBase = centerPos.method_10264() + 0.02;

        // Radius ceil(width / 2) + 1: width 3 samples 3 blocks each way.
        List<class_2680> terrainBlocks = sampleTerrainBlocks(world, centerPos, (int) Math.ceil(radiusX) + 1);

        for (int i = 0; i < jaggedProfile.xs.length; i++) {
            // The modulo links the last profile point back to the first, closing the outline.
            int next = (i + 1) % jaggedProfile.xs.length;
            double x1 = jaggedProfile.xs[i] * radiusX;
            double z1 = jaggedProfile.ys[i] * radiusZ;
            double x2 = jaggedProfile.xs[next] * radiusX;
            double z2 = jaggedProfile.ys[next] * radiusZ;

            double dx = x2 - x1;
            double dz = z2 - z1;
            double distance = Math.sqrt(dx * dx + dz * dz);
            // One piece per 0.025 blocks: an edge of length 1 gives 40 steps and 41 pieces.
            int steps = (int) Math.ceil(distance / DEBRIS_SPACING);

            for (int j = 0; j <= steps; j++) {
                // Both ends are included, so each profile vertex gets a piece from each edge
                // meeting there.
                double t = (double) j / steps;
                
                // Calculate the target position (where debris ends up)
                double targetOffsetX = x1 + dx * t;
                double targetOffsetZ = z1 + dz * t;
                
                // Apply offset factor - scales the debris position slightly away from the center
                double distFromCenter = Math.sqrt(targetOffsetX * targetOffsetX + targetOffsetZ * targetOffsetZ);
                if (distFromCenter > 0.01) {  // Skip points at the center
                    // 1 - (-0.03) = 1.03: targets land 3% further out than the profile.
                    double inwardScale = 1.0 - INWARD_OFFSET_FACTOR; // INWARD_OFFSET_FACTOR is negative
                    targetOffsetX *= inwardScale;
                    targetOffsetZ *= inwardScale;
                }
                
                // Add random edge jitter for better differentiation
                double jitterX = (random.method_43058() - 0.5) * EDGE_JITTER * 2;
                double jitterZ = (random.method_43058() - 0.5) * EDGE_JITTER * 2;
                targetOffsetX += jitterX;
                targetOffsetZ += jitterZ;

                // Create the client-side block display entity
                class_8113.class_8115 display = new class_8113.class_8115(class_1299.field_42460, world);
                assignClientEntityIdentity(display);

                // Calculate height offset above ground
                double yOffset = 0.08 + random.method_43058() * 0.06;
                double pieceY = yBase + yOffset;

                // Calculate spawn position based on animation state:
                // - If animating for the first time (initialScaleMultiplier < 0.9), spawn at center
                // - If animation was already finished (initialScaleMultiplier >= 0.9), spawn at final position
                double spawnX = centerX;
                double spawnZ = centerZ;
                // Callers pass only 0 or 1, so openings spawn at the center and everything else at
                // the final spot.
                if (initialScaleMultiplier >= 0.9f) {
                    // Animation already done, spawn directly at final position
                    spawnX = centerX + targetOffsetX;
                    spawnZ = centerZ + targetOffsetZ;
                }
                // else: animating for first time, spawn at center for the animation to work
                display.method_5814(spawnX, pieceY, spawnZ);
                // Scale debris size proportionally to portal size
                // Larger portals -> larger debris, smaller portals -> smaller debris
                float sizeRatio = (float) (Math.max(width, depth) / REFERENCE_PORTAL_SIZE);
                float targetScale = (0.10f + random.method_43057() * 0.16f) * sizeRatio;
                // If there's an animation in progress (initialScaleMultiplier < 0.5),
                // start at a proportion of targetScale. Otherwise, start at the normal scale.
                float animatedStartScale;
                if (initialScaleMultiplier < 0.5f) {
                    animatedStartScale = targetScale * 0.2f;
                } else {
                    animatedStartScale = targetScale * initialScaleMultiplier;
                }
                float startScale = Math.max(MIN_DEBRIS_SCALE, animatedStartScale);
                
                // Terrain/decor selection: 60% chance for terrain blocks, 40% for special upside-down blocks
                class_2680 displayState = chooseDebrisBlock(random, terrainBlocks);
                display.method_48883(displayState);

                Quaternionf rotation = new Quaternionf().rotateXYZ(
                    random.method_43057() * (float) Math.PI * 2.0f,
                    random.method_43057() * (float) Math.PI * 2.0f,
                    random.method_43057() * (float) Math.PI * 2.0f);
                display.method_48849(new class_4590(null, rotation, new Vector3f(startScale, startScale, startScale), null));
                // The display exists only in this client's world, under the identity assigned
                // above.
                world.method_53875(display);

                // Store: centerX/Z = hole center, offsetX/Z = target position offset from center
                // baseY is the height above ground (pieceY), not the ground level
                debrisPieces.add(new RiftDebrisPiece(display, targetScale, rotation, centerX, centerZ, targetOffsetX, targetOffsetZ, pieceY));
            }
        }

        return debrisPieces;
    }

    private static List<RiftDebrisPiece> spawnWallDebrisClient(class_638 world, class_2338 baseCenter,
                                                                double width, double height, JaggedRiftProfile jaggedProfile,
                                                                long seed, float initialScaleMultiplier, class_2350 facing) {
        return spawnWallDebrisClient(world, baseCenter, width, height, jaggedProfile, seed, initialScaleMultiplier, facing, null);
    }

    private static List<RiftDebrisPiece> spawnWallDebrisClient(class_638 world, class_2338 baseCenter,
                                                                double width, double height, JaggedRiftProfile jaggedProfile,
                                                                long seed, float initialScaleMultiplier, class_2350 facing,
                                                                @org.jetbrains.annotations.Nullable class_243 portalPos) {
        List<RiftDebrisPiece> debrisPieces = new ArrayList<>();
        if (jaggedProfile == null || facing == null) return debrisPieces;

        class_5819 random = class_5819.method_43049(seed);
        double radiusW = width / 2.0;
        double radiusH = height / 2.0;

        // Use portal entity position when available for exact match.
        // Fallback: compute center from base block, shifted 0.49 toward the wall.
        double centerX, centerY, centerZ;
        if (portalPos != null) {
            centerX = portalPos.field_1352;
            centerY = portalPos.field_1351;
            centerZ = portalPos.field_1350;
        } else {
            class_2350 wallDir = facing.method_10153();
            // Fallback center: base block center shifted 0.49 toward the wall, raised by half the
            // height.
            centerX = baseCenter.method_10263() + 0.5 + wallDir.method_10148() * 0.49;
            centerY = baseCenter.method_10264() + height / 2.0;
            centerZ = baseCenter.method_10260() + 0.5 + wallDir.method_10165() * 0.49;
        }

        class_2350 rightDir = facing.method_10170(); // Used for width axis on wall
        double rightX = rightDir.method_10148();
        double rightZ = rightDir.method_10165();

        List<class_2680> terrainBlocks = sampleWallBlocksClient(world, baseCenter, facing, (int) Math.ceil(radiusW) + 1, (int) Math.ceil(radiusH) + 1);

        for (int i = 0; i < jaggedProfile.xs.length; i++) {
            int next = (i + 1) % jaggedProfile.xs.length;
            double h1 = jaggedProfile.xs[i] * radiusW;
            double v1 = jaggedProfile.ys[i] * radiusH;
            double h2 = jaggedProfile.xs[next] * radiusW;
            double v2 = jaggedProfile.ys[next] * radiusH;

            double dh = h2 - h1;
            double dv = v2 - v1;
            double distance = Math.sqrt(dh * dh + dv * dv);
            int steps = (int) Math.ceil(distance / DEBRIS_SPACING);

            for (int j = 0; j <= steps; j++) {
                double t = (double) j / steps;

                // Calculate target position in local wall coordinates (horizontal, vertical)
                double targetH = h1 + dh * t;
                double targetV = v1 + dv * t;

                // Apply offset factor
                double distFromCenter = Math.sqrt(targetH * targetH + targetV * targetV);
                if (distFromCenter > 0.01) {
                    double inwardScale = 1.0 - INWARD_OFFSET_FACTOR;
                    targetH *= inwardScale;
                    targetV *= inwardScale;
                }

                // Add edge jitter
                targetH += (random.method_43058() - 0.5) * EDGE_JITTER * 2;
                targetV += (random.method_43058() - 0.5) * EDGE_JITTER * 2;

                // Convert to axis-aligned world offsets from the wall surface center.
                double worldOffsetX = targetH * rightX;
                // The profile's vertical axis maps straight to world Y; its horizontal axis runs
                // along rightDir.
                double worldOffsetY = targetV;
                double worldOffsetZ = targetH * rightZ;

                // Small offset away from the wall to prevent z-fighting
                double depthOffset = 0.08 + random.method_43058() * 0.06;
                // Calculate spawn position based on animation state:
                // - If animating for the first time (initialScaleMultiplier < 0.9), spawn at center
                // - If animation was already finished (initialScaleMultiplier >= 0.9), spawn at final position
                double spawnX, spawnY, spawnZ;
                if (initialScaleMultiplier >= 0.9f) {
                    // Animation already done, spawn directly at final position
                    spawnX = centerX + worldOffsetX + facing.method_10148() * depthOffset;
                    spawnY = centerY + worldOffsetY;
                    spawnZ = centerZ + worldOffsetZ + facing.method_10165() * depthOffset;
                } else {
                    // Animating for first time — spawn at surface center so offset grows from zero.
                    spawnX = centerX;
                    spawnY = centerY;
                    spawnZ = centerZ;
                }

                class_8113.class_8115 display = new class_8113.class_8115(class_1299.field_42460, world);
                assignClientEntityIdentity(display);
                display.method_5814(spawnX, spawnY, spawnZ);
                // Scale debris size proportionally to portal size
                float sizeRatio = (float) (Math.max(width, height) / REFERENCE_PORTAL_SIZE);
                float targetScale = (0.10f + random.method_43057() * 0.16f) * sizeRatio;
                float animatedStartScale;
                if (initialScaleMultiplier < 0.5f) {
                    animatedStartScale = targetScale * 0.2f;
                } else {
                    animatedStartScale = targetScale * initialScaleMultiplier;
                }
                float startScale = Math.max(MIN_DEBRIS_SCALE, animatedStartScale);

                class_2680 displayState = chooseDebrisBlock(random, terrainBlocks);
                display.method_48883(displayState);

                Quaternionf rotation = new Quaternionf().rotateXYZ(
                    random.method_43057() * (float) Math.PI * 2.0f,
                    random.method_43057() * (float) Math.PI * 2.0f,
                    random.method_43057() * (float) Math.PI * 2.0f);
                display.method_48849(new class_4590(null, rotation, new Vector3f(startScale, startScale, startScale), null));
                world.method_53875(display);

                // Store world-offset coordinates. Facing-dependent depth offset is added here
                // so that updateDebrisOpen can interpolate correctly via:
                // spawnX = centerX + offsetX * t
                double xOffset = worldOffsetX + facing.method_10148() * depthOffset;
                double zOffset = worldOffsetZ + facing.method_10165() * depthOffset;
                // Wall pieces store a real centerY; isWallDebris relies on it being non-negative,
                // while floor pieces store -1.
                debrisPieces.add(new RiftDebrisPiece(display, targetScale, rotation, centerX, centerZ, xOffset, zOffset, centerY + worldOffsetY, centerY, worldOffsetY));
            }
        }

        return debrisPieces;
    }

    private static List<class_2680> sampleWallBlocksClient(class_638 world, class_2338 baseCenter,
                                                            class_2350 facing, int halfW, int halfH) {
        List<class_2680> blocks = new ArrayList<>();
        class_2350 wallDir = facing.method_10153();
        class_2350 rightDir = facing.method_10170();

        // Reads blocks one step behind the surface along wallDir, rows 0 to 2·halfH - 1 up from
        // the base and columns -halfW to halfW sideways.
        for (int h = 0; h < halfH * 2; h++) {
            for (int w = -halfW; w <= halfW; w++) {
                class_2338 wallBlock = baseCenter.method_10079(wallDir, 1).method_10079(rightDir, w).method_10086(h);
                class_2680 state = world.method_8320(wallBlock);
                if (isValidTerrainBlock(state)) {
                    blocks.add(state);
                }
            }
        }

        // Never returns an empty list, so chooseDebrisBlock always has terrain to pick from.
        if (blocks.isEmpty()) {
            blocks.add(class_2246.field_10340.method_9564());
            blocks.add(class_2246.field_10566.method_9564());
        }

        return blocks;
    }

    private static void assignClientEntityIdentity(class_8113.class_8115 display) {
        // Post-decrement: the first piece gets -10000, the next -10001; each also gets a fresh
        // random UUID.
        display.method_5838(nextClientEntityId--);
        display.method_5826(UUID.randomUUID());
    }

    private static List<class_2680> sampleTerrainBlocks(class_638 world, class_2338 centerPos, int radius) {
        List<class_2680> blocks = new ArrayList<>();
        int surfaceY = centerPos.method_10264() - 1;

        // A plus-shaped sample along the X and Z lines one block below the center; the center
        // block is read twice and so weighs double in the pick.
        for (int offset = -radius; offset <= radius; offset++) {
            class_2338 posX = new class_2338(centerPos.method_10263() + offset, surfaceY, centerPos.method_10260());
            class_2680 stateX = world.method_8320(posX);
            if (isValidTerrainBlock(stateX)) {
                blocks.add(stateX);
            }
            class_2338 posZ = new class_2338(centerPos.method_10263(), surfaceY, centerPos.method_10260() + offset);
            class_2680 stateZ = world.method_8320(posZ);
            if (isValidTerrainBlock(stateZ)) {
                blocks.add(stateZ);
            }
        }

        if (blocks.isEmpty()) {
            blocks.add(class_2246.field_10566.method_9564());
            blocks.add(class_2246.field_10219.method_9564());
        }

        return blocks;
    }

    private static boolean isValidTerrainBlock(class_2680 state) {
        if (state.method_26215()) {
            return false;
        }
        return state.method_26212(null, class_2338.field_10980)
            || state.method_27852(class_2246.field_10219)
            || state.method_27852(class_2246.field_10566)
            || state.method_27852(class_2246.field_10340)
            || state.method_27852(class_2246.field_10445)
            || state.method_27852(class_2246.field_10102)
            || state.method_27852(class_2246.field_10255)
            || state.method_27852(class_2246.field_10460)
            || state.method_27852(class_2246.field_10520)
            || state.method_27852(class_2246.field_10253)
            || state.method_27852(class_2246.field_10402);
    }

    private static class_2680 chooseDebrisBlock(class_5819 random, List<class_2680> terrainBlocks) {
        // Overall odds: 60% terrain, 28% UPSIDE_DOWN_DIRT (0.4 × 0.7), 12% UPSIDE_DOWN_GRASS. The
        // terrain path draws an extra int, the decor path an extra float.
        if (random.method_43057() < TERRAIN_BLOCK_CHANCE && !terrainBlocks.isEmpty()) {
            return terrainBlocks.get(random.method_43048(terrainBlocks.size()));
        }
        // Upside-down decor blocks
        if (random.method_43057() < 0.7f) {
            return ModBlocks.UPSIDE_DOWN_DIRT.method_9564();
        } else {
            return ModBlocks.UPSIDE_DOWN_GRASS.method_9564();
        }
    }

    /**
     * Easing function for smooth deceleration - feels more natural and impactful.
     * Uses quartic ease-out: fast start, gentle slowdown at end.
     */
    private static double easeOutQuart(double t) {
        // f(t) = 1 - (1-t)^4
        return 1.0 - Math.pow(1.0 - t, 4.0);
    }

    /**
     * Easing function with slight overshoot for scale animation - adds a "pop" effect.
     * The scale grows beyond target then settles back.
     */
    private static double easeOutBack(double t) {
        // Constants for the ease-out-back formula
        final double c1 = 1.70158;
        // Example: t = 0.5 gives f = -0.5 and 1 - 2.70158 × 0.125 + 1.70158 × 0.25 ≈ 1.088, above
        // 1; t = 1 returns exactly 1.
        final double c3 = c1 + 1.0;
        double f = t - 1.0;
        return 1.0 + c3 * Math.pow(f, 3) + c1 * Math.pow(f, 2);
    }

    /**
     * Open state: target size and duration from the payload, start time in wall-clock
     * milliseconds.
     */
    @Environment(EnvType.CLIENT)
    private static class RiftOpenAnimation {
        final class_2338 centerPos;
        final double targetWidth;
        final double targetDepth;
        final int totalTicks;
        final class_2350 facing;
        final long startMs;
        int missingTicks = 0;

        RiftOpenAnimation(class_2338 centerPos, double targetWidth, double targetDepth, int totalTicks, @org.jetbrains.annotations.Nullable class_2350 facing) {
            this.centerPos = centerPos;
            this.targetWidth = targetWidth;
            this.targetDepth = targetDepth;
            // At least one tick, so the progress division never hits zero; a zero duration
            // finishes after 50 ms.
            this.totalTicks = Math.max(1, totalTicks);
            this.facing = facing;
            // Taken when the payload is handled on this client.
            this.startMs = System.currentTimeMillis();
        }
    }

    @Environment(EnvType.CLIENT)
    private static class RiftCloseAnimation {
        final class_2338 centerPos;
        final double startWidth;
        final double startDepth;
        final int totalTicks;
        final class_2350 facing;
        final long startMs;
        int missingTicks = 0;

        RiftCloseAnimation(class_2338 centerPos, double startWidth, double startDepth, int totalTicks, @org.jetbrains.annotations.Nullable class_2350 facing) {
            this.centerPos = centerPos;
            this.startWidth = startWidth;
            this.startDepth = startDepth;
            this.totalTicks = Math.max(1, totalTicks);
            this.facing = facing;
            this.startMs = System.currentTimeMillis();
        }
    }

    @Environment(EnvType.CLIENT)
    private static class BreathingPortal {
        final Portal portal;
        final double baseWidth;
        final double baseDepth;
        final long startMs;
        final double phaseOffset = Math.random() * Math.PI * 2.0; // Random phase for asynchronous breathing

        BreathingPortal(Portal portal, double baseWidth, double baseDepth) {
            this.portal = portal;
            this.baseWidth = baseWidth;
            this.baseDepth = baseDepth;
            this.startMs = System.currentTimeMillis();
        }
    }

    @Environment(EnvType.CLIENT)
    private static class RiftDebrisSet {
        final class_2338 centerPos;
        final double width;
        final double depth;
        final List<RiftDebrisPiece> pieces;
        final class_2350 facing; // null for floor debris, non-null for wall debris

        RiftDebrisSet(class_2338 centerPos, double width, double depth, List<RiftDebrisPiece> pieces, @org.jetbrains.annotations.Nullable class_2350 facing) {
            this.centerPos = centerPos;
            this.width = width;
            this.depth = depth;
            this.pieces = pieces;
            this.facing = facing;
        }
    }

    /**
     * Each piece is placed at center + offset × progress by the update methods; targetScale and
     * rotation are its resting transform.
     */
    @Environment(EnvType.CLIENT)
    private static class RiftDebrisPiece {
        final class_8113.class_8115 display;
        final float targetScale;
        final org.joml.Quaternionf rotation;
        final double centerX;
        final double centerZ;
        final double offsetX;
        final double offsetZ;
        final double baseY;      // Y position for floor debris (ground level + offset)
        final double centerY;    // Y center for wall debris interpolation
        final double offsetY;    // Y offset from center for wall debris

        RiftDebrisPiece(class_8113.class_8115 display, float targetScale, org.joml.Quaternionf rotation,
                        double centerX, double centerZ, double offsetX, double offsetZ, double baseY) {
            this(display, targetScale, rotation, centerX, centerZ, offsetX, offsetZ, baseY, -1, 0);
        }

        RiftDebrisPiece(class_8113.class_8115 display, float targetScale, org.joml.Quaternionf rotation,
                        double centerX, double centerZ, double offsetX, double offsetZ, double baseY,
                        double centerY, double offsetY) {
            this.display = display;
            this.targetScale = targetScale;
            this.rotation = rotation;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.offsetX = offsetX;
            this.offsetZ = offsetZ;
            this.baseY = baseY;
            this.centerY = centerY;
            this.offsetY = offsetY;
        }

        boolean isWallDebris() {
            return this.centerY >= 0;
        }
    }
}
