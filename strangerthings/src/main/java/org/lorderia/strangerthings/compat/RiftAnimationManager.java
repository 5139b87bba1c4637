package org.lorderia.strangerthings.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;
import org.lorderia.strangerthings.network.RiftAnimationPayload;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Every member is static, so there is one shared set of job lists for the whole server. Nothing
 * here synchronizes them, so the start methods and onServerTick read and write the same plain
 * ArrayLists without locking.
 */
public class RiftAnimationManager {

    /**
     * Jobs added by startAnimation. Each one leaves the list after its last tick, after an
     * exception, or when its world is null or its portal fails method_5805; every exit path
     * releases the destination chunks it forced.
     */
    private static final List<RiftAnimation> activeAnimations = new ArrayList<>();
    /**
     * Portals that pulse around a base size. An entry is dropped when its world is null, its
     * portal fails method_5805, an update throws, or a collapse of that portal or its reverse
     * begins or ends.
     */
    private static final List<BreathingPortal> breathingPortals = new ArrayList<>();
    /**
     * Collapse jobs from startCollapseAnimation, each carrying debris snapshots taken at start so
     * the debris can be pulled back toward the centre tick by tick.
     */
    private static final List<RiftCollapseAnimation> activeCollapses = new ArrayList<>();
    /**
     * Holds at most one entry per portal entity id, because scheduleOpenCompletion removes older
     * entries with the same method_5628 id before adding a new one.
     */
    private static final List<ClientOpenCompletion> pendingOpenCompletions = new ArrayList<>();
    /**
     * Delayed removals scheduled by startClientSideClose. Like the open list, it keeps one entry
     * per portal id.
     */
    private static final List<ClientCloseRemoval> pendingCloseRemovals = new ArrayList<>();
    /**
     * Uses identity rather than equals, so each display object has its own entry. Filled by
     * registerRiftDebrisPieces and read by captureDebrisSnapshots. Entries are removed only
     * through discardAndUnregisterDebris, and a repeated put for the same display overwrites the
     * older piece.
     */
    private static final Map<net.minecraft.class_8113.class_8115, RiftDebrisManager.RiftDebrisPiece> registeredDebrisPieces = new IdentityHashMap<>();
    /**
     * Fallback open and collapse jobs, keyed in practice by primaryUUID: starting a new open for a
     * UUID cancels the old one.
     */
    private static final List<FallbackRiftGrowthAnimation> activeFallbackGrowthAnimations = new ArrayList<>();
    private static final float MIN_SCALE = 0.02f;
    /**
     * Scale a rim piece display starts from before it is interpolated toward its own finalScale.
     */
    private static final float RIM_START_SCALE = 0.05f;
    /**
     * Collapses converge to 0.1 in both directions rather than to zero. The Portal path also
     * clamps each step at 0.01, so setOrientationAndSize never receives a zero size.
     */
    public static final double PORTAL_COLLAPSE_TARGET_SIZE = 0.1;
    /**
     * Used both as the duration in close payloads and as the server-side countdown before removal,
     * so clients animate over the same 30 ticks the server waits.
     */
    public static final int CLIENT_COLLAPSE_TICKS = 30;
    /**
     * With 20 ticks, the portal syncs on the first pass and then when ticksRemaining reaches 15,
     * 10, 5 and 0; size changes between those passes stay on the server until the next sync.
     */
    private static final int OPEN_SYNC_INTERVAL = 5;
    /**
     * Together with the secondary amplitude below, the combined swing is at most 0.04 + 0.015 =
     * 0.055, so after the cap at 1.0 the breathing factor stays between 0.945 and 1.0.
     */
    private static final double BREATHING_AMPLITUDE = 0.04;
    private static final double BREATHING_SPEED = 0.08;
    private static final double SECONDARY_BREATHING_AMPLITUDE = 0.015;
    /**
     * Differs from BREATHING_SPEED (0.19 against 0.08), so the two sine waves drift in and out of
     * step instead of repeating as one clean wave.
     */
    private static final double SECONDARY_BREATHING_SPEED = 0.19;
    /**
     * Breathing changes the size every tick, but it only pushes to clients on every eighth
     * tickAlive value.
     */
    private static final int BREATHING_SYNC_INTERVAL = 8;

    /**
     * Each call adds another listener, so calling this twice would advance every job two steps per
     * server tick.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(RiftAnimationManager::onServerTick);
    }

    /**
     * Passes a null facing, so resolveWallFacing picks the direction from the portal itself when
     * it is a wall rift.
     */
    public static void startClientSideOpen(
            class_3218 world, Portal portal, Portal reversePortal,
            class_2338 centerPos,
            class_3218 destWorld, class_2338 destCenterPos,
            double targetWidth, double targetDepth, int totalTicks, Runnable onComplete) {
        startClientSideOpen(world, portal, reversePortal, centerPos, destWorld, destCenterPos,
                targetWidth, targetDepth, totalTicks, onComplete, null);
    }

    /**
     * Sends an open payload (kind 0) for the portal and, when possible, its reverse, then queues a
     * ClientOpenCompletion that grows the server-side size in step with the clients. Returns
     * without doing anything when world or portal is null, so in that case onComplete never runs.
     */
    public static void startClientSideOpen(
            class_3218 world, Portal portal, Portal reversePortal,
            class_2338 centerPos,
            class_3218 destWorld, class_2338 destCenterPos,
            double targetWidth, double targetDepth, int totalTicks, Runnable onComplete,
            net.minecraft.class_2350 facing) {
        if (world == null || portal == null) return;

        // An explicit facing wins; otherwise the wall rift facing is used. The result may be null
        // and is still passed to facingToId.
        net.minecraft.class_2350 sourceFacing = resolveWallFacing(portal, facing);
        int facingId = RiftAnimationPayload.facingToId(sourceFacing);

        // The tick count is clamped to at least 1 here and again in ClientOpenCompletion, so
        // client and server agree on duration; a totalTicks of 0 becomes 1 on both sides.
        RiftAnimationPayload payload = new RiftAnimationPayload(
                0, portal.method_5628(), centerPos,
                targetWidth, targetDepth, Math.max(1, totalTicks), facingId);
        RiftAnimationPayload.sendToWorld(world, payload);

        // The reverse payload needs all of destWorld, reversePortal and destCenterPos. Its facing
        // comes from method_10153 of the source facing when one exists, else from the reverse
        // portal's own wall facing.
        if (destWorld != null && reversePortal != null && destCenterPos != null) {
            net.minecraft.class_2350 reverseFacing = resolveWallFacing(reversePortal, sourceFacing == null ? null : sourceFacing.method_10153());
            RiftAnimationPayload.sendToWorld(destWorld, new RiftAnimationPayload(
                    0, reversePortal.method_5628(), destCenterPos,
                    targetWidth, targetDepth, Math.max(1, totalTicks),
                    RiftAnimationPayload.facingToId(reverseFacing)));
        }

        // Scheduled even when the reverse payload was skipped, because the completion can still
        // find a reverse portal later through findRiftPortalNear.
        scheduleOpenCompletion(portal, reversePortal, targetWidth, targetDepth, totalTicks, onComplete, destWorld, destCenterPos);
    }

    /**
     * Sends close payloads (kind 1) sized from the portals' current dimensions, blocks teleporting
     * at once, and queues removal after CLIENT_COLLAPSE_TICKS. The server does not shrink the
     * portals on this path; it only removes them when the countdown ends.
     */
    public static void startClientSideClose(
            class_3218 world, Portal portal, Portal reversePortal,
            class_2338 centerPos,
            class_3218 destWorld, class_2338 destCenterPos) {
        if (world == null || portal == null) return;

        // Cancels any pending open for either portal, so an interrupted open can no longer switch
        // teleporting back on at its halfway point or run its onComplete. Its forced chunks are
        // released here because a removed entry never reaches its own release step.
        pendingOpenCompletions.removeIf(open -> {
            boolean matches = open.portal == portal || (reversePortal != null && open.portal == reversePortal);
            if (matches) open.releaseForcedChunks();
            return matches;
        });

        // Read before anything changes. getHeight serves as the depth value the payload carries.
        double startWidth = portal.getWidth();
        double startDepth = portal.getHeight();

        // No caller facing is accepted on this path, so the direction comes only from the wall
        // rift check and may be null.
        net.minecraft.class_2350 sourceFacing = resolveWallFacing(portal, null);
        int facingId = RiftAnimationPayload.facingToId(sourceFacing);

        RiftAnimationPayload payload = new RiftAnimationPayload(
                1, portal.method_5628(), centerPos,
                startWidth, startDepth, CLIENT_COLLAPSE_TICKS, facingId);
        RiftAnimationPayload.sendToWorld(world, payload);

        // The reverse side is sized from the reverse portal itself, not from the primary, so two
        // portals of different size each start their close animation at their own size.
        if (destWorld != null && reversePortal != null && destCenterPos != null) {
            net.minecraft.class_2350 reverseFacing = resolveWallFacing(reversePortal, sourceFacing == null ? null : sourceFacing.method_10153());
            RiftAnimationPayload.sendToWorld(destWorld, new RiftAnimationPayload(
                    1, reversePortal.method_5628(), destCenterPos,
                    reversePortal.getWidth(), reversePortal.getHeight(), CLIENT_COLLAPSE_TICKS,
                    RiftAnimationPayload.facingToId(reverseFacing)));
        }

        // Teleporting is switched off immediately rather than at removal, so nothing can pass
        // through during the 30-tick close.
        portal.setTeleportable(false);
        if (reversePortal != null && reversePortal.method_5805()) {
            reversePortal.setTeleportable(false);
        }

        // Replaces any earlier removal for the same portal id, which restarts the 30-tick
        // countdown.
        scheduleCloseRemoval(portal, reversePortal, CLIENT_COLLAPSE_TICKS, world, centerPos, destWorld, destCenterPos);
    }

    /**
     * Resolution order: the caller's fallback, then the wall rift facing from
     * ImmersivePortalsCompatCore, then null for portals that are not wall rifts.
     */
    private static net.minecraft.class_2350 resolveWallFacing(Portal portal, net.minecraft.class_2350 fallback) {
        if (fallback != null) return fallback;
        if (portal != null && ImmersivePortalsCompatCore.isWallRiftPortal(portal)) {
            return ImmersivePortalsCompatCore.getWallRiftFacing(portal);
        }
        return null;
    }

    /**
     * Clears both pending lists of this portal id before adding, so reopening a portal also
     * cancels a queued removal that would otherwise delete the newly opened portal. Entries are
     * matched by method_5628 id, not by reference.
     */
    private static void scheduleOpenCompletion(
            Portal portal, Portal reversePortal,
            double targetWidth, double targetDepth,
            int totalTicks, Runnable onComplete,
            class_3218 destWorld, class_2338 destCenterPos) {
        int portalId = portal.method_5628();
        pendingOpenCompletions.removeIf(open -> open.portal.method_5628() == portalId);
        pendingCloseRemovals.removeIf(close -> close.portal.method_5628() == portalId);
        pendingOpenCompletions.add(new ClientOpenCompletion(
                portal, reversePortal, targetWidth, targetDepth, Math.max(1, totalTicks), onComplete,
                destWorld, destCenterPos));
    }

    /**
     * Only earlier removals for the id are replaced here; pending opens for the portal are cleared
     * by startClientSideClose before this runs.
     */
    private static void scheduleCloseRemoval(
            Portal portal, Portal reversePortal, int totalTicks,
            class_3218 world, class_2338 centerPos,
            class_3218 destWorld, class_2338 destCenterPos) {
        int portalId = portal.method_5628();
        pendingCloseRemovals.removeIf(close -> close.portal.method_5628() == portalId);
        pendingCloseRemovals.add(new ClientCloseRemoval(
                portal, reversePortal, Math.max(1, totalTicks), world, centerPos, destWorld, destCenterPos));
    }

