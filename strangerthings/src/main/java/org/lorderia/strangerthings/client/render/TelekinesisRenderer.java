/*
 * Keeps static client-side state for one telekinesis target plus a set of casting entity ids, and
 * spawns particles from that state. startEffect and updateEffect set the target and reset the
 * staleness counter. tick, run once per client tick, drops the target after more than
 * TIMEOUT_TICKS calls without an update or when method_5805 returns false. Otherwise it draws
 * orbiting and random particles, and every tenth animation tick drips particles near the local
 * player if isCasting reports that player. endEffect spawns a 20-particle burst and clears
 * everything, while setCasting and isCasting keep casting ids with a method_8510 timestamp that
 * expires.
 */
package org.lorderia.strangerthings.client.render;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Renders telekinesis effects on held entities
 * Handles particle effects and animations for telekinesis
 */
@Environment(EnvType.CLIENT)
public class TelekinesisRenderer {

    /**
     * A null target means no effect; every reset path sets it back to null together with the three
     * counters.
     */
    private static class_1297 currentTarget = null;
    private static int currentHoldDuration = 0;
    private static int animationTick = 0;
    /**
     * Counts tick calls since the last start or update, so a target refreshed at least every 20
     * ticks stays active.
     */
    private static int ticksSinceLastUpdate = 0;
    private static final int TIMEOUT_TICKS = 20;

    /**
     * Start telekinesis effect on a target
     */
    public static void startEffect(class_1297 target) {
        currentTarget = target;
        currentHoldDuration = 0;
        animationTick = 0;
        ticksSinceLastUpdate = 0;
    }

    /**
     * Update telekinesis effect with current duration
     */
    public static void updateEffect(class_1297 target, int holdDuration) {
        // Unlike startEffect, animationTick is left running so the orbit keeps its phase across
        // updates.
        currentTarget = target;
        currentHoldDuration = holdDuration;
        ticksSinceLastUpdate = 0;
    }

    /**
     * End telekinesis effect (throw burst)
     */
    public static void endEffect() {
        // Particles need a target and non-null field_1687 and field_1713, but the state below is
        // cleared in every case.
        if (currentTarget != null) {
            // Spawn throw burst particles
            class_310 client = class_310.method_1551();
            if (client.field_1687 != null && client.field_1713 != null) {
                class_243 pos = currentTarget.method_19538().method_1031(0, currentTarget.method_17682() / 2, 0);

                // Burst of particles when throwing
                for (int i = 0; i < 20; i++) {
                    // Each particle starts on a ring of radius 0.5 to 1.5 at a random angle and
                    // moves outward along that angle at speed 0.2 to 0.5; vy lies between -0.3 and
                    // 0.7 times speed, so bursts lean upward.
                    double angle = Math.random() * Math.PI * 2;
                    double radius = 0.5 + Math.random() * 1.0;
                    double speed = 0.2 + Math.random() * 0.3;

                    double vx = Math.cos(angle) * speed;
                    double vz = Math.sin(angle) * speed;
                    double vy = (Math.random() - 0.3) * speed;

                    client.field_1713.method_3056(
                            class_2398.field_11249,
                            pos.field_1352 + Math.cos(angle) * radius,
                            pos.field_1351 + (Math.random() - 0.5) * currentTarget.method_17682(),
                            pos.field_1350 + Math.sin(angle) * radius,
                            vx, vy, vz
                    );
                }
            }
        }

        currentTarget = null;
        currentHoldDuration = 0;
        animationTick = 0;
        ticksSinceLastUpdate = 0;
    }

    /**
     * castingTimestamps holds the method_8510 value from the last setCasting(true) for the same
     * id; both collections are cleared together.
     */
    private static final Set<Integer> castingPlayers = new HashSet<>();
    private static final Map<Integer, Long> castingTimestamps = new HashMap<>();
    private static final long CASTING_TIMEOUT_TICKS = 20; // 1 second timeout

    /**
     * Set casting state for a player
     */
    public static void setCasting(int sourceId, boolean isCasting) {
        if (isCasting) {
            castingPlayers.add(sourceId);
            class_310 client = class_310.method_1551();
            // Without field_1687 the id is added with no timestamp, so isCasting cannot expire it
            // by time until a later call records one.
            if (client.field_1687 != null) {
                castingTimestamps.put(sourceId, client.field_1687.method_8510());
            }
        } else {
            castingPlayers.remove(sourceId);
            castingTimestamps.remove(sourceId);
        }
    }

