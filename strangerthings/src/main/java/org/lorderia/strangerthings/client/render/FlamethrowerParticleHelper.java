/*
 * Spawns client-side flame, smoke and ember particles for entities that are using the
 * flamethrower, keeping one muzzle state per entity UUID in a shared static map. Renderers report
 * muzzle points through updateMuzzlePos. Emission uses that captured point when it is close
 * enough; otherwise it uses a muzzle computed from the eye, arm side and aim. tick emits each
 * client tick for every entity using the flamethrower, except the local player in first-person
 * view, and then prunes states. First-person frames go through spawnFirstPersonParticles, which
 * scales particle counts by the time since the last emission. Each emission stores its muzzle
 * point, so the next one can scatter particles along the sweep between the two points.
 */
package org.lorderia.strangerthings.client.render;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;

import org.lorderia.strangerthings.init.ModItems;

@Environment(EnvType.CLIENT)
public class FlamethrowerParticleHelper {
    /**
     * Compared against a squared distance from the user's eye, so no square root is needed; a
     * capture farther than this falls back to the computed muzzle.
     */
    private static final double MAX_VALID_CAPTURE_DISTANCE_SQUARED = 16.0; // 4 blocks maximum
    /**
     * Only enforced on the first-person path, where requireFreshCapture is true.
     */
    private static final long MAX_CAPTURE_AGE_NANOS = 250_000_000L; // 0.25 seconds
    /**
     * One unit corresponds to 50 ms since the last emission, so a gap of 100 ms would give 2.0 and
     * is cut to 1.35, bounding the burst after a stall.
     */
    private static final double MAX_FRAME_EMISSION_UNITS = 1.35D;
    /**
     * Distance moved back along the aim on the first-person path, applied equally to the muzzle
     * and the previous emission point so the sweep keeps its shape.
     */
    private static final double FIRST_PERSON_NOZZLE_PULLBACK = 0.18D;
    
    /**
     * Entries are created lazily by computeIfAbsent on any update or emission, and removed only by
     * cleanup.
     */
    private static final Map<UUID, MuzzleState> muzzleStates = new ConcurrentHashMap<>();
    
    /**
     * Per-entity record shared by capture and emission. The capture fields are written by
     * updateMuzzlePos. The emission fields are written at the end of emitStreamParticles. A
     * lastEmissionNanos of 0 means this entity has never emitted.
     */
    @Environment(EnvType.CLIENT)
    private static final class MuzzleState {
        private class_243 previousCapturePos;
        private class_243 currentCapturePos;
        private class_243 lastEmissionPos;
        private long lastCaptureNanos;
        private long lastEmissionNanos;
        private boolean firstPersonRender;
    }
    
    /**
     * A null entity is ignored. Otherwise the render-space point becomes a world point and shifts
     * into the current/previous pair, stamped with the capture time and render mode that
     * resolveMuzzlePos later checks.
     */
    public static void updateMuzzlePos(class_1309 entity, class_243 renderPos, boolean firstPersonRender) {
        if (entity == null) {
            return;
        }

        MuzzleState state = muzzleStates.computeIfAbsent(entity.method_5667(), uuid -> new MuzzleState());
        class_243 worldPos = toWorldPos(renderPos, firstPersonRender);
        // On the very first capture, previous and current are the same point, so the first sweep
        // has zero length.
        state.previousCapturePos = state.currentCapturePos != null ? state.currentCapturePos : worldPos;
        state.currentCapturePos = worldPos;
        state.lastCaptureNanos = System.nanoTime();
        state.firstPersonRender = firstPersonRender;
    }
    
    /**
     * Third-person path: a full 1.0 emission unit per call and no freshness or first-person
     * requirement on the captured muzzle.
     */
    public static void spawnCustomParticles(class_1309 user, class_243 aimDir, double maxRange, class_243 targetPos) {
        emitStreamParticles(user, aimDir, maxRange, targetPos, 1.0D, false);
    }