    /**
     * Keeps the current axes and sets width and height both to targetSize, then syncs at once.
     * Does nothing when the portal is null or fails method_5805.
     */
    private static void shrinkPortal(Portal portal, double targetSize) {
        if (portal == null || !portal.method_5805()) return;
        class_243 axisW = portal.getAxisW();
        class_243 axisH = portal.getAxisH();
        portal.setOrientationAndSize(axisW, axisH, targetSize, targetSize);
        portal.reloadAndSyncToClient();
    }

    /**
     * The RiftAnimation constructor forces the destination chunks as soon as destWorld and
     * destCenterPos are both given, so those chunks stay forced until the job leaves
     * activeAnimations.
     */
    public static void startAnimation(
            class_3218 world,
            Portal portal,
            Portal reversePortal,
            double startSize,
            double targetWidth,
            double targetDepth,
            int totalTicks,
            class_2338 centerPos,
            org.lorderia.strangerthings.compat.JaggedRiftProfile jaggedProfile,
            RiftRimAnimation rimAnimation,
            Runnable onComplete,
            class_3218 destWorld,
            class_2338 destCenterPos) {
        activeAnimations.add(new RiftAnimation(
                world, portal, reversePortal, startSize, targetWidth, targetDepth, totalTicks,
                centerPos, jaggedProfile, rimAnimation, onComplete, destWorld, destCenterPos));
        StrangerThingsMod.LOGGER.debug("[RiftAnimationManager] Started animation for portal at {} ({} ticks)",
                centerPos, totalTicks);
    }

    /**
     * Processing order each tick is: direct growth jobs, breathing, collapses, pending opens,
     * pending closes, then fallback jobs. A portal present in both the growth and breathing lists
     * therefore ends the tick at the breathing size.
     */
    private static void onServerTick(MinecraftServer server) {
        if (!activeAnimations.isEmpty()) {
            Iterator<RiftAnimation> iterator = activeAnimations.iterator();
            while (iterator.hasNext()) {
                RiftAnimation anim = iterator.next();
                // Exit for a job whose portal is gone. The completion branch will never run, so
                // the rim displays are discarded and the chunks released here instead.
                if (anim.world == null || !anim.portal.method_5805()) {
                    discardRiftRimAnimation(anim.rimAnimation);
                    releaseDestChunk(anim);
                    iterator.remove();
                    continue;
                }

                // Decrementing before computing progress makes the first pass use totalTicks - 1
                // and the last pass reach 0. With 20 ticks, rawProgress runs from 0.05 on the
                // first pass to exactly 1.0 on the last.
                anim.ticksRemaining--;
                try {
                    // True only on the first pass, so the portal syncs right away instead of
                    // waiting for the first multiple of OPEN_SYNC_INTERVAL.
                    boolean isFirstTick = anim.ticksRemaining == anim.totalTicks - 1;
                    double rawProgress = 1.0 - ((double) anim.ticksRemaining / anim.totalTicks);
                    // Worked example with 20 ticks: rawProgress 0.05 eases to 1 - 0.95^4 ≈ 0.1855,
                    // so the portal jumps ahead early and slows near the end.
                    double progress = easeOutQuart(rawProgress);
                    // With startSize 0.1 and targetWidth 3, progress 0.1855 gives a width of 0.1 +
                    // 2.9 × 0.1855 ≈ 0.638. Width and depth share one eased progress and one
                    // startSize.
                    double currentWidth = anim.startSize + ((anim.targetWidth - anim.startSize) * progress);
                    double currentDepth = anim.startSize + ((anim.targetDepth - anim.startSize) * progress);

                    anim.portal.setOrientationAndSize(anim.portal.getAxisW(), anim.portal.getAxisH(), currentWidth, currentDepth);
                    if (isFirstTick || anim.ticksRemaining % OPEN_SYNC_INTERVAL == 0) {
                        anim.portal.reloadAndSyncToClient();
                    }

                    // Looked up again on every pass because the reverse portal may not exist yet
                    // when the job starts; once found, it is cached on the job.
                    Portal reversePortal = resolveReversePortal(anim);
                    if (reversePortal != null && reversePortal.method_5805()) {
                        reversePortal.setOrientationAndSize(reversePortal.getAxisW(), reversePortal.getAxisH(), currentWidth, currentDepth);
                        if (isFirstTick || anim.ticksRemaining % OPEN_SYNC_INTERVAL == 0) {
                            reversePortal.reloadAndSyncToClient();
                        }
                    }

                    // Debris offsets follow the larger target dimension. Example: startSize 0.1,
                    // targets 3 and 2, progress 0.5 give (0.1 + 2.9 × 0.5) / 3 ≈ 0.517. When both
                    // targets are 0 the factor falls back to plain progress.
                    double targetSize = Math.max(anim.targetWidth, anim.targetDepth);
                    double portalScaleFactor = targetSize > 0 ? ((anim.startSize + (targetSize - anim.startSize) * progress) / targetSize) : progress;
                    updateRiftRimAnimation(anim.rimAnimation, progress, rawProgress, portalScaleFactor);

                    // Growth effects run on every third ticksRemaining value, and only when both a
                    // centre and a jagged profile were supplied.
                    if (anim.centerPos != null && anim.jaggedProfile != null && anim.ticksRemaining % 3 == 0) {
                        spawnSynchronizedGrowthParticles(anim.world, anim.centerPos, currentWidth, currentDepth, anim.jaggedProfile, progress);
                    }

                    // Finishing order matters: the rim is finalized first, so onComplete sees
                    // debris at its exact target scale; chunks are released last, so the callback
                    // still runs while the destination chunks are forced.
                    if (anim.ticksRemaining <= 0) {
                        finalizeRiftRimAnimation(anim.world, anim.rimAnimation);
                        if (anim.centerPos != null) {
                            spawnCompletionBurst(anim.world, anim.centerPos, anim.targetWidth, anim.targetDepth);
                        }
                        if (anim.onComplete != null) anim.onComplete.run();
                        releaseDestChunk(anim);
                        iterator.remove();
                    }
                } catch (Exception e) {
                    StrangerThingsMod.LOGGER.error("[RiftAnimationManager] Error updating rift animation", e);
                    discardRiftRimAnimation(anim.rimAnimation);
                    releaseDestChunk(anim);
                    iterator.remove();
                }
            }
        }

        if (!breathingPortals.isEmpty()) {
            Iterator<BreathingPortal> breathingIterator = breathingPortals.iterator();
            while (breathingIterator.hasNext()) {
                BreathingPortal bp = breathingIterator.next();
                // Dropped silently when the world is null or the portal fails method_5805; a
                // missing reverse portal alone does not end breathing.
                if (bp.world == null || !bp.portal.method_5805()) {
                    breathingIterator.remove();
                    continue;
                }
                bp.ticksAlive++;
                try {
                    // Two overlapping sine waves give an irregular pulse
                    double time = bp.ticksAlive * BREATHING_SPEED + bp.phaseOffset;
                    // The phase offset is scaled by 1.7 for the second wave, so the two waves
                    // start out of step on each portal.
                    double secondaryTime = bp.ticksAlive * SECONDARY_BREATHING_SPEED + (bp.phaseOffset * 1.7);
                    double primaryBreath = Math.sin(time) * BREATHING_AMPLITUDE;
                    double secondaryBreath = Math.sin(secondaryTime) * SECONDARY_BREATHING_AMPLITUDE;
                    // The cap means breathing only ever shrinks the portal below its base size.
                    // Examples: a swing of +0.03 - 0.01 gives 1.02, capped to 1.0; a swing of
                    // -0.04 - 0.015 gives 0.945.
                    double breathFactor = Math.min(1.0, 1.0 + primaryBreath + secondaryBreath);

                    // With a base width of 3 the width moves between 2.835 and 3.0. Both portals
                    // get the same values, so the pair stays matched.
                    double currentWidth = bp.baseWidth * breathFactor;
                    double currentDepth = bp.baseDepth * breathFactor;
                    bp.portal.setOrientationAndSize(bp.portal.getAxisW(), bp.portal.getAxisH(), currentWidth, currentDepth);
                    if (bp.reversePortal != null && bp.reversePortal.method_5805()) {
                        bp.reversePortal.setOrientationAndSize(bp.reversePortal.getAxisW(), bp.reversePortal.getAxisH(), currentWidth, currentDepth);
                    }

                    // Clients see the breathing only at these eight-tick steps; the server-side
                    // size changes every tick.
                    if (bp.ticksAlive % BREATHING_SYNC_INTERVAL == 0) {
                        bp.portal.reloadAndSyncToClient();
                        if (bp.reversePortal != null && bp.reversePortal.method_5805()) {
                            bp.reversePortal.reloadAndSyncToClient();
                        }
                    }
                } catch (Exception e) {
                    // A throwing entry is removed, and its portals keep whatever size the last
                    // successful pass set.
                    StrangerThingsMod.LOGGER.error("[RiftAnimationManager] Error updating breathing portal", e);
                    breathingIterator.remove();
                }
            }
        }

        if (!activeCollapses.isEmpty()) {
            Iterator<RiftCollapseAnimation> collapseIter = activeCollapses.iterator();
            while (collapseIter.hasNext()) {
                RiftCollapseAnimation collapse = collapseIter.next();
                // Only a null world ends a collapse early. A portal that already fails method_5805
                // still lets the collapse run, so its debris and effects finish normally.
                if (collapse.world == null) {
                    collapseIter.remove();
                    continue;
                }
                // Counting up from 0 and incrementing first, a 30-tick collapse sees rawProgress
                // 1/30 on its first pass and 1.0 on its last.
                collapse.ticksElapsed++;
                try {
                    double rawProgress = (double) collapse.ticksElapsed / collapse.totalTicks;
                    rawProgress = Math.min(1.0, rawProgress);
                    // Easing the inverted progress keeps the portal large for most of the collapse
                    // and shrinks it fast at the end. Example: at rawProgress 0.5 reverseEase is
                    // 0.9375, so a portal of width 3 is still 0.1 + 2.9 × 0.9375 ≈ 2.82.
                    double reverseEase = easeOutQuart(1.0 - rawProgress);

                    double currentWidth = PORTAL_COLLAPSE_TARGET_SIZE +
                            (collapse.startWidth - PORTAL_COLLAPSE_TARGET_SIZE) * reverseEase;
                    double currentDepth = PORTAL_COLLAPSE_TARGET_SIZE +
                            (collapse.startDepth - PORTAL_COLLAPSE_TARGET_SIZE) * reverseEase;

                    if (collapse.portal != null && collapse.portal.method_5805()) {
                        // The 0.01 floor keeps setOrientationAndSize from ever receiving a zero or
                        // negative size.
                        collapse.portal.setOrientationAndSize(
                                collapse.portal.getAxisW(), collapse.portal.getAxisH(),
                                Math.max(0.01, currentWidth), Math.max(0.01, currentDepth));
                        // Clients are synced on ticksElapsed 3, 6, …, 30, so the final pass before
                        // removal is always a sync tick when totalTicks is a multiple of 3.
                        if (collapse.ticksElapsed % 3 == 0) {
                            collapse.portal.reloadAndSyncToClient();
                        }
                    }

                    if (collapse.reversePortal != null && collapse.reversePortal.method_5805()) {
                        collapse.reversePortal.setOrientationAndSize(
                                collapse.reversePortal.getAxisW(), collapse.reversePortal.getAxisH(),
                                Math.max(0.01, currentWidth), Math.max(0.01, currentDepth));
                        if (collapse.ticksElapsed % 3 == 0) {
                            collapse.reversePortal.reloadAndSyncToClient();
                        }
                    }

                    // Multiplying by 1.15 holds debris at its full offset for the first part of
                    // the collapse. With 30 ticks, tick 3 gives (1 - 0.1) × 1.15 = 1.035, capped
                    // at 1, and tick 4 gives about 0.997, so debris starts moving on the fourth
                    // tick.
                    double debrisRawProgress = Math.min(1.0, (1.0 - rawProgress) * 1.15);
                    double debrisPosProgress = easeOutQuart(debrisRawProgress);
                    double debrisPosFactor = debrisPosProgress;

                    // The larger multiplier, 1.25, keeps debris at full scale until rawProgress
                    // reaches 0.2 (tick 6 of 30), after which it shrinks toward the 20% floor set
                    // in updateCollapseDebris.
                    double debrisScaleRawProgress = Math.min(1.0, (1.0 - rawProgress) * 1.25);
                    double debrisScaleProgress = easeOutQuart(debrisScaleRawProgress);

                    // Both sides use the same factors, so source and destination debris retract in
                    // step.
                    updateCollapseDebris(collapse.debrisSnapshots, debrisPosFactor, debrisScaleProgress);
                    if (collapse.destDebrisSnapshots != null) {
                        updateCollapseDebris(collapse.destDebrisSnapshots, debrisPosFactor, debrisScaleProgress);
                    }

                    // The edge effects follow the current ellipse size and become denser as
                    // debrisPosFactor falls.
                    if (collapse.ticksElapsed % 3 == 0) {
                        spawnCollapseEdgeParticles(collapse.world, collapse.centerPos, currentWidth, currentDepth, debrisPosFactor);
                    }

                    // Final pass: method_31472 is called on both portals, the debris is discarded
                    // and unregistered, breathing entries go, and the burst and the two
                    // method_8396 calls run at centerPos.
                    if (collapse.ticksElapsed >= collapse.totalTicks) {
                        if (collapse.portal != null && collapse.portal.method_5805()) {
                            collapse.portal.method_31472();
                        }
                        if (collapse.reversePortal != null && collapse.reversePortal.method_5805()) {
                            collapse.reversePortal.method_31472();
                        }

                        discardAndUnregisterDebris(collapse.debrisSnapshots);
                        discardAndUnregisterDebris(collapse.destDebrisSnapshots);

                        // Checked again at the end to catch breathing entries for either portal
                        // that were added after startCollapseAnimation ran.
                        breathingPortals.removeIf(bp ->
                                bp.portal == collapse.portal ||
                                        (collapse.reversePortal != null && bp.portal == collapse.reversePortal));

                        spawnCollapseBurst(collapse.world, collapse.centerPos);

                        // Both method_8396 calls are placed at the source centre only; the
                        // destination side gets no calls here.
                        collapse.world.method_8396(null, collapse.centerPos,
                                net.minecraft.class_3417.field_14879,
                                net.minecraft.class_3419.field_15251, 2.0f, 0.3f);
                        collapse.world.method_8396(null, collapse.centerPos,
                                net.minecraft.class_3417.field_23117.comp_349(),
                                net.minecraft.class_3419.field_15251, 1.5f, 0.5f);

                        collapseIter.remove();
                    }

                } catch (Exception e) {
                    // On an exception the collapse is only logged and removed. Portals and debris
                    // keep whatever state the last pass left, and nothing is unregistered.
                    StrangerThingsMod.LOGGER.error("[RiftAnimationManager] Error in collapse animation", e);
                    collapseIter.remove();
                }
            }
        }

        if (!pendingOpenCompletions.isEmpty()) {
            Iterator<ClientOpenCompletion> openIter = pendingOpenCompletions.iterator();
            while (openIter.hasNext()) {
                ClientOpenCompletion open = openIter.next();
                // The forced chunks are released before dropping, because this entry will never
                // reach its completion step.
                if (open.portal == null || !open.portal.method_5805()) {
                    open.releaseForcedChunks();
                    openIter.remove();
                    continue;
                }
                // Elapsed is computed before the decrement, so the first pass has progress 0 (size
                // 0.1) and the last interpolated pass stops at (total - 1) / total. The exact
                // target is applied in the completion block.
                int ticksElapsed = open.totalTicks - open.ticksRemaining;
                double rawProgress = Math.min(1.0, (double) ticksElapsed / open.totalTicks);
                double progress = easeOutQuart(rawProgress);

                double currentWidth = open.startWidth + (open.targetWidth - open.startWidth) * progress;
                double currentDepth = open.startDepth + (open.targetDepth - open.startDepth) * progress;

                net.minecraft.class_243 axisW = open.portal.getAxisW();
                net.minecraft.class_243 axisH = open.portal.getAxisH();
                open.portal.setOrientationAndSize(axisW, axisH, currentWidth, currentDepth);
                // The size changes on every pass without a client sync, so the collision cache is
                // invalidated each time to keep collision checks on the current size.
                RiftCollisionHelper.invalidateCache(open.portal);

                // Retried on every pass while the reverse portal is missing. With a null destWorld
                // or destCenterPos, findRiftPortalNear returns null and the reverse side is simply
                // skipped.
                if (open.reversePortal == null || !open.reversePortal.method_5805()) {
                    open.reversePortal = findRiftPortalNear(open.destWorld, open.destCenterPos);
                }
                if (open.reversePortal != null && open.reversePortal.method_5805()) {
                    net.minecraft.class_243 reverseW = open.reversePortal.getAxisW();
                    net.minecraft.class_243 reverseH = open.reversePortal.getAxisH();
                    open.reversePortal.setOrientationAndSize(reverseW, reverseH, currentWidth, currentDepth);
                    RiftCollisionHelper.invalidateCache(open.reversePortal);
                }

                // Portals become usable halfway through the opening
                if (!open.portal.isTeleportable() && rawProgress >= 0.5) {
                    open.portal.setTeleportable(true);
                    open.portal.reloadAndSyncToClient();
                    if (open.reversePortal != null && open.reversePortal.method_5805()) {
                        open.reversePortal.setTeleportable(true);
                        open.reversePortal.reloadAndSyncToClient();
                    }
                }

                // With 20 ticks, ticksRemaining reaches 0 on the twentieth pass, the same tick
                // count the client payload carried.
                open.ticksRemaining--;
                if (open.ticksRemaining <= 0) {
                    // Sets the exact target here because the last interpolated pass ends short of
                    // it. With 20 ticks, rawProgress 0.95 eases to about 0.999994 of the way.
                    open.portal.setOrientationAndSize(axisW, axisH, open.targetWidth, open.targetDepth);
                    open.portal.setTeleportable(true);
                    open.portal.reloadAndSyncToClient();
                    if (open.reversePortal != null && open.reversePortal.method_5805()) {
                        net.minecraft.class_243 reverseW = open.reversePortal.getAxisW();
                        net.minecraft.class_243 reverseH = open.reversePortal.getAxisH();
                        open.reversePortal.setOrientationAndSize(reverseW, reverseH, open.targetWidth, open.targetDepth);
                        open.reversePortal.setTeleportable(true);
                        open.reversePortal.reloadAndSyncToClient();
                    }
                    // The callback runs while the destination chunks are still forced; they are
                    // released right after it.
                    if (open.onComplete != null) {
                        open.onComplete.run();
                    }
                    open.releaseForcedChunks();
                    openIter.remove();
                }
            }
        }

        if (!pendingCloseRemovals.isEmpty()) {
            Iterator<ClientCloseRemoval> closeIter = pendingCloseRemovals.iterator();
            while (closeIter.hasNext()) {
                ClientCloseRemoval close = closeIter.next();
                // Only a null portal ends a removal early. A portal that already fails method_5805
                // still gets its reverse portal and nearby debris cleaned up.
                if (close.portal == null) {
                    closeIter.remove();
                    continue;
                }
                // Counts down from CLIENT_COLLAPSE_TICKS (30) to match the close animation clients
                // received.
                close.ticksRemaining--;
                if (close.ticksRemaining <= 0) {
                    if (close.portal.method_5805()) {
                        close.portal.method_31472();
                    }
                    // When no reverse portal was known at scheduling, its linked partner is looked
                    // up in destWorld at removal time, so the pair is removed together.
                    if (close.reversePortal == null && close.destWorld != null && close.portal != null) {
                        Portal lateReverse = ImmersivePortalsCompatCore.getLinkedPartner(close.destWorld, close.portal);
                        if (lateReverse != null && lateReverse.method_5805()) {
                            close.reversePortal = lateReverse;
                        }
                    }
                    if (close.reversePortal != null && close.reversePortal.method_5805()) {
                        close.reversePortal.method_31472();
                    }
                    // Every display within 8.0 of each centre, as found by
                    // RiftDebrisManager.findDebrisNear, receives method_31472. These displays are
                    // not removed from registeredDebrisPieces on this path.
                    if (close.world != null && close.centerPos != null) {
                        List<net.minecraft.class_8113.class_8115> debris =
                                RiftDebrisManager.findDebrisNear(
                                        close.world, close.centerPos, 8.0);
                        for (net.minecraft.class_8113.class_8115 display : debris) {
                            if (display != null && display.method_5805()) {
                                display.method_31472();
                            }
                        }
                    }
                    if (close.destWorld != null && close.destCenterPos != null) {
                        List<net.minecraft.class_8113.class_8115> destDebris =
                                RiftDebrisManager.findDebrisNear(
                                        close.destWorld, close.destCenterPos, 8.0);
                        for (net.minecraft.class_8113.class_8115 display : destDebris) {
                            if (display != null && display.method_5805()) {
                                display.method_31472();
                            }
                        }
                    }

                    closeIter.remove();
                }
            }
        }

        tickFallbackAnimations();
    }

