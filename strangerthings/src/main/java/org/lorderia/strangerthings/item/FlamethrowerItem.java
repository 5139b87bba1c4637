/*
 * Implements a held flamethrower that fires for as long as its use is held, and does all of its
 * work on the server. Each tick of use, a ray cast from the eyes finds the target point, and a
 * nozzle point is computed beside the holding arm. The stream runs from the nozzle to the target,
 * and living entities whose box touches a column around it are burned. A block hit also gets
 * particles and a fire attempt. Flame reach grows with use time, a sound plays every fifth tick
 * and durability drops every twentieth.
 */
package org.lorderia.strangerthings.item;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5819;

public class FlamethrowerItem extends class_1792 {
    /**
     * Maximum reach in blocks, and the cap on both the ray length and the stream length.
     */
    private static final int RANGE = 15;
    private static final float FIRE_DAMAGE = 4.0f;
    /**
     * Burn time in ticks, passed on as seconds once divided by 20, giving 5.0.
     */
    private static final int FIRE_TICKS = 100;
    /**
     * Base radius of the flame column at the nozzle, before it widens with distance.
     */
    private static final double STREAM_RADIUS = 0.8;

    public FlamethrowerItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        // Large use duration; the tick method subtracts the remaining ticks from this to get how
        // long use has been held.
        return 72000;
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8953;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        // Starting continuous use is what makes the per-tick method below run while the button
        // stays held.
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7852(class_1937 world, class_1309 user, class_1799 stack, int remainingUseTicks) {
        // Both checks must pass, so client worlds return here and damage, blocks and durability
        // change only on the server.
        if (!(world instanceof class_3218 serverWorld) || world.method_8608()) {
            return;
        }

        // The flame reaches further the longer the trigger is held
        int useTime = method_7881(stack, user) - remainingUseTicks;
        // Reach starts at 1.5 and gains 2 per tick held, e.g. 3 ticks gives 7.5, and from 7 ticks
        // on (15.5) it is capped at 15.
        double currentRange = Math.min(RANGE, 1.5 + useTime * 2.0);
        class_243 aimDirection = user.method_5828(1.0F).method_1029();
        class_243 eyePos = user.method_5836(1.0F);
        class_243 worldMuzzlePos = getWorldMuzzlePos(user, eyePos, aimDirection);
        // The ray starts at the eyes, not the nozzle, so the flame lands where the crosshair
        // points even though it is drawn from the arm.
        class_3965 blockHit = world.method_17742(new class_3959(
                eyePos,
                eyePos.method_1019(aimDirection.method_1021(currentRange)),
                class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348,
                user
        ));
        // On a block hit the stream ends at the hit point; otherwise it ends at full current reach
        // along the aim.
        class_243 targetPos = blockHit.method_17783() == class_239.class_240.field_1332
                ? blockHit.method_17784()
                : eyePos.method_1019(aimDirection.method_1021(currentRange));
        class_243 streamVector = targetPos.method_1020(worldMuzzlePos);
        // The nozzle sits ahead of the eyes, so muzzle-to-target can differ from the reach; it is
        // capped so the column never exceeds it.
        double streamLength = Math.min(currentRange, streamVector.method_1033());
        // Normalizing a near-zero vector is avoided by falling back to the aim direction when the
        // target is almost at the nozzle.
        class_243 streamDirection = streamLength > 0.0001 ? streamVector.method_1029() : aimDirection;

        // Plays the sound every fifth tick of the user's age rather than every tick.
        if (user.field_6012 % 5 == 0) {
            world.method_43128(
                    null,
                    user.method_23317(),
                    user.method_23318(),
                    user.method_23321(),
                    class_3417.field_15013,
                    class_3419.field_15248,
                    0.9f,
                    0.8f + world.field_9229.method_43057() * 0.1f
            );
        }
        // Runs every tick of use, so targets in the column take FIRE_DAMAGE and have their burn
        // refreshed on each tick.
        damageEntities(world, user, worldMuzzlePos, streamDirection, streamLength);

        if (blockHit.method_17783() == class_239.class_240.field_1332) {
            spawnImpactParticles(serverWorld, blockHit, streamDirection, world.method_8409());
            tryIgniteImpact(serverWorld, blockHit);
        }

        // Wear the item down once per second of continuous use
        if (user instanceof class_3222 player && !player.method_7337() && user.field_6012 % 20 == 0) {
            // The break callback picks the equipment slot from the hand in use, field_6173 for
            // field_5808 and field_6171 otherwise. Skipped when method_7337 is true.
            stack.method_7956(1, serverWorld, player, item -> player.method_20235(item,
                    user.method_6058() == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171
            ));
        }
    }