    /**
     * Check if a player is currently casting telekinesis
     */
    public static boolean isCasting(int entityId) {
        if (!castingPlayers.contains(entityId)) {
            return false;
        }

        class_310 client = class_310.method_1551();
        // With no field_1687 there is no time to compare, so set membership alone decides, and it
        // is already true here.
        if (client.field_1687 == null) {
            return castingPlayers.contains(entityId);
        }

        Long timestamp = castingTimestamps.get(entityId);
        long currentTime = client.field_1687.method_8510();

        // Math.abs also expires entries when the clock moves backwards. For example, stored 100
        // and now 121 gives 21 > 20, so the entry is removed, while now 120 still counts as
        // casting. A null timestamp never expires.
        if (timestamp != null && Math.abs(currentTime - timestamp) > CASTING_TIMEOUT_TICKS) {
            // isCasting mutates state: a stale entry is removed from both collections.
            castingPlayers.remove(entityId);
            castingTimestamps.remove(entityId);
            return false;
        }

        return true;
    }

    /**
     * Client tick handler for telekinesis effects
     */
    public static void tick() {
        if (currentTarget == null) {
            return;
        }

        // Incremented before the check, so the effect ends on the 21st call without an update.
        ticksSinceLastUpdate++;
        if (ticksSinceLastUpdate > TIMEOUT_TICKS || !currentTarget.method_5805()) {
            currentTarget = null;
            currentHoldDuration = 0;
            animationTick = 0;
            ticksSinceLastUpdate = 0;
            return;
        }

        class_310 client = class_310.method_1551();
        // Returning here skips drawing without advancing animationTick, though the timeout above
        // keeps counting.
        if (client.field_1687 == null || client.field_1724 == null || client.field_1713 == null) {
            return;
        }

        animationTick++;

        class_243 pos = currentTarget.method_19538().method_1031(0, currentTarget.method_17682() / 2, 0);

        // Particles orbiting the target
        int particleCount = Math.min(1 + currentHoldDuration / 20, 5);
        // particleCount is 1 plus one per 20 of hold duration, capped at 5: 0 gives 1, 45 gives 3,
        // 100 or more gives 5.
        for (int i = 0; i < particleCount; i++) {
            // Particles are spaced 2π/particleCount apart and the ring turns 0.2 radians per tick;
            // radius swings between 0.6 and 1.0 and heightOffset between -0.5 and 0.5, phased per
            // index.
            double angle = (animationTick * 0.2 + i * Math.PI * 2 / particleCount) % (Math.PI * 2);
            double radius = 0.8 + Math.sin(animationTick * 0.1) * 0.2;
            double heightOffset = Math.sin(animationTick * 0.15 + i) * 0.5;

            double x = pos.field_1352 + Math.cos(angle) * radius;
            double y = pos.field_1351 + heightOffset;
            double z = pos.field_1350 + Math.sin(angle) * radius;

            client.field_1713.method_3056(
                    class_2398.field_22246,
                    x, y, z,
                    0, 0.02, 0
            );
        }

        // Add some intense energy at random points
        if (animationTick % 3 == 0) {
            // Every third animation tick adds one particle at radius 0.3 to 0.8 and within half of
            // method_17682 above or below centre.
            double angle = Math.random() * Math.PI * 2;
            double radius = 0.3 + Math.random() * 0.5;
            client.field_1713.method_3056(
                    class_2398.field_11215,
                    pos.field_1352 + Math.cos(angle) * radius,
                    pos.field_1351 + (Math.random() - 0.5) * currentTarget.method_17682(),
                    pos.field_1350 + Math.sin(angle) * radius,
                    0, 0.1, 0
            );
        }

        // Spawn blood drip from nose while casting
        if (client.field_1724 != null && animationTick % 10 == 0) {
            // Uses the local player's own id, so the drip shows only while this client's entity is
            // in castingPlayers.
            int playerId = client.field_1724.method_5628();
            if (isCasting(playerId)) {
                // Spawn blood particles at player's nose
                class_243 eyePos = client.field_1724.method_33571();
                class_243 lookVec = client.field_1724.method_5828(1.0f);
                // Moves 0.4 along the method_5828 vector from method_33571, then 0.2 down.
                class_243 nosePos = eyePos.method_1019(lookVec.method_1021(0.4)).method_1031(0, -0.2, 0);

                // One plus one per 30 of hold duration, capped at 4: 0 gives 1, 60 gives 3, 90 or
                // more gives 4; each is jittered at most 0.025 sideways.
                int bloodParticles = Math.min(1 + currentHoldDuration / 30, 4);
                for (int i = 0; i < bloodParticles; i++) {
                    client.field_1713.method_3056(
                            class_2398.field_11209,
                            nosePos.field_1352 + (Math.random() - 0.5) * 0.05,
                            nosePos.field_1351,
                            nosePos.field_1350 + (Math.random() - 0.5) * 0.05,
                            0, -0.1, 0
                    );
                }
            }
        }
    }

    /**
     * Check if telekinesis effect is active
     */
    public static boolean isActive() {
        // Only a non-null target counts; tick may clear it after the timeout or when method_5805
        // returns false.
        return currentTarget != null;
    }
}