    /**
     * Builds one snapshot per display that passes method_5805, skipping nulls. Returns an empty
     * list for a null input.
     */
    private static List<CollapseDebrisSnapshot> captureDebrisSnapshots(
            List<net.minecraft.class_8113.class_8115> debris,
            double centerX,
            double centerZ) {

        List<CollapseDebrisSnapshot> snapshots = new ArrayList<>();
        if (debris == null) return snapshots;

        for (net.minecraft.class_8113.class_8115 display : debris) {
            if (display == null || !display.method_5805()) continue;

            RiftDebrisManager.RiftDebrisPiece registered =
                    registeredDebrisPieces.get(display);

            // Defaults for displays that were never registered: the centre passed in, the offset
            // from the display's current method_23317/method_23321 coordinates, identity rotation
            // and scale 0.15.
            double snapshotCenterX = centerX;
            double snapshotCenterZ = centerZ;
            double offsetX = display.method_23317() - centerX;
            double offsetZ = display.method_23321() - centerZ;
            Quaternionf rotation = new Quaternionf();
            float targetScale = 0.15f;

            // Prefer the original layout of debris that was registered at spawn
            if (registered != null) {
                snapshotCenterX = registered.centerX;
                snapshotCenterZ = registered.centerZ;
                offsetX = registered.offsetX;
                offsetZ = registered.offsetZ;
                // A registered piece also supplies its own centre, so its debris retracts toward
                // the centre it was spawned around even if the caller passes a different one.
                targetScale = registered.targetScale;
                rotation.set(registered.rotation);
            }

            // The Y value is always taken from the display's current method_23318, even for
            // registered pieces, so collapse moves debris only horizontally.
            double baseY = display.method_23318();
            snapshots.add(new CollapseDebrisSnapshot(
                    display,
                    snapshotCenterX,
                    snapshotCenterZ,
                    offsetX,
                    offsetZ,
                    baseY,
                    rotation,
                    targetScale
            ));
        }

        return snapshots;
    }