    // Approximates where the nozzle sits in the world, relative to the holding arm
    private class_243 getWorldMuzzlePos(class_1309 user, class_243 eyePos, class_243 aimDirection) {
        // Offsets start at eye height: 0.18 forward, 0.36 toward the active arm and 0.48 down,
        // plus 0.08 more down when sneaking. From there the nozzle extends 0.95 along the aim and
        // 0.08 further sideways. Looking level with the right arm, this puts it about 1.13 ahead,
        // 0.44 right and 0.48 below the eyes.
        double armSign = getActiveArmSign(user);
        class_243 worldUp = new class_243(0.0, 1.0, 0.0);
        class_243 horizontalForward = getHorizontalForward(user, aimDirection);
        // Forward crossed with world up gives a horizontal vector perpendicular to the facing,
        // used as the sideways axis.
        class_243 horizontalRight = horizontalForward.method_1036(worldUp).method_1029();
        double crouchOffset = user.method_5715() ? -0.08 : 0.0;

        class_243 gripPos = eyePos
                .method_1019(horizontalForward.method_1021(0.18))
                .method_1019(horizontalRight.method_1021(0.36 * armSign))
                .method_1019(worldUp.method_1021(-0.48 + crouchOffset));

        return gripPos
                .method_1019(aimDirection.method_1021(0.95))
                .method_1019(horizontalRight.method_1021(0.08 * armSign));
    }

    /**
     * Returns +1 or -1 so the sideways offsets mirror to the arm holding the item.
     */
    private double getActiveArmSign(class_1309 user) {
        if (user instanceof class_1657 player) {
            // The sign comes from whether the main arm is field_6183, then flips when the item is
            // in the field_5810 hand. Non-players always get +1.
            double armSign = player.method_6068() == class_1306.field_6183 ? 1.0 : -1.0;
            if (user.method_6058() == class_1268.field_5810) {
                armSign *= -1.0;
            }
            return armSign;
        }

        return 1.0;
    }

    private class_243 getHorizontalForward(class_1309 user, class_243 aimDirection) {
        // Dropping the vertical part gives the facing on the ground plane, and the squared-length
        // check avoids normalizing a near-zero vector.
        class_243 horizontalForward = new class_243(aimDirection.field_1352, 0.0, aimDirection.field_1350);
        if (horizontalForward.method_1027() > 0.0001) {
            return horizontalForward.method_1029();
        }

        // Looking straight up or down: fall back to the body yaw
        float yawRadians = user.method_36454() * ((float) Math.PI / 180.0f);
        // Builds the unit facing from yaw as (-sin, 0, cos).
        return new class_243(-class_3532.method_15374(yawRadians), 0.0, class_3532.method_15362(yawRadians)).method_1029();
    }

    private void damageEntities(class_1937 world, class_1309 user, class_243 startPos, class_243 streamDirection, double streamLength) {
        // The coarse box spans the stream and grows by 1.4 on each side, which covers the widest
        // column radius of 0.8 + 15 × 0.035 = 1.325. Candidates exclude the user and must be
        // living and alive.
        class_238 hitBox = new class_238(startPos, startPos.method_1019(streamDirection.method_1021(streamLength)))
                .method_1014(1.4);
        List<class_1297> entities = world.method_8333(user, hitBox, entity -> entity instanceof class_1309 living && living.method_5805());

        for (class_1297 entity : entities) {
            // The coarse box over-collects, so each candidate is then tested against the actual
            // tapered column.
            if (!isInsideFlameColumn(entity.method_5829(), startPos, streamDirection, streamLength)) {
                continue;
            }

            entity.method_5643(world.method_48963().method_48813(), FIRE_DAMAGE);
            entity.method_5639(FIRE_TICKS / 20.0f);
        }
    }

    // The flame column widens slightly with distance from the nozzle
    private boolean isInsideFlameColumn(class_238 box, class_243 startPos, class_243 streamDirection, double streamLength) {
        class_243 center = box.method_1005();
        // Projects the entity centre onto the stream axis, clamped to the stream length, to find
        // the nearest point on the axis. Before the nozzle this is the nozzle itself, and past the
        // end it is the endpoint.
        double projection = class_3532.method_15350(center.method_1020(startPos).method_1026(streamDirection), 0.0, streamLength);
        class_243 closestPoint = startPos.method_1019(streamDirection.method_1021(projection));
        // Radius grows 0.035 per block, e.g. 10 blocks out it is 0.8 + 0.35 = 1.15.
        double radius = STREAM_RADIUS + projection * 0.035;
        // Measuring to the nearest box surface instead of the centre lets large entities be hit
        // when only their edge enters the flame.
        return squaredDistanceToBox(box, closestPoint) <= radius * radius;
    }