    /**
     * Computes its own range and target the same way tick does, but scales emission by the real
     * time since the last emission, so particle density stays steady regardless of frame rate.
     */
    public static void spawnFirstPersonParticles(class_1309 user) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }

        MuzzleState state = muzzleStates.computeIfAbsent(user.method_5667(), uuid -> new MuzzleState());
        long now = System.nanoTime();
        // The first emission gets a fixed 0.60 units; later ones get elapsed ns / 50 ms, for
        // example a 16.7 ms frame gives about 0.33 units.
        double emissionUnits = state.lastEmissionNanos == 0L
                ? 0.60D
                : Math.min(MAX_FRAME_EMISSION_UNITS, (now - state.lastEmissionNanos) / 50_000_000.0D);

        // Zero when no time has passed since the last emission, which skips a second burst at the
        // same instant.
        if (emissionUnits <= 0.0D) {
            return;
        }

        int useTime = user.method_6048();
        // Range grows by 2 per use tick from 1.5 and caps at 15: useTime 3 gives 7.5, and useTime
        // 7 would give 15.5, so it is held at 15.
        double currentRange = Math.min(15.0, 1.5 + useTime * 2.0);
        class_243 aimDir = user.method_5828(1.0f).method_1029();
        class_243 eyePos = user.method_5836(1.0f);
        // Raycast from the eye to the end of the current range, with the user passed in as the
        // excluded entity.
        class_3965 blockHit = client.field_1687.method_17742(new class_3959(
                eyePos,
                eyePos.method_1019(aimDir.method_1021(currentRange)),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                user
        ));

        // When the hit type matches field_1332 the stream ends at the hit point; otherwise it ends
        // at full range along the aim.
        class_243 targetPos = blockHit.method_17783() == class_239.class_240.field_1332
                ? blockHit.method_17784()
                : eyePos.method_1019(aimDir.method_1021(currentRange));

        emitStreamParticles(user, aimDir, currentRange, targetPos, emissionUnits, true);
    }

    /**
     * Builds a frame around the muzzle-to-target direction, then emits a core, a shell, a muzzle
     * bloom, first-person anchor particles and occasional smoke and ember, all scaled by
     * emissionUnits. Core, shell and smoke origins are scattered along the sweep from the previous
     * emission point to the current muzzle.
     */
    private static void emitStreamParticles(class_1309 user, class_243 aimDir, double maxRange, class_243 targetPos,
                                            double emissionUnits, boolean requireFreshCapture) {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) {
            return;
        }

        MuzzleState state = muzzleStates.computeIfAbsent(user.method_5667(), uuid -> new MuzzleState());
        // Computed on every call, even when the captured position wins, so resolveMuzzlePos always
        // has a fallback.
        class_243 fallbackMuzzle = getFallbackMuzzlePos(user, aimDir);
        class_243 muzzlePos = resolveMuzzlePos(user, state, fallbackMuzzle, requireFreshCapture);
        // Taken before the pullback is applied; both points are then shifted by the same vector.
        class_243 previousEmissionPos = resolvePreviousEmissionPos(state, muzzlePos);

        if (requireFreshCapture) {
            class_243 nozzlePullback = aimDir.method_1021(FIRST_PERSON_NOZZLE_PULLBACK);
            muzzlePos = muzzlePos.method_1020(nozzlePullback);
            previousEmissionPos = previousEmissionPos.method_1020(nozzlePullback);
        }
        class_243 streamVector = targetPos.method_1020(muzzlePos);
        // Length is capped at maxRange even if the target lies farther away.
        double streamLength = Math.min(maxRange, streamVector.method_1033());
        // If the target sits on the muzzle, normalizing would fail, so the aim direction is used
        // instead.
        class_243 streamDir = streamLength > 0.0001 ? streamVector.method_1029() : aimDir;

        class_5819 random = user.method_59922();
        // For a nearly vertical stream (|y| > 0.97), a vertical hint would be almost parallel and
        // give a degenerate cross product, so the x axis is used.
        class_243 basisHint = Math.abs(streamDir.field_1351) > 0.97
                ? new class_243(1.0, 0.0, 0.0)
                : new class_243(0.0, 1.0, 0.0);
        // right = dir × hint and up = right × dir, giving two directions perpendicular to the
        // stream for the sideways jitter.
        class_243 streamRight = streamDir.method_1036(basisHint).method_1029();
        class_243 streamUp = streamRight.method_1036(streamDir).method_1029();

        // About 12 particles per unit with a floor of 4: 1.0 unit gives 12, and a 0.33-unit frame
        // still gets 4.
        int coreCount = Math.max(4, class_3532.method_15384(12.0D * emissionUnits));
        for (int i = 0; i < coreCount; i++) {
            // Bias 1.7 pulls origins toward the current muzzle: a draw of 0.5 gives t ≈ 1 − 0.31 ≈
            // 0.69.
            class_243 origin = sampleSweepOrigin(previousEmissionPos, muzzlePos, random, 1.7D);

            double forwardSpeed = 1.2 + random.method_43058() * 0.8;
            // Short streams slow the particles so they do not fly past the target: a 2-block
            // stream caps speed at 0.7.
            if (streamLength < 4.0) {
                forwardSpeed = Math.min(forwardSpeed, streamLength * 0.35);
            }

            double spread = 0.05 + random.method_43058() * 0.04;
            class_243 coreOffset = streamRight.method_1021(random.method_43059() * spread)
                    .method_1019(streamUp.method_1021(random.method_43059() * spread));
            class_243 velocity = streamDir.method_1021(forwardSpeed)
                    .method_1019(coreOffset.method_1021(0.26));

            client.field_1687.method_8406(class_2398.field_11240, origin.field_1352 + coreOffset.field_1352 * 0.18, origin.field_1351 + coreOffset.field_1351 * 0.18,
                    origin.field_1350 + coreOffset.field_1350 * 0.18, velocity.field_1352, velocity.field_1351, velocity.field_1350);
        }

        int shellCount = Math.max(6, class_3532.method_15384(18.0D * emissionUnits));
        for (int i = 0; i < shellCount; i++) {
            class_243 origin = sampleSweepOrigin(previousEmissionPos, muzzlePos, random, 1.25D);
            // t runs from 0 at the first shell particle to 1 at the last, widening spread from
            // 0.12 to 0.22 across the loop.
            double t = i / (double) Math.max(1, shellCount - 1);
            double forwardSpeed = 0.6 + random.method_43058() * 0.7;
            if (streamLength < 4.0) {
                forwardSpeed = Math.min(forwardSpeed, streamLength * 0.25);
            }

            double spread = 0.12 + t * 0.10;
            class_243 shellOffset = streamRight.method_1021(random.method_43059() * spread)
                    .method_1019(streamUp.method_1021(random.method_43059() * spread));
            class_243 velocity = streamDir.method_1021(forwardSpeed)
                    .method_1019(shellOffset.method_1021(0.60))
                    .method_1019(new class_243(0.0, 0.02 + random.method_43058() * 0.03, 0.0));

            // About 35% of shell particles use field_27783; the rest use the same field_11240 type
            // as the core.
            if (random.method_43057() < 0.35f) {
                client.field_1687.method_8406(class_2398.field_27783, origin.field_1352 + shellOffset.field_1352 * 0.3, origin.field_1351 + shellOffset.field_1351 * 0.3,
                        origin.field_1350 + shellOffset.field_1350 * 0.3, velocity.field_1352, velocity.field_1351, velocity.field_1350);
            } else {
                client.field_1687.method_8406(class_2398.field_11240, origin.field_1352 + shellOffset.field_1352 * 0.3, origin.field_1351 + shellOffset.field_1351 * 0.3,
                        origin.field_1350 + shellOffset.field_1350 * 0.3, velocity.field_1352, velocity.field_1351, velocity.field_1350);
            }
        }

        // Bloom particles start at the current muzzle only, not along the sweep, with at least 2
        // per call.
        int bloomCount = Math.max(2, class_3532.method_15384(7.0D * emissionUnits));
        for (int i = 0; i < bloomCount; i++) {
            class_243 bloomOffset = streamRight.method_1021(random.method_43059() * 0.16)
                    .method_1019(streamUp.method_1021(random.method_43059() * 0.16));
            class_243 bloomVelocity = streamDir.method_1021(0.45 + random.method_43058() * 0.25)
                    .method_1019(bloomOffset.method_1021(0.25))
                    .method_1019(new class_243(0.0, 0.015 + random.method_43058() * 0.02, 0.0));

            client.field_1687.method_8406(class_2398.field_11240, muzzlePos.field_1352 + bloomOffset.field_1352 * 0.35, muzzlePos.field_1351 + bloomOffset.field_1351 * 0.35,
                    muzzlePos.field_1350 + bloomOffset.field_1350 * 0.35, bloomVelocity.field_1352, bloomVelocity.field_1351, bloomVelocity.field_1350);
        }

        // First-person only: a tight cluster with 0.045 spread and low speed right at the
        // pulled-back muzzle.
        if (requireFreshCapture) {
            int anchorCount = Math.max(2, class_3532.method_15384(5.0D * emissionUnits));
            for (int i = 0; i < anchorCount; i++) {
                class_243 anchorOffset = streamRight.method_1021(random.method_43059() * 0.045)
                        .method_1019(streamUp.method_1021(random.method_43059() * 0.045));
                class_243 anchorVelocity = streamDir.method_1021(0.18 + random.method_43058() * 0.12)
                        .method_1019(anchorOffset.method_1021(0.12));
                client.field_1687.method_8406(class_2398.field_11240, muzzlePos.field_1352 + anchorOffset.field_1352,
                        muzzlePos.field_1351 + anchorOffset.field_1351, muzzlePos.field_1350 + anchorOffset.field_1350,
                        anchorVelocity.field_1352, anchorVelocity.field_1351, anchorVelocity.field_1350);
            }
        }

        // Smoke chance scales with units: 45% at 1.0 and about 61% at the 1.35 cap.
        if (random.method_43058() < 0.45 * emissionUnits) {
            class_243 smokeOrigin = sampleSweepOrigin(previousEmissionPos, muzzlePos, random, 1.0D);
            class_243 smokeOffset = streamRight.method_1021(random.method_43059() * 0.14)
                    .method_1019(streamUp.method_1021(random.method_43059() * 0.14));
            class_243 smokeVelocity = streamDir.method_1021(0.30 + random.method_43058() * 0.40)
                    .method_1019(smokeOffset.method_1021(0.35))
                    .method_1019(new class_243(0.0, 0.04, 0.0));

            client.field_1687.method_8406(class_2398.field_11251, smokeOrigin.field_1352 + smokeOffset.field_1352 * 0.2, smokeOrigin.field_1351 + smokeOffset.field_1351 * 0.2,
                    smokeOrigin.field_1350 + smokeOffset.field_1350 * 0.2, smokeVelocity.field_1352, smokeVelocity.field_1351, smokeVelocity.field_1350);
        }

        // At most one ember per call, at 20% per unit, launched from the muzzle itself.
        if (random.method_43058() < 0.2 * emissionUnits) {
            class_243 emberVel = streamDir.method_1021(0.40 + random.method_43058() * 0.30)
                    .method_1019(streamRight.method_1021(random.method_43059() * 0.15))
                    .method_1019(streamUp.method_1021(random.method_43059() * 0.15));
            client.field_1687.method_8406(class_2398.field_11239, muzzlePos.field_1352, muzzlePos.field_1351, muzzlePos.field_1350,
                    emberVel.field_1352, emberVel.field_1351, emberVel.field_1350);
        }

        // Recorded after emission so the next call sweeps from this point.
        state.lastEmissionPos = muzzlePos;
        state.lastEmissionNanos = System.nanoTime();
    }
    
    /**
     * Clean up muzzle data for entities that are no longer loaded
     */
    public static void cleanup() {
        // A UUID is dropped only when both method_18470 finds nothing and no living entity with
        // that UUID lies within 64 blocks of the player's block position.
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null && client.field_1724 != null) {
            // Remove states for UUIDs that don't exist in the current world
            muzzleStates.keySet().removeIf(uuid -> 
                client.field_1687.method_18470(uuid) == null &&
                client.field_1687.method_8390(class_1309.class,
                    new class_238(client.field_1724.method_24515()).method_1014(64.0),
                    e -> e.method_5667().equals(uuid)).isEmpty()
            );
        } else {
            // With no world or no player, every state is discarded.
            muzzleStates.clear();
        }
    }

    /**
     * Converts a camera-relative render position into a world position.
     */
    private static class_243 toWorldPos(class_243 renderPos, boolean firstPersonRender) {
        // The camera position is added to the render-relative point; if the renderer or camera is
        // unavailable, the point is returned unchanged.
        class_310 client = class_310.method_1551();
        if (client.field_1773 == null || client.field_1773.method_19418() == null) {
            return renderPos;
        }

        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        return cameraPos.method_1019(renderPos);
    }

    /**
     * The grip sits 0.18 forward on the horizontal, 0.36 sideways by arm sign, and 0.48 down from
     * the eye (0.56 when method_5715 is true). The muzzle is then 0.95 further along the full aim
     * plus 0.08 more sideways.
     */
    private static class_243 getFallbackMuzzlePos(class_1309 user, class_243 aimDir) {
        double armSign = getActiveArmSign(user);
        class_243 eyePos = user.method_5836(1.0f);
        class_243 worldUp = new class_243(0.0, 1.0, 0.0);
        class_243 horizontalForward = getHorizontalForward(user, aimDir);
        class_243 horizontalRight = horizontalForward.method_1036(worldUp).method_1029();
        double crouchOffset = user.method_5715() ? -0.08 : 0.0;
        class_243 gripPos = eyePos
                .method_1019(horizontalForward.method_1021(0.18))
                .method_1019(horizontalRight.method_1021(0.36 * armSign))
                .method_1019(worldUp.method_1021(-0.48 + crouchOffset));

        return gripPos
                .method_1019(aimDir.method_1021(0.95))
                .method_1019(horizontalRight.method_1021(0.08 * armSign));
    }

    /**
     * Returns 1 when the main arm equals field_6183 and −1 otherwise, flipped when the active hand
     * is field_5810; non-players always get 1.
     */
    private static double getActiveArmSign(class_1309 user) {
        if (user instanceof class_1657 player) {
            double armSign = player.method_6068() == class_1306.field_6183 ? 1.0 : -1.0;
            if (user.method_6058() == class_1268.field_5810) {
                armSign *= -1.0;
            }
            return armSign;
        }
        return 1.0;
    }

    /**
     * Flattens the aim onto the horizontal plane. When aiming almost straight up or down (squared
     * horizontal length ≤ 0.0001), the flattened vector is too short to normalize, so a horizontal
     * vector is built from the yaw instead.
     */
    private static class_243 getHorizontalForward(class_1309 user, class_243 aimDir) {
        class_243 horizontalForward = new class_243(aimDir.field_1352, 0.0, aimDir.field_1350);
        if (horizontalForward.method_1027() > 0.0001) {
            return horizontalForward.method_1029();
        }

        float yawRadians = user.method_36454() * (float) (Math.PI / 180.0);
        return new class_243(-class_3532.method_15374(yawRadians), 0.0, class_3532.method_15362(yawRadians)).method_1029();
    }

    /**
     * Uses the fallback when there is no capture yet or the capture lies more than 4 blocks from
     * the eye. When requireFreshCapture is set, it also uses the fallback if the capture is older
     * than 0.25 s or was not recorded from a first-person render.
     */
    private static class_243 resolveMuzzlePos(class_1309 user, MuzzleState state, class_243 fallbackMuzzle,
                                          boolean requireFreshCapture) {
        if (state.currentCapturePos == null) {
            return fallbackMuzzle;
        }

        boolean staleCapture = System.nanoTime() - state.lastCaptureNanos > MAX_CAPTURE_AGE_NANOS;
        boolean farCapture = state.currentCapturePos.method_1025(user.method_5836(1.0f)) > MAX_VALID_CAPTURE_DISTANCE_SQUARED;

        if (farCapture || (requireFreshCapture && staleCapture) || (requireFreshCapture && !state.firstPersonRender)) {
            return fallbackMuzzle;
        }

        return state.currentCapturePos;
    }

    /**
     * Never emitted: starts from the previous capture, or from the muzzle itself if there is none.
     * Otherwise the sweep is clamped to 2.4 blocks, so a muzzle that moved 5 blocks sweeps from a
     * point 2.4 back along the same line.
     */
    private static class_243 resolvePreviousEmissionPos(MuzzleState state, class_243 fallbackPos) {
        if (state.lastEmissionPos == null) {
            return state.previousCapturePos != null ? state.previousCapturePos : fallbackPos;
        }

        double maxSweepDistance = 2.4D;
        class_243 delta = fallbackPos.method_1020(state.lastEmissionPos);
        if (delta.method_1027() > maxSweepDistance * maxSweepDistance) {
            return fallbackPos.method_1020(delta.method_1029().method_1021(maxSweepDistance));
        }

        return state.lastEmissionPos;
    }

    /**
     * Nearly coinciding endpoints (squared gap < 1e-5) return end directly. Otherwise t = 1 −
     * r^bias picks the point at fraction t from start to end: bias 1.0 spreads origins uniformly,
     * and larger values crowd them toward end.
     */
    private static class_243 sampleSweepOrigin(class_243 start, class_243 end, class_5819 random, double muzzleBias) {
        if (start.method_1025(end) < 1.0e-5D) {
            return end;
        }

        double t = 1.0D - Math.pow(random.method_43058(), muzzleBias);
        return start.method_35590(end, t);
    }
    
    /**
     * Runs every client tick while a world is loaded.
     */
    public static void tick() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        for (class_1297 e : client.field_1687.method_18112()) {
            // Only living entities for which method_6115 holds and whose method_6030 stack matches
            // ModItems.FLAMETHROWER emit.
            if (e instanceof class_1309 le && le.method_6115() && le.method_6030().method_31574(ModItems.FLAMETHROWER)) {
                // Skip the local player while in first-person view.
                if (le == client.field_1724 && client.field_1690.method_31044().method_31034()) {
                    continue;
                }
                
                // Same range and raycast rule as spawnFirstPersonParticles, but without time
                // scaling.
                int useTime = le.method_6048();
                double currentRange = Math.min(15.0, 1.5 + useTime * 2.0);
                class_243 aimDir = le.method_5828(1.0f).method_1029();
                class_243 eyePos = le.method_5836(1.0f);
                class_3965 blockHit = client.field_1687.method_17742(new class_3959(eyePos, eyePos.method_1019(aimDir.method_1021(currentRange)), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, le));
                class_243 targetPos = blockHit.method_17783() == class_239.class_240.field_1332 ? blockHit.method_17784() : eyePos.method_1019(aimDir.method_1021(currentRange));
                spawnCustomParticles(le, aimDir, currentRange, targetPos);
            }
        }
        // Runs after emission on every tick, so states for entities no longer found are dropped
        // within a tick.
        cleanup();
    }
}