    /**
     * Positions each live snapshot at centre + offset × posFactor and scales it between 20% and
     * 100% of its target scale. Collapse callers pass factors that fall from 1 to 0.
     */
    private static void updateCollapseDebris(
            List<CollapseDebrisSnapshot> snapshots,
            double posFactor,
            double scaleProgress) {

        for (CollapseDebrisSnapshot snap : snapshots) {
            if (!snap.display.method_5805()) continue;

            // Example: an offsetX of 2 at posFactor 0.5 places the display 1 block from the centre
            // on X.
            double x = snap.centerX + snap.offsetX * posFactor;
            double z = snap.centerZ + snap.offsetZ * posFactor;

            float normalizedScaleProgress =
                    (float) Math.max(0.0, Math.min(1.0, scaleProgress));

            // Example: a targetScale of 0.5 gives a minimum of 0.1; at scaleProgress 0.5 the scale
            // is 0.1 + 0.4 × 0.5 = 0.3.
            float minVisibleScale = snap.targetScale * 0.2f;
            float currentScale =
                    minVisibleScale + (snap.targetScale - minVisibleScale) * normalizedScaleProgress;

            // The 0.02 floor only matters for targetScale values below 0.1, where 20% of the
            // target would fall under it.
            currentScale = Math.max(0.02f, currentScale);

            snap.display.method_5814(x, snap.baseY, z);

            // The stored rotation is copied on every pass, so the wobble does not build up from
            // tick to tick.
            Quaternionf rotation = new Quaternionf(snap.rotation);

            // No wobble at exactly 1 or 0. Example: at posFactor 0.25 the amplitude is 0.075 and
            // sin(0.75 × 6π) = 1, giving a 0.075 radian turn about Z.
            if (posFactor > 0.0 && posFactor < 1.0) {
                float wobble = (float) (posFactor * 0.3);
                rotation.rotateZ(wobble * (float) Math.sin((1.0 - posFactor) * Math.PI * 6));
            }

            // Position and the rotation/scale transform are set separately, so the method_48849
            // call carries only the rotation and a uniform scale.
            snap.display.method_48849(new net.minecraft.class_4590(
                    null,
                    rotation,
                    new Vector3f(currentScale, currentScale, currentScale),
                    null
            ));
        }
    }

    /**
     * Places effects on the ellipse with half-axes currentWidth/2 and currentDepth/2 around the
     * block centre, each with a velocity pointing inward.
     */
    private static void spawnCollapseEdgeParticles(
            class_3218 world, class_2338 centerPos,
            double currentWidth, double currentDepth,
            double posFactor) {
        double radiusX = currentWidth / 2.0;
        double radiusZ = currentDepth / 2.0;
        double baseX = centerPos.method_10263() + 0.5;
        double baseY = centerPos.method_10264() + 0.15;
        double baseZ = centerPos.method_10260() + 0.5;

        // Count grows as the collapse nears its end: posFactor 1 gives 2 effects, 0.5 gives 4, and
        // 0 gives 6.
        int particleCount = 2 + (int)((1.0 - posFactor) * 4);
        for (int i = 0; i < particleCount; i++) {
            double angle = world.method_8409().method_43058() * Math.PI * 2;
            double px = baseX + Math.cos(angle) * radiusX;
            double pz = baseZ + Math.sin(angle) * radiusZ;
            // The inward velocity is 10% of the offset from the centre; a point 1.5 blocks east of
            // the centre gets vx = -0.15.
            double vx = (baseX - px) * 0.1;
            double vz = (baseZ - pz) * 0.1;

            world.method_14199(net.minecraft.class_2398.field_11208,
                    px, baseY, pz, 1, vx, 0.02, vz, 0.01);

            // A second call is made for each point when method_43057 is below 0.3.
            if (world.method_8409().method_43057() < 0.3F) {
                world.method_14199(net.minecraft.class_2398.field_23114,
                        px, baseY + 0.1, pz, 1, vx, 0.02, vz, 0.005);
            }
        }

        // One centre call of count 3 is added once the debris is past halfway in.
        if (posFactor < 0.5) {
            world.method_14199(net.minecraft.class_2398.field_23190,
                    baseX, baseY, baseZ, 3, 0.15, 0.05, 0.15, 0.04);
        }
    }

    /**
     * Three calls at the block centre with counts of 40, 60 and 20, the last one raised 0.5 above
     * the others.
     */
    private static void spawnCollapseBurst(class_3218 world, class_2338 center) {
        double cx = center.method_10263() + 0.5;
        double cy = center.method_10264() + 0.3;
        double cz = center.method_10260() + 0.5;

        world.method_14199(net.minecraft.class_2398.field_22246,
                cx, cy, cz, 40, 0.3, 0.3, 0.3, 0.1);

        world.method_14199(net.minecraft.class_2398.field_23190,
                cx, cy, cz, 60, 0.5, 0.3, 0.5, 0.15);

        world.method_14199(net.minecraft.class_2398.field_17430,
                cx, cy + 0.5, cz, 20, 0.4, 0.4, 0.4, 0.03);
    }

    /**
     * Worked values: t = 0 gives 0, t = 0.25 about 0.684, t = 0.5 gives 0.9375, t = 1 gives 1.
     * This is fast early and slow late.
     */
    private static double easeOutQuart(double t) {
        return 1.0 - Math.pow(1.0 - t, 4.0);
    }

    /**
     * Worked values: t = 0.25 gives 0.0625, t = 0.5 gives 0.5, t = 0.75 gives 0.9375. This is slow
     * at both ends, so rim piece scale lags its position early on.
     */
    private static double easeInOutCubic(double t) {
        return t < 0.5 ? 4.0 * t * t * t : 1.0 - Math.pow(-2.0 * t + 2.0, 3.0) / 2.0;
    }

    /**
     * Places effects at random points of the jagged profile, scaled to the current size, so they
     * trace the rift outline as it grows.
     */
    private static void spawnSynchronizedGrowthParticles(
            class_3218 world,
            class_2338 centerPos,
            double currentWidth,
            double currentDepth,
            org.lorderia.strangerthings.compat.JaggedRiftProfile profile,
            double progress) {
        net.minecraft.class_5819 random = world.method_8409();
        double radiusX = currentWidth / 2.0;
        double radiusZ = currentDepth / 2.0;
        double baseX = centerPos.method_10263() + 0.5;
        double baseY = centerPos.method_10264() + 0.15;
        double baseZ = centerPos.method_10260() + 0.5;

        // Count rises with progress: 2 at the start, 4 at progress 0.5, and 6 at progress 1.0.
        int particleCount = 2 + (int)(progress * 4);
        for (int i = 0; i < particleCount; i++) {
            // One index is drawn over xs.length and used for both xs and ys, so ys must be at
            // least as long as xs.
            int index = random.method_43048(profile.xs.length);
            // The profile values are multiplied by the current half-size: an xs value of 0.8 at
            // width 3 places the point 1.2 blocks from the centre.
            double x = profile.xs[index] * radiusX;
            double z = profile.ys[index] * radiusZ;
            world.method_14199(net.minecraft.class_2398.field_11208,
                    baseX + x, baseY, baseZ + z, 1, 0.05, 0.02, 0.05, 0.01);

            if (random.method_43057() < 0.3F) {
                world.method_14199(net.minecraft.class_2398.field_23114,
                        baseX + x, baseY + 0.1, baseZ + z, 1, 0.03, 0.02, 0.03, 0.005);
            }
        }

        // An extra centre call is made when method_43057 is below 0.2.
        if (random.method_43057() < 0.2F) {
            world.method_14199(net.minecraft.class_2398.field_23190,
                    baseX, baseY, baseZ, 3, 0.2, 0.05, 0.2, 0.04);
        }
    }

    /**
     * Spreads scale with the final size: width 3 gives radiusX 1.5, so the first call spreads 0.9
     * on X and the second spreads the full 1.5.
     */
    private static void spawnCompletionBurst(class_3218 world, class_2338 centerPos, double width, double depth) {
        double baseX = centerPos.method_10263() + 0.5;
        double baseY = centerPos.method_10264() + 0.2;
        double baseZ = centerPos.method_10260() + 0.5;
        double radiusX = width / 2.0;
        double radiusZ = depth / 2.0;

        world.method_14199(net.minecraft.class_2398.field_22246,
                baseX, baseY + 0.3, baseZ, 30, radiusX * 0.6, 0.2, radiusZ * 0.6, 0.08);
        world.method_14199(net.minecraft.class_2398.field_23190,
                baseX, baseY, baseZ, 50, radiusX, 0.1, radiusZ, 0.1);
        world.method_14199(net.minecraft.class_2398.field_17430,
                baseX, baseY + 0.5, baseZ, 15, radiusX * 0.4, 0.3, radiusZ * 0.4, 0.02);
    }

    /**
     * State for one startAnimation job. ticksRemaining is the only counter, and it counts down
     * from totalTicks.
     */
    public static class RiftAnimation {
        final Portal portal;
        /**
         * Left non-final so resolveReversePortal can store a portal it finds later.
         */
        Portal reversePortal;
        final double startSize;
        final double targetWidth;
        final double targetDepth;
        final int totalTicks;
        int ticksRemaining;
        final class_2338 centerPos;
        final JaggedRiftProfile jaggedProfile;
        final RiftRimAnimation rimAnimation;
        final Runnable onComplete;
        final class_3218 world;
        final class_3218 destWorld;
        final class_2338 destCenterPos;
        /**
         * The forced area is the square of chunks within destChunkRadius of (destChunkX,
         * destChunkZ); releaseDestChunk walks the same square.
         */
        final int destChunkX;
        final int destChunkZ;
        final int destChunkRadius;
        final boolean destChunkForced;

        public RiftAnimation(
                class_3218 world, Portal portal, Portal reversePortal, double startSize,
                double targetWidth, double targetDepth, int totalTicks, class_2338 centerPos,
                JaggedRiftProfile jaggedProfile, RiftRimAnimation rimAnimation,
                Runnable onComplete, class_3218 destWorld, class_2338 destCenterPos) {
            this.world = world;
            this.portal = portal;
            this.reversePortal = reversePortal;
            this.startSize = startSize;
            this.targetWidth = targetWidth;
            this.targetDepth = targetDepth;
            this.totalTicks = totalTicks;
            this.ticksRemaining = totalTicks;
            this.centerPos = centerPos;
            this.jaggedProfile = jaggedProfile;
            this.rimAnimation = rimAnimation;
            this.onComplete = onComplete;
            this.destWorld = destWorld;
            this.destCenterPos = destCenterPos;
            // Keep the destination chunks loaded while the animation runs
            if (destWorld != null && destCenterPos != null) {
                // The shift by 4 floors toward negative infinity, so block x 17 maps to chunk 1
                // and block x -17 maps to chunk -2, not -1.
                this.destChunkX = destCenterPos.method_10263() >> 4;
                this.destChunkZ = destCenterPos.method_10260() >> 4;
                this.destChunkRadius = 1;
                // With radius 1 this covers 9 chunks. Each chunk gets method_17988 with true
                // followed by method_8497.
                for (int dx = -destChunkRadius; dx <= destChunkRadius; dx++) {
                    for (int dz = -destChunkRadius; dz <= destChunkRadius; dz++) {
                        destWorld.method_17988(this.destChunkX + dx, this.destChunkZ + dz, true);
                        destWorld.method_8497(this.destChunkX + dx, this.destChunkZ + dz);
                    }
                }
                this.destChunkForced = true;
            } else {
                this.destChunkX = 0;
                this.destChunkZ = 0;
                this.destChunkRadius = 0;
                this.destChunkForced = false;
            }
        }
    }