    private double squaredDistanceToBox(class_238 box, class_243 point) {
        // On each axis the gap is zero when the point lies within the box's range; otherwise it is
        // the distance to the nearer face.
        double dx = Math.max(Math.max(box.field_1323 - point.field_1352, 0.0), point.field_1352 - box.field_1320);
        double dy = Math.max(Math.max(box.field_1322 - point.field_1351, 0.0), point.field_1351 - box.field_1325);
        double dz = Math.max(Math.max(box.field_1321 - point.field_1350, 0.0), point.field_1350 - box.field_1324);
        return dx * dx + dy * dy + dz * dz;
    }

    private void spawnImpactParticles(class_3218 world, class_3965 hit, class_243 streamDirection, class_5819 random) {
        class_243 normal = class_243.method_24954(hit.method_17780().method_10163());
        // The spawn point is lifted 0.06 along the face normal so particles start just outside the
        // block.
        class_243 impactPos = hit.method_17784().method_1019(normal.method_1021(0.06));

        // Two axes spanning the hit surface
        class_243 tangentHint = Math.abs(normal.field_1351) > 0.9 ? new class_243(1.0, 0.0, 0.0) : new class_243(0.0, 1.0, 0.0);
        class_243 tangentA = normal.method_1036(tangentHint).method_1029();
        class_243 tangentB = tangentA.method_1036(normal).method_1029();

        // Draws 10 to 15 splash particles, because the bound of 6 yields 0 to 5.
        int splashCount = 10 + random.method_43048(6);

        for (int i = 0; i < splashCount; i++) {
            class_243 tangent = tangentA.method_1021(random.method_43059() * 0.25)
                    .method_1019(tangentB.method_1021(random.method_43059() * 0.25));
            // Each spray direction is mostly away from the surface, with random sideways spread
            // and a small push along the stream, then normalized and scaled to a speed of 0.1 to
            // 0.25.
            class_243 sprayDir = normal.method_1021(0.3 + random.method_43058() * 0.3)
                    .method_1019(tangent)
                    .method_1019(streamDirection.method_1021(0.1))
                    .method_1029();
            class_243 velocity = sprayDir.method_1021(0.1 + random.method_43058() * 0.15);

            // With a count of 0 the three offset arguments act as the particle's motion, scaled by
            // the final argument.
            world.method_14199(
                    class_2398.field_11240,
                    impactPos.field_1352,
                    impactPos.field_1351,
                    impactPos.field_1350,
                    0,
                    velocity.field_1352,
                    velocity.field_1351,
                    velocity.field_1350,
                    0.25
            );
        }

        for (int i = 0; i < 4 + random.method_43048(3); i++) {
            class_243 tangent = tangentA.method_1021(random.method_43059() * 0.15)
                    .method_1019(tangentB.method_1021(random.method_43059() * 0.15));
            class_243 velocity = normal.method_1021(0.05)
                    .method_1019(tangent.method_1021(0.3))
                    .method_1019(new class_243(0.0, 0.02, 0.0));

            world.method_14199(
                    class_2398.field_27783,
                    impactPos.field_1352,
                    impactPos.field_1351,
                    impactPos.field_1350,
                    0,
                    velocity.field_1352,
                    velocity.field_1351,
                    velocity.field_1350,
                    0.15
            );
        }

        // Three smoke particles drift off the surface with a slight upward bias.
        for (int i = 0; i < 3; i++) {
            class_243 smokeVelocity = normal.method_1021(0.05 + random.method_43058() * 0.05)
                    .method_1019(tangentA.method_1021(random.method_43059() * 0.03))
                    .method_1019(tangentB.method_1021(random.method_43059() * 0.03))
                    .method_1019(new class_243(0.0, 0.04, 0.0));

            world.method_14199(
                    class_2398.field_11251,
                    impactPos.field_1352,
                    impactPos.field_1351,
                    impactPos.field_1350,
                    0,
                    smokeVelocity.field_1352,
                    smokeVelocity.field_1351,
                    smokeVelocity.field_1350,
                    0.03
            );
        }
    }

    private void tryIgniteImpact(class_3218 world, class_3965 hit) {
        // Fire goes in the block next to the hit face, not in the hit block.
        class_2338 firePos = hit.method_17777().method_10093(hit.method_17780());
        // Only an empty cell is filled, so existing blocks are never replaced by fire.
        if (!world.method_22347(firePos)) {
            return;
        }

        // The fire state's own placement check decides whether fire can stand at that position,
        // and nothing is placed if it fails.
        if (class_2246.field_10036.method_9564().method_26184(world, firePos)) {
            world.method_8501(firePos, class_2246.field_10036.method_9564());
        }
    }
}