    /**
     * Rim and debris displays animated alongside a growth job, with the horizontal centre and base
     * height they are laid out around.
     */
    public static class RiftRimAnimation {
        final double centerX;
        final double centerZ;
        final double baseY;
        final List<RiftRimPiece> rimPieces;
        final List<RiftDebrisManager.RiftDebrisPiece> debrisPieces;
        final List<RiftBlockPlacement> extraPlacements;
        /**
         * Once set, updateRiftRimAnimation and finalizeRiftRimAnimation ignore this animation;
         * discardRiftRimAnimation still runs regardless.
         */
        boolean finalized;

        public RiftRimAnimation(
                double centerX,
                double centerZ,
                double baseY,
                List<RiftRimPiece> rimPieces,
                List<RiftDebrisManager.RiftDebrisPiece> debrisPieces,
                List<RiftBlockPlacement> extraPlacements) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.baseY = baseY;
            this.rimPieces = rimPieces;
            this.debrisPieces = debrisPieces;
            this.extraPlacements = extraPlacements;
            this.finalized = false;
        }
    }

    /**
     * One rim display with its offset from the centre, its final scale, and a delay that holds
     * back its motion.
     */
    public static class RiftRimPiece {
        final net.minecraft.class_8113.class_8115 display;
        final class_2338 blockPos;
        final net.minecraft.class_2680 blockState;
        final double offsetX;
        final double offsetZ;
        final float finalScale;
        /**
         * A fraction of raw progress: a delay of 0.4 keeps the piece still until 40% of the growth
         * and then compresses its motion into the remaining 60%.
         */
        final double animationDelay;

        public RiftRimPiece(
                net.minecraft.class_8113.class_8115 display,
                class_2338 blockPos,
                net.minecraft.class_2680 blockState,
                double offsetX,
                double offsetZ,
                float finalScale,
                double animationDelay) {
            this.display = display;
            this.blockPos = blockPos;
            this.blockState = blockState;
            this.offsetX = offsetX;
            this.offsetZ = offsetZ;
            this.finalScale = finalScale;
            this.animationDelay = animationDelay;
        }
    }

    /**
     * Pairs a position with a block state; instances are held in RiftRimAnimation.extraPlacements.
     */
    public static class RiftBlockPlacement {
        final class_2338 pos;
        final net.minecraft.class_2680 state;

        public RiftBlockPlacement(class_2338 pos, net.minecraft.class_2680 state) {
            this.pos = pos;
            this.state = state;
        }
    }

    /**
     * One pulsing portal pair. ticksAlive counts up from 0 and drives both sine waves.
     */
    public static class BreathingPortal {
        final Portal portal;
        final Portal reversePortal;
        final double baseWidth;
        final double baseDepth;
        final net.minecraft.class_3218 world;
        long ticksAlive;
        final double phaseOffset;

        public BreathingPortal(
                net.minecraft.class_3218 world,
                Portal portal, Portal reversePortal,
                double baseWidth, double baseDepth) {
            this.world = world;
            this.portal = portal;
            this.reversePortal = reversePortal;
            this.baseWidth = baseWidth;
            this.baseDepth = baseDepth;
            this.ticksAlive = 0;
            // A random start phase in [0, 2π) keeps several breathing portals from pulsing in
            // unison.
            this.phaseOffset = Math.random() * Math.PI * 2;
        }
    }

    /**
     * Registers the debris pieces and wraps them in a RiftRimAnimation centred on the block
     * centre. The rim and extra placement lists it returns are empty, so growth jobs built from it
     * move only debris.
     */
    public static RiftRimAnimation beginRiftRimAnimation(
            class_3218 world,
            class_2338 centerPos,
            double width,
            double depth,
            org.lorderia.strangerthings.compat.JaggedRiftProfile jaggedProfile,
            List<RiftDebrisManager.RiftDebrisPiece> debrisPieces,
            long seed) {
        double centerX = centerPos.method_10263() + 0.5;
        double centerZ = centerPos.method_10260() + 0.5;
        // The surface is the block below centerPos, and baseY sits half a block above that
        // surface's block coordinate.
        int surfaceY = centerPos.method_10264() - 1;
        double baseY = surfaceY + 0.5;

        List<RiftRimPiece> rimPieces = new ArrayList<>();
        List<RiftBlockPlacement> extraPlacements = new ArrayList<>();

        // Registration happens before growth starts, so a later collapse can read each display's
        // spawn layout from registeredDebrisPieces.
        registerRiftDebrisPieces(debrisPieces);

        return new RiftRimAnimation(centerX, centerZ, baseY, rimPieces, debrisPieces, extraPlacements);
    }

    /**
     * Skips null pieces and null displays. A display registered twice keeps only its latest piece.
     */
    private static void registerRiftDebrisPieces(List<RiftDebrisManager.RiftDebrisPiece> pieces) {
        if (pieces == null) return;
        for (RiftDebrisManager.RiftDebrisPiece piece : pieces) {
            if (piece == null || piece.display == null) continue;
            registeredDebrisPieces.put(piece.display, piece);
        }
    }

    /**
     * Public entry point for the fallback path, which builds its debris elsewhere but needs the
     * same registry for collapse snapshots.
     */
    public static void registerFallbackDebrisPieces(List<RiftDebrisManager.RiftDebrisPiece> pieces) {
        registerRiftDebrisPieces(pieces);
    }

    /**
     * Moves rim pieces outward with their own delayed easing, and moves debris with the portal's
     * scale factor so it tracks the rim as the portal grows.
     */
    private static void updateRiftRimAnimation(RiftRimAnimation rimAnimation, double progress, double rawProgress,
                                               double portalScaleFactor) {
        if (rimAnimation == null || rimAnimation.finalized) return;

        for (RiftRimPiece piece : rimAnimation.rimPieces) {
            if (piece.display == null || !piece.display.method_5805()) continue;

            // Example: a delay of 0.4 at rawProgress 0.7 gives (0.7 - 0.4) / 0.6 = 0.5, so
            // position eases to 0.9375 and scale to 0.5. Before the delay the value is clamped to
            // 0.
            double adjustedProgress = Math.max(0, (rawProgress - piece.animationDelay) / (1.0 - piece.animationDelay));
            adjustedProgress = Math.min(1.0, adjustedProgress);

            double piecePositionProgress = easeOutQuart(adjustedProgress);
            double pieceScaleProgress = easeInOutCubic(adjustedProgress);

            double x = rimAnimation.centerX + piece.offsetX * piecePositionProgress;
            double z = rimAnimation.centerZ + piece.offsetZ * piecePositionProgress;
            // Pieces rise from 0.2 below baseY to baseY as their position progress reaches 1.
            double yOffset = -0.2 * (1.0 - piecePositionProgress);
            double y = rimAnimation.baseY + yOffset;

            // The scale is taken from class_3532.method_16436 with the cubic progress,
            // RIM_START_SCALE and the piece's finalScale.
            float scale = (float) class_3532.method_16436(pieceScaleProgress, RIM_START_SCALE, piece.finalScale);

            piece.display.method_5814(x, y, z);
            piece.display.method_48849(new net.minecraft.class_4590(
                    null,
                    new Quaternionf(),
                    new Vector3f(scale, scale, scale),
                    null
            ));
        }

        if (rimAnimation.debrisPieces != null) {
            // Debris scale follows overall raw progress, not any per-piece delay, so all debris
            // grows together.
            double debrisScaleProgress = easeOutQuart(Math.min(1.0, rawProgress));

            for (RiftDebrisManager.RiftDebrisPiece piece : rimAnimation.debrisPieces) {
                if (piece.display == null || !piece.display.method_5805()) continue;

                // Offsets are multiplied by portalScaleFactor, so a piece with offset 2 sits about
                // 1.03 blocks out when the factor is 0.517.
                double x = piece.centerX + piece.offsetX * portalScaleFactor;
                double z = piece.centerZ + piece.offsetZ * portalScaleFactor;

                float minVisibleScale = piece.targetScale * 0.2f;
                float currentScale = minVisibleScale +
                        (piece.targetScale - minVisibleScale) * (float) debrisScaleProgress;

                currentScale = Math.max(0.02f, currentScale);

                piece.display.method_5814(x, piece.baseY, z);

                Quaternionf rotation = new Quaternionf(piece.rotation);
                // The wobble fades as the portal approaches full size. Example: at factor 0.75 the
                // amplitude is 0.075 and sin(4.5π) = 1, giving 0.075 radians; at factor 1 there is
                // none.
                if (portalScaleFactor < 1.0) {
                    float wobble = (float) ((1.0 - portalScaleFactor) * 0.3);
                    rotation.rotateZ(wobble * (float) Math.sin(portalScaleFactor * Math.PI * 6));
                }

                piece.display.method_48849(new net.minecraft.class_4590(
                        null,
                        rotation,
                        new Vector3f(currentScale, currentScale, currentScale),
                        null
                ));
            }
        }
    }

    /**
     * Called on a job's last tick. Rim displays receive method_31472, while debris stays where the
     * last update placed it.
     */
    private static void finalizeRiftRimAnimation(class_3218 world, RiftRimAnimation rimAnimation) {
        if (rimAnimation == null || rimAnimation.finalized) return;

        for (RiftRimPiece piece : rimAnimation.rimPieces) {
            if (piece.display != null && piece.display.method_5805()) {
                piece.display.method_31472();
            }
        }

        if (rimAnimation.debrisPieces != null) {
            for (RiftDebrisManager.RiftDebrisPiece piece : rimAnimation.debrisPieces) {
                if (piece.display != null && piece.display.method_5805()) {
                    // Sets the exact target scale and stored rotation, clearing any leftover
                    // wobble from the last interpolated pass.
                    piece.display.method_48849(new net.minecraft.class_4590(
                            null,
                            piece.rotation,
                            new Vector3f(piece.targetScale, piece.targetScale, piece.targetScale),
                            null));
                }
            }
        }

        rimAnimation.finalized = true;
    }

    /**
     * Cleanup for aborted jobs: every rim and debris display that passes method_5805 receives
     * method_31472. Unlike finalize, this does not check the finalized flag first.
     */
    private static void discardRiftRimAnimation(RiftRimAnimation rimAnimation) {
        if (rimAnimation == null) {
            return;
        }

        for (RiftRimPiece piece : rimAnimation.rimPieces) {
            if (piece.display != null && piece.display.method_5805()) {
                piece.display.method_31472();
            }
        }

        if (rimAnimation.debrisPieces != null) {
            for (RiftDebrisManager.RiftDebrisPiece piece : rimAnimation.debrisPieces) {
                if (piece.display != null && piece.display.method_5805()) {
                    piece.display.method_31472();
                }
            }
        }

        // Marking the animation finalized stops any later update or finalize from touching the
        // removed displays.
        rimAnimation.finalized = true;
    }

    /**
     * Returns the stored reverse portal when it passes method_5805; otherwise it searches
     * destWorld near destCenterPos and caches the first match.
     */
    private static Portal resolveReversePortal(RiftAnimation animation) {
        if (animation.reversePortal != null && animation.reversePortal.method_5805()) {
            return animation.reversePortal;
        }
        // Without destination data the stored reference is returned as is, even if it fails
        // method_5805, so callers check method_5805 again.
        if (animation.destWorld == null || animation.destCenterPos == null) {
            return animation.reversePortal;
        }

        // The search box is built from destCenterPos with method_1009(6.0, 4.0, 6.0). Only portals
        // whose portalTag equals "strangerthings:rift_portal" qualify.
        class_238 searchBox = class_238.method_29968(class_243.method_24954(animation.destCenterPos)).method_1009(6.0, 4.0, 6.0);
        List<Portal> portals = animation.destWorld.method_8390(Portal.class, searchBox, portal ->
                "strangerthings:rift_portal".equals(portal.portalTag));
        if (!portals.isEmpty()) {
            // Takes the first element method_8390 returns; with several rift portals in the box,
            // the choice depends on that list's order.
            animation.reversePortal = portals.get(0);
        }
        return animation.reversePortal;
    }

    /**
     * Same search as resolveReversePortal but without caching; returns null for missing input or
     * no match.
     */
    private static Portal findRiftPortalNear(class_3218 world, class_2338 centerPos) {
        if (world == null || centerPos == null) return null;
        class_238 searchBox = class_238.method_29968(class_243.method_24954(centerPos)).method_1009(6.0, 4.0, 6.0);
        List<Portal> portals = world.method_8390(Portal.class, searchBox, portal ->
                "strangerthings:rift_portal".equals(portal.portalTag));
        return portals.isEmpty() ? null : portals.get(0);
    }

    /**
     * Mirrors the forcing loop in the RiftAnimation constructor with false. It is skipped when
     * nothing was forced.
     */
    private static void releaseDestChunk(RiftAnimation animation) {
        if (!animation.destChunkForced || animation.destWorld == null) return;
        for (int dx = -animation.destChunkRadius; dx <= animation.destChunkRadius; dx++) {
            for (int dz = -animation.destChunkRadius; dz <= animation.destChunkRadius; dz++) {
                animation.destWorld.method_17988(
                        animation.destChunkX + dx,
                        animation.destChunkZ + dz,
                        false);
            }
        }
    }

    /**
     * Starts a 30-tick collapse from the portal's current size. Breathing stops first, debris
     * offsets are captured for both sides, and a method_8396 call is made at centerPos.
     */
    public static void startCollapseAnimation(
            class_3218 world,
            Portal portal,
            Portal reversePortal,
            class_2338 centerPos,
            List<net.minecraft.class_8113.class_8115> debris,
            List<net.minecraft.class_8113.class_8115> destDebris,
            class_3218 destWorld,
            class_2338 destCenterPos) {

        // Read before breathing is cancelled, so a portal caught mid-pulse starts its collapse
        // from that slightly reduced size (at least 94.5% of base).
        double startWidth = portal.getWidth();
        double startDepth = portal.getHeight();
        // Breathing is cancelled before the collapse starts, so breathing does not overwrite the
        // collapse size during the following ticks.
        breathingPortals.removeIf(bp ->
                bp.portal == portal ||
                        (reversePortal != null && bp.portal == reversePortal));

        double sourceCenterX = centerPos.method_10263() + 0.5;
        double sourceCenterZ = centerPos.method_10260() + 0.5;
        List<CollapseDebrisSnapshot> debrisSnapshots =
                captureDebrisSnapshots(debris, sourceCenterX, sourceCenterZ);

        // Stays an empty list when destCenterPos is null, so the tick loop can always iterate
        // destDebrisSnapshots.
        List<CollapseDebrisSnapshot> destSnapshots = new ArrayList<>();
        if (destCenterPos != null) {
            double destCenterX = destCenterPos.method_10263() + 0.5;
            double destCenterZ = destCenterPos.method_10260() + 0.5;
            destSnapshots = captureDebrisSnapshots(destDebris, destCenterX, destCenterZ);
        }

        // The duration here is a literal 30, the same value as CLIENT_COLLAPSE_TICKS.
        activeCollapses.add(new RiftCollapseAnimation(
                world,
                portal,
                reversePortal,
                centerPos,
                startWidth,
                startDepth,
                30,
                debrisSnapshots,
                destSnapshots,
                destWorld
        ));

        world.method_8396(null, centerPos,
                net.minecraft.class_3417.field_14669,
                net.minecraft.class_3419.field_15251, 1.0f, 2.0f);

        StrangerThingsMod.LOGGER.debug("[RiftAnimationManager] Started collapse animation at {}", centerPos);
    }

    /**
     * State for one collapse. ticksElapsed counts up toward totalTicks, and progress is derived
     * from their ratio.
     */
    private static class RiftCollapseAnimation {
        final class_3218 world;
        final Portal portal;
        Portal reversePortal;
        final class_2338 centerPos;
        final double startWidth;
        final double startDepth;
        final int totalTicks;
        int ticksElapsed = 0;

        final List<CollapseDebrisSnapshot> debrisSnapshots;
        final List<CollapseDebrisSnapshot> destDebrisSnapshots;
        final class_3218 destWorld;

        RiftCollapseAnimation(
                class_3218 world,
                Portal portal,
                Portal reversePortal,
                class_2338 centerPos,
                double startWidth,
                double startDepth,
                int totalTicks,
                List<CollapseDebrisSnapshot> debrisSnapshots,
                List<CollapseDebrisSnapshot> destDebrisSnapshots,
                class_3218 destWorld) {
            this.world = world;
            this.portal = portal;
            this.reversePortal = reversePortal;
            this.centerPos = centerPos;
            this.startWidth = startWidth;
            this.startDepth = startDepth;
            this.totalTicks = totalTicks;
            this.debrisSnapshots = debrisSnapshots;
            this.destDebrisSnapshots = destDebrisSnapshots;
            this.destWorld = destWorld;
        }
    }

    /**
     * Server-side counterpart of a client open animation. Size grows from a fixed 0.1, teleporting
     * switches on at the halfway point, and destination chunks stay forced until release.
     */
    private static class ClientOpenCompletion {
        final Portal portal;
        Portal reversePortal;
        final double startWidth;
        final double startDepth;
        final double targetWidth;
        final double targetDepth;
        final int totalTicks;
        int ticksRemaining;
        final Runnable onComplete;
        final class_3218 destWorld;
        final class_2338 destCenterPos;
        final int destChunkX;
        final int destChunkZ;
        final int destChunkRadius;
        final boolean destChunkForced;

        ClientOpenCompletion(
                Portal portal,
                Portal reversePortal,
                double targetWidth,
                double targetDepth,
                int ticksRemaining,
                Runnable onComplete,
                class_3218 destWorld,
                class_2338 destCenterPos) {

            this.portal = portal;
            // The start size is fixed at 0.1 rather than read from the portal, so growth always
            // begins from the same point.
            this.startWidth = 0.1;
            this.startDepth = 0.1;
            this.reversePortal = reversePortal;
            this.targetWidth = targetWidth;
            this.targetDepth = targetDepth;

            // Clamped again here, so totalTicks is never 0 and the progress division in
            // onServerTick is always defined.
            this.totalTicks = Math.max(1, ticksRemaining);
            this.ticksRemaining = totalTicks;

            this.onComplete = onComplete;
            this.destWorld = destWorld;
            this.destCenterPos = destCenterPos;
            if (destWorld != null && destCenterPos != null) {
                this.destChunkX = destCenterPos.method_10263() >> 4;
                this.destChunkZ = destCenterPos.method_10260() >> 4;
                this.destChunkRadius = 1;
                for (int dx = -destChunkRadius; dx <= destChunkRadius; dx++) {
                    for (int dz = -destChunkRadius; dz <= destChunkRadius; dz++) {
                        destWorld.method_17988(this.destChunkX + dx, this.destChunkZ + dz, true);
                        destWorld.method_8497(this.destChunkX + dx, this.destChunkZ + dz);
                    }
                }
                this.destChunkForced = true;
            } else {
                this.destChunkX = 0;
                this.destChunkZ = 0;
                this.destChunkRadius = 0;
                this.destChunkForced = false;
            }
        }

        /**
         * Uses the same square as the constructor, and does nothing when nothing was forced. Every
         * removal path for an entry calls it.
         */
        void releaseForcedChunks() {
            if (!destChunkForced || destWorld == null) return;
            for (int dx = -destChunkRadius; dx <= destChunkRadius; dx++) {
                for (int dz = -destChunkRadius; dz <= destChunkRadius; dz++) {
                    destWorld.method_17988(destChunkX + dx, destChunkZ + dz, false);
                }
            }
        }
    }

    /**
     * A countdown to removal. reversePortal is non-final so a linked partner found at removal time
     * can be stored.
     */
    private static class ClientCloseRemoval {
        final Portal portal;
        Portal reversePortal;
        int ticksRemaining;
        final class_3218 world;
        final class_2338 centerPos;
        final class_3218 destWorld;
        final class_2338 destCenterPos;

        ClientCloseRemoval(
                Portal portal,
                Portal reversePortal,
                int ticksRemaining,
                class_3218 world,
                class_2338 centerPos,
                class_3218 destWorld,
                class_2338 destCenterPos) {
            this.portal = portal;
            this.reversePortal = reversePortal;
            this.ticksRemaining = ticksRemaining;
            this.world = world;
            this.centerPos = centerPos;
            this.destWorld = destWorld;
            this.destCenterPos = destCenterPos;
        }
    }

    /**
     * A frozen copy of where a debris display should retract from, taken when a collapse starts.
     */
    private static final class CollapseDebrisSnapshot {
        final net.minecraft.class_8113.class_8115 display;
        final double centerX;
        final double centerZ;
        final double offsetX;
        final double offsetZ;
        final double baseY;
        final Quaternionf rotation;
        final float targetScale;

        CollapseDebrisSnapshot(
                net.minecraft.class_8113.class_8115 display,
                double centerX,
                double centerZ,
                double offsetX,
                double offsetZ,
                double baseY,
                Quaternionf rotation,
                float targetScale) {
            this.display = display;
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.offsetX = offsetX;
            this.offsetZ = offsetZ;
            this.baseY = baseY;
            // The rotation is copied, so later changes to the caller's Quaternionf do not affect
            // the snapshot.
            this.rotation = new Quaternionf(rotation);
            this.targetScale = targetScale;
        }
    }
    /**
     * Calls method_31472 on each snapshot display that still passes method_5805, and removes every
     * snapshot display from registeredDebrisPieces. A null list or null snapshot is skipped.
     */
    private static void discardAndUnregisterDebris(List<CollapseDebrisSnapshot> snapshots) {
        if (snapshots == null) return;

        for (CollapseDebrisSnapshot snap : snapshots) {
            if (snap == null) continue;

            if (snap.display.method_5805()) {
                snap.display.method_31472();
            }

            if (snap.display != null) {
                registeredDebrisPieces.remove(snap.display);
            }
        }
    }

    /**
     * Passes a null facing; the payloads are then built from facingToId(null).
     */
    public static void startClientSideOpenFallback(
            class_3218 world, UUID primaryUUID,
            UUID reverseUUID,
            class_2338 centerPos,
            class_3218 destWorld, class_2338 destCenterPos,
            double targetWidth, double targetDepth, int totalTicks,
            Runnable onComplete,
            List<RiftDebrisManager.RiftDebrisPiece> primaryDebris,
            List<RiftDebrisManager.RiftDebrisPiece> reverseDebris,
            class_2338 destChunkPos, int destChunkRadius) {
        startClientSideOpenFallback(world, primaryUUID, reverseUUID, centerPos, destWorld, destCenterPos,
                targetWidth, targetDepth, totalTicks, onComplete, null, primaryDebris, reverseDebris,
                destChunkPos, destChunkRadius);
    }

    /**
     * Fallback rift version of startClientSideOpen. The job tracks entities by UUID, the entities
     * receive the animation data directly, and one open payload is sent per entity that was found.
     */
    public static void startClientSideOpenFallback(
            class_3218 world, UUID primaryUUID,
            UUID reverseUUID,
            class_2338 centerPos,
            class_3218 destWorld, class_2338 destCenterPos,
            double targetWidth, double targetDepth, int totalTicks,
            Runnable onComplete, net.minecraft.class_2350 facing,
            List<RiftDebrisManager.RiftDebrisPiece> primaryDebris,
            List<RiftDebrisManager.RiftDebrisPiece> reverseDebris,
            class_2338 destChunkPos, int destChunkRadius) {
        // Replaces any running job for the same primary UUID and releases that job's destination
        // chunks through FallbackRiftManager, since it will never reach onDone.
        activeFallbackGrowthAnimations.removeIf(a -> {
            if (a.primaryUUID.equals(primaryUUID)) {
                if (a.destChunkPos != null) {
                    FallbackRiftManager.releaseDestChunks(a.destWorld, a.destChunkPos, a.destChunkRadius);
                }
                return true;
            }
            return false;
        });

        // One clamped value feeds the job, the entity animation data and both payloads, so all of
        // them agree on duration.
        int clampedTicks = Math.max(1, totalTicks);
        activeFallbackGrowthAnimations.add(new FallbackRiftGrowthAnimation(
                world, primaryUUID, destWorld, reverseUUID,
                centerPos, destCenterPos, targetWidth, targetDepth,
                clampedTicks, onComplete,
                primaryDebris, reverseDebris,
                destChunkPos, destChunkRadius));

        // The payload and animation data are sent only when method_14190 finds the entity, and the
        // animation data only when it is a FallbackRiftPortalEntity.
        net.minecraft.class_1297 pe = world.method_14190(primaryUUID);
        if (pe instanceof FallbackRiftPortalEntity pRift) pRift.setAnimationData(clampedTicks, targetWidth, targetDepth);
        // destWorld is dereferenced here without a null check, so this method expects a non-null
        // destWorld.
        net.minecraft.class_1297 re = destWorld.method_14190(reverseUUID);
        if (re instanceof FallbackRiftPortalEntity rRift) rRift.setAnimationData(clampedTicks, targetWidth, targetDepth);

        // Unlike the Portal path, both payloads share the same facing id.
        int facingId = RiftAnimationPayload.facingToId(facing);
        if (pe != null) {
            RiftAnimationPayload.sendToWorld(world, new RiftAnimationPayload(
                    0, pe.method_5628(), centerPos,
                    targetWidth, targetDepth, clampedTicks, facingId));
        }
        if (re != null && destCenterPos != null) {
            RiftAnimationPayload.sendToWorld(destWorld, new RiftAnimationPayload(
                    0, re.method_5628(), destCenterPos,
                    targetWidth, targetDepth, clampedTicks, facingId));
        }
    }

    /**
     * Blocks teleporting on the primary, replaces its growth job with a collapse job, and sends
     * close payloads sized from each entity's current rift size.
     */
    public static void startClientSideCloseFallback(
            class_3218 world,
            FallbackRiftPortalEntity primary,
            FallbackRiftPortalEntity reverse,
            class_2338 centerPos,
            class_3218 destWorld,
            class_2338 destCenterPos,
            class_2338 destChunkPos, int destChunkRadius) {

        if (primary != null) {
            primary.setTeleportable(false);
            activeFallbackGrowthAnimations.removeIf(a -> a.primaryUUID.equals(primary.method_5667()));
        }

        // The reverse UUID comes from the reverse entity, then from the primary's partner UUID,
        // then from a fresh random UUID, so the collapse job always has a non-null value.
        UUID reverseUuid = reverse != null ? reverse.method_5667() : (primary != null ? primary.getPartnerUUID() : null);
        if (reverseUuid == null) {
            reverseUuid = UUID.randomUUID();
        }

        // forCollapse captures debris snapshots now, before any tick moves the displays.
        activeFallbackGrowthAnimations.add(FallbackRiftGrowthAnimation.forCollapse(
                world, primary,
                destWorld, reverse,
                reverseUuid,
                centerPos, destCenterPos,
                CLIENT_COLLAPSE_TICKS,
                destChunkPos, destChunkRadius));

        // Payloads are sent only for entities that were passed in, so a null primary or reverse
        // sends nothing for that side.
        if (primary != null) {
            double startWidth = primary.getRiftWidth();
            double startHeight = primary.getRiftHeight();
            net.minecraft.class_2350 closeFacing = primary.method_58149();
            int facingId = RiftAnimationPayload.facingToId(closeFacing);
            RiftAnimationPayload.sendToWorld(world, new RiftAnimationPayload(
                    1, primary.method_5628(), centerPos,
                    startWidth, startHeight, CLIENT_COLLAPSE_TICKS, facingId));
        }
        if (reverse != null && destWorld != null && destCenterPos != null) {
            double startWidth = reverse.getRiftWidth();
            double startHeight = reverse.getRiftHeight();
            net.minecraft.class_2350 closeFacing = reverse.method_58149();
            int facingId = RiftAnimationPayload.facingToId(closeFacing);
            RiftAnimationPayload.sendToWorld(destWorld, new RiftAnimationPayload(
                    1, reverse.method_5628(), destCenterPos,
                    startWidth, startHeight, CLIENT_COLLAPSE_TICKS, facingId));
        }
    }

    /**
     * Advances each fallback job once per server tick and removes a job when tick reports it
     * finished.
     */
    private static void tickFallbackAnimations() {
        if (activeFallbackGrowthAnimations.isEmpty()) return;
        Iterator<FallbackRiftGrowthAnimation> it = activeFallbackGrowthAnimations.iterator();
        while (it.hasNext()) {
            FallbackRiftGrowthAnimation anim = it.next();
            if (anim.tick()) {
                it.remove();
            }
        }
    }

    /**
     * One fallback open or collapse. Both directions share a single tick method, selected by
     * isCollapse, and they differ in start size, debris handling and what onDone does.
     */
    private static final class FallbackRiftGrowthAnimation {
        final class_3218 world;
        final UUID primaryUUID;
        final class_3218 destWorld;
        final UUID reverseUUID;
        final class_2338 centerPos;
        final class_2338 destCenterPos;
        final double targetWidth;
        final double targetDepth;
        int ticksRemaining;
        final int totalTicks;
        final Runnable onComplete;
        /**
         * Chooses between shrinking toward the target size with snapshot debris and growing from
         * startWidth with RiftDebrisPiece debris.
         */
        final boolean isCollapse;
        final double startWidth;
        final double startHeight;

        final List<RiftDebrisManager.RiftDebrisPiece> primaryDebris;
        final List<RiftDebrisManager.RiftDebrisPiece> reverseDebris;

        /**
         * Only collapse jobs fill these; open jobs carry null here and use
         * primaryDebris/reverseDebris instead.
         */
        final List<CollapseDebrisSnapshot> collapsePrimaryDebrisSnapshots;
        final List<CollapseDebrisSnapshot> collapseReverseDebrisSnapshots;

        /**
         * Released through FallbackRiftManager in onDone, but only when destChunkRadius is above
         * 0.
         */
        final class_2338 destChunkPos;
        final int destChunkRadius;

        /**
         * Open jobs always start at 0.1 × 0.1 and carry no collapse snapshots.
         */
        FallbackRiftGrowthAnimation(
                class_3218 world, UUID primaryUUID,
                class_3218 destWorld, UUID reverseUUID,
                class_2338 centerPos,
                class_2338 destCenterPos,
                double targetWidth, double targetDepth, int totalTicks,
                Runnable onComplete,
                List<RiftDebrisManager.RiftDebrisPiece> primaryDebris,
                List<RiftDebrisManager.RiftDebrisPiece> reverseDebris,
                class_2338 destChunkPos, int destChunkRadius) {
            this(world, primaryUUID, destWorld, reverseUUID, centerPos, destCenterPos,
                    targetWidth, targetDepth, totalTicks, onComplete,
                    false, 0.1, 0.1,
                    primaryDebris, reverseDebris,
                    null, null,
                    destChunkPos, destChunkRadius);
        }

        FallbackRiftGrowthAnimation(
                class_3218 world, UUID primaryUUID,
                class_3218 destWorld, UUID reverseUUID,
                class_2338 centerPos,
                class_2338 destCenterPos,
                double targetWidth, double targetDepth, int totalTicks,
                Runnable onComplete,
                boolean isCollapse,
                double startWidth, double startHeight,
                List<RiftDebrisManager.RiftDebrisPiece> primaryDebris,
                List<RiftDebrisManager.RiftDebrisPiece> reverseDebris,
                List<CollapseDebrisSnapshot> collapsePrimaryDebrisSnapshots,
                List<CollapseDebrisSnapshot> collapseReverseDebrisSnapshots,
                class_2338 destChunkPos, int destChunkRadius) {
            this.world = world;
            this.primaryUUID = primaryUUID;
            this.destWorld = destWorld;
            this.reverseUUID = reverseUUID;
            this.centerPos = centerPos;
            this.destCenterPos = destCenterPos;
            this.targetWidth = targetWidth;
            this.targetDepth = targetDepth;
            this.totalTicks = totalTicks;
            this.ticksRemaining = totalTicks;
            this.onComplete = onComplete;

            this.isCollapse = isCollapse;
            this.startWidth = startWidth;
            this.startHeight = startHeight;

            this.primaryDebris = primaryDebris;
            this.reverseDebris = reverseDebris;

            this.collapsePrimaryDebrisSnapshots = collapsePrimaryDebrisSnapshots;
            this.collapseReverseDebrisSnapshots = collapseReverseDebrisSnapshots;

            this.destChunkPos = destChunkPos;
            this.destChunkRadius = destChunkRadius;
        }

        /**
         * Builds a collapse job from the entities' current sizes and debris. It tolerates a null
         * primary or reverse by falling back to block-centre coordinates and UUID lookups.
         */
        static FallbackRiftGrowthAnimation forCollapse(
                class_3218 world, FallbackRiftPortalEntity primary,
                class_3218 destWorld, FallbackRiftPortalEntity reverse,
                UUID reverseUuid,
                class_2338 centerPos,
                class_2338 destCenterPos, int ticks,
                class_2338 destChunkPos, int destChunkRadius) {
            // Without a primary entity the collapse assumes a 3.0 × 3.0 starting size.
            double currentW = primary != null ? primary.getRiftWidth() : 3.0;
            double currentH = primary != null ? primary.getRiftHeight() : 3.0;

            // Uses the entity's method_23317/method_23321 coordinates when available, otherwise
            // the centre of centerPos.
            double sourceCenterX = primary != null
                    ? primary.method_23317()
                    : centerPos.method_10263() + 0.5;

            double sourceCenterZ = primary != null
                    ? primary.method_23321()
                    : centerPos.method_10260() + 0.5;

            // A null primary passes a null UUID, which sends findDebrisForRift straight to the
            // proximity search.
            List<net.minecraft.class_8113.class_8115> sourceDebris =
                    findDebrisForRift(world, primary != null ? primary.method_5667() : null, centerPos, 8.0);

            List<CollapseDebrisSnapshot> sourceSnapshots =
                    RiftAnimationManager.captureDebrisSnapshots(sourceDebris, sourceCenterX, sourceCenterZ);

            List<CollapseDebrisSnapshot> destSnapshots = new ArrayList<>();

            if (destWorld != null && destCenterPos != null) {
                double destCenterX = reverse != null
                        ? reverse.method_23317()
                        : destCenterPos.method_10263() + 0.5;

                double destCenterZ = reverse != null
                        ? reverse.method_23321()
                        : destCenterPos.method_10260() + 0.5;

                List<net.minecraft.class_8113.class_8115> destDebris =
                        findDebrisForRift(destWorld, reverse != null ? reverse.method_5667() : reverseUuid, destCenterPos, 8.0);

                destSnapshots =
                        RiftAnimationManager.captureDebrisSnapshots(destDebris, destCenterX, destCenterZ);
            }

            // Without a reverse entity or UUID a random UUID is used; entity lookups for it then
            // find nothing, so that side's size, teleport and discard steps do nothing.
            UUID resolvedReverseUuid = reverse != null ? reverse.method_5667() : reverseUuid;
            if (resolvedReverseUuid == null) {
                resolvedReverseUuid = UUID.randomUUID();
            }

            // Both targets are PORTAL_COLLAPSE_TARGET_SIZE and onComplete is null, so a collapse
            // never runs a callback.
            return new FallbackRiftGrowthAnimation(
                    world, primary != null ? primary.method_5667() : UUID.randomUUID(),
                    destWorld, resolvedReverseUuid,
                    centerPos, destCenterPos,
                    PORTAL_COLLAPSE_TARGET_SIZE, PORTAL_COLLAPSE_TARGET_SIZE,
                    ticks, null,
                    true,
                    currentW, currentH,
                    null,
                    null,
                    sourceSnapshots,
                    destSnapshots,
                    destChunkPos, destChunkRadius);
        }

        // Returns true once the animation has finished
        boolean tick() {
            // Decrements first: with 30 ticks the first pass has rawProgress 1/30 and the
            // thirtieth pass reaches exactly 1.0, the pass on which tick returns true.
            ticksRemaining--;
            double rawProgress = 1.0 - ((double) ticksRemaining / totalTicks);

            double currentW;
            double currentH;
            double collapseFactor = 0.0;
            double openProgress = 0.0;

            if (isCollapse) {
                // Same curve as the Portal collapse: with start width 3 and rawProgress 0.5, the
                // width is 0.1 + 2.9 × 0.9375 ≈ 2.82.
                collapseFactor = easeOutQuart(1.0 - rawProgress);
                currentW = targetWidth + (startWidth - targetWidth) * collapseFactor;
                currentH = targetDepth + (startHeight - targetDepth) * collapseFactor;
            } else {
                // Example: totalTicks 20, first pass rawProgress 0.05, eased 0.1855, so a target
                // width of 3 gives 0.1 + 2.9 × 0.1855 ≈ 0.638.
                openProgress = easeOutQuart(rawProgress);
                currentW = startWidth + (targetWidth - startWidth) * openProgress;
                currentH = startHeight + (targetDepth - startHeight) * openProgress;
            }

            // Sizes are written on every tick with no sync interval; the entities receive them
            // through setRiftSize.
            setSizeOnEntity(world, primaryUUID, currentW, currentH);
            setSizeOnEntity(destWorld, reverseUUID, currentW, currentH);

            if (isCollapse) {
                // Debris here follows the same eased curve as the portal size, without the 1.15
                // and 1.25 hold-offs of the Portal collapse.
                double debrisPosFactor = collapseFactor;
                double debrisScaleProgress = collapseFactor;

                // Rigid means only the positions change; the debris keeps its scale and rotation
                // throughout.
                updateCollapseDebrisRigid(collapsePrimaryDebrisSnapshots, debrisPosFactor);
                updateCollapseDebrisRigid(collapseReverseDebrisSnapshots, debrisPosFactor);

                // Edge effects use ticksRemaining, so they fire when it is a multiple of 3,
                // including the final pass at 0.
                if (ticksRemaining % 3 == 0 && centerPos != null) {
                    spawnCollapseEdgeParticles(world, centerPos, currentW, currentH, debrisPosFactor);
                }
            } else {
                // Uses the current width over the larger target, so the factor reaches 1 only when
                // width is the larger dimension. Example: targets 4 and 3 with width 2 give 0.5.
                double targetSize = Math.max(targetWidth, targetDepth);
                double portalScaleFactor = targetSize > 0 ? (currentW / targetSize) : openProgress;

                animateDebris(primaryDebris, rawProgress, portalScaleFactor);
                animateDebris(reverseDebris, rawProgress, portalScaleFactor);
            }

            // onDone runs on the same pass that reaches zero, with the size computed on that pass.
            if (ticksRemaining <= 0) {
                onDone(currentW, currentH);
                return true;
            }
            return false;
        }

        /**
         * Releases chunks first, then either tears the rift down (collapse) or snaps both entities
         * to their final open state and runs onComplete (open).
         */
        private void onDone(double w, double h) {
            if (destWorld != null && destChunkPos != null && destChunkRadius > 0) {
                FallbackRiftManager.releaseDestChunks(destWorld, destChunkPos, destChunkRadius);
            }

            if (isCollapse) {
                discardAndUnregisterDebris(collapsePrimaryDebrisSnapshots);
                discardAndUnregisterDebris(collapseReverseDebrisSnapshots);

                // discardEntity also removes debris near each centre, but only when the UUID
                // resolves to a FallbackRiftPortalEntity.
                discardEntity(world, primaryUUID, centerPos);
                discardEntity(destWorld, reverseUUID, destCenterPos);

                if (centerPos != null) {
                    spawnCollapseBurst(world, centerPos);
                }
            } else {
                // The exact targets are applied because the last pass computes them only through
                // easing.
                setSizeOnEntity(world, primaryUUID, targetWidth, targetDepth);
                setSizeOnEntity(destWorld, reverseUUID, targetWidth, targetDepth);

                clearAnimationDataOnEntity(world, primaryUUID);
                clearAnimationDataOnEntity(destWorld, reverseUUID);

                // Teleporting is enabled only at the very end here, unlike the Portal path, which
                // enables it at the halfway point.
                setTeleportableOnEntity(world, primaryUUID, true);
                setTeleportableOnEntity(destWorld, reverseUUID, true);

                finalizeDebris(primaryDebris);
                finalizeDebris(reverseDebris);

                // Runs after chunk release, unlike the Portal open path, where the callback runs
                // before release.
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }

        /**
         * Same placement rules as the debris part of updateRiftRimAnimation: offsets scaled by
         * portalScaleFactor, scale from 20% to 100% of target, and a wobble that fades as the
         * factor reaches 1.
         */
        private void animateDebris(List<RiftDebrisManager.RiftDebrisPiece> pieces,
                                   double rawProgress, double portalScaleFactor) {
            if (pieces == null) return;

            double debrisScaleProgress = easeOutQuart(Math.min(1.0, rawProgress));
            for (RiftDebrisManager.RiftDebrisPiece piece : pieces) {
                if (piece.display == null || !piece.display.method_5805()) continue;
                double x = piece.centerX + piece.offsetX * portalScaleFactor;
                double z = piece.centerZ + piece.offsetZ * portalScaleFactor;
                float minVisibleScale = piece.targetScale * 0.2f;
                float currentScale = minVisibleScale +
                        (piece.targetScale - minVisibleScale) * (float) debrisScaleProgress;
                currentScale = Math.max(0.02f, currentScale);

                piece.display.method_5814(x, piece.baseY, z);

                Quaternionf rotation = new Quaternionf(piece.rotation);
                if (portalScaleFactor < 1.0) {
                    float wobble = (float) ((1.0 - portalScaleFactor) * 0.3);
                    rotation.rotateZ(wobble * (float) Math.sin(portalScaleFactor * Math.PI * 6));
                }

                piece.display.method_48849(new net.minecraft.class_4590(
                        null,
                        rotation,
                        new Vector3f(currentScale, currentScale, currentScale),
                        null));
            }
        }

        /**
         * Sets each live piece to its stored rotation and exact target scale; positions stay where
         * the last animateDebris placed them.
         */
        private void finalizeDebris(List<RiftDebrisManager.RiftDebrisPiece> pieces) {
            if (pieces == null) return;
            for (RiftDebrisManager.RiftDebrisPiece piece : pieces) {
                if (piece.display != null && piece.display.method_5805()) {
                    piece.display.method_48849(new net.minecraft.class_4590(
                            null,
                            piece.rotation,
                            new Vector3f(piece.targetScale, piece.targetScale, piece.targetScale),
                            null));
                }
            }
        }

        /**
         * Clamps posFactor to [0, 1] and sets only the position; a posFactor of 0 places every
         * display exactly on its snapshot centre.
         */
        private static void updateCollapseDebrisRigid(
                List<CollapseDebrisSnapshot> snapshots,
                double posFactor) {

            if (snapshots == null) return;

            double clamped = Math.max(0.0, Math.min(1.0, posFactor));

            for (CollapseDebrisSnapshot snap : snapshots) {
                if (snap == null || snap.display == null) continue;
                if (!snap.display.method_5805()) continue;

                double x = snap.centerX + snap.offsetX * clamped;
                double z = snap.centerZ + snap.offsetZ * clamped;

                snap.display.method_5814(x, snap.baseY, z);
            }
        }

        /**
         * Prefers displays carrying the rift's UUID tag and falls back to a proximity search when
         * the UUID is null or no tagged display is found.
         */
        private static List<net.minecraft.class_8113.class_8115> findDebrisForRift(
                class_3218 world,
                UUID riftUuid,
                class_2338 centerPos,
                double radius) {

            if (world == null || centerPos == null) return Collections.emptyList();

            // Debris tagged with this rift's id takes precedence over proximity search
            if (riftUuid != null) {
                // The tag is the fixed prefix followed by the UUID string, so debris is matched to
                // exactly one rift.
                String tag = "strangerthings:rift_debris:" + riftUuid;
                net.minecraft.class_238 searchBox = net.minecraft.class_238.method_29968(
                        new net.minecraft.class_243(
                                centerPos.method_10263() + 0.5,
                                centerPos.method_10264(),
                                centerPos.method_10260() + 0.5
                        )
                ).method_1009(radius, 3.0, radius);

                // The box is built around the block centre with method_1009(radius, 3.0, radius);
                // each candidate must pass method_5805 and have the tag in method_5752.
                List<net.minecraft.class_8113.class_8115> tagged = world.method_8390(
                        net.minecraft.class_8113.class_8115.class,
                        searchBox,
                        e -> e.method_5805() && e.method_5752().contains(tag)
                );

                if (!tagged.isEmpty()) {
                    return tagged;
                }
            }

            // In the fallback case the result may include debris from other rifts within the
            // radius.
            return RiftDebrisManager.findDebrisNear(world, centerPos, radius);
        }

        /**
         * Does nothing when world or uuid is null, or when the UUID does not resolve to a
         * FallbackRiftPortalEntity.
         */
        private static void setSizeOnEntity(net.minecraft.class_3218 world, UUID uuid, double w, double h) {
            if (world == null || uuid == null) return;
            net.minecraft.class_1297 e = world.method_14190(uuid);
            if (e instanceof FallbackRiftPortalEntity rift) {
                rift.setRiftSize(w, h);
            }
        }

        /**
         * Same lookup and type check as setSizeOnEntity, applied to the teleportable flag.
         */
        private static void setTeleportableOnEntity(net.minecraft.class_3218 world, UUID uuid, boolean t) {
            if (world == null || uuid == null) return;
            net.minecraft.class_1297 e = world.method_14190(uuid);
            if (e instanceof FallbackRiftPortalEntity rift) {
                rift.setTeleportable(t);
            }
        }

        /**
         * Same lookup as setSizeOnEntity; clears the animation data set by
         * startClientSideOpenFallback.
         */
        private static void clearAnimationDataOnEntity(net.minecraft.class_3218 world, UUID uuid) {
            if (world == null || uuid == null) return;
            net.minecraft.class_1297 e = world.method_14190(uuid);
            if (e instanceof FallbackRiftPortalEntity rift) {
                rift.clearAnimationData();
            }
        }

        /**
         * When the UUID resolves to a FallbackRiftPortalEntity, method_31472 is called on every
         * live display within 8.0 of pos and then on the rift itself; otherwise nothing happens.
         */
        private static void discardEntity(net.minecraft.class_3218 world, UUID uuid, class_2338 pos) {
            if (world == null || uuid == null) return;
            net.minecraft.class_1297 e = world.method_14190(uuid);
            if (e instanceof FallbackRiftPortalEntity rift) {
                List<net.minecraft.class_8113.class_8115> debris =
                        RiftDebrisManager.findDebrisNear(world, pos, 8.0);
                for (net.minecraft.class_8113.class_8115 d : debris) {
                    if (d != null && d.method_5805()) d.method_31472();
                }
                rift.method_31472();
            }
        }
    }
}
