/*
 * Spawns ambient particles around the local player on the client. tick, run once per client tick,
 * scatters ash, ground dust, occasional sparks and a rare overhead particle in boxes centred on
 * the player, then calls spawnVisionPortalFog, which on every second counted call finds nearby
 * portals with the vision tag and has spawnPortalFogSheet fill an ellipse just in front of each.
 * spawnSprintDust is a separate entry point that adds two particles at the player only when
 * method_5624 is true. All randomness comes from one shared Random.
 */
package org.lorderia.strangerthings.client;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;

import qouteall.imm_ptl.core.portal.Portal;

/**
 * Handles ambient particle effects throughout the Lair.
 * Creates the signature visual atmosphere of the Upside Down:
 * - Drifting ash particles
 * - Occasional sparks
 * - Environmental dust clouds
 */
@Environment(EnvType.CLIENT)
public class LairAmbientParticleHandler {

    private static final Random RANDOM = new Random();

    // Spawn counts per tick
    private static final int ASH_PER_TICK = 3;   // Ambient ash drifting
    private static final int EMBER_PER_TICK = 0;  // Rising embers (disabled)
    private static final int DUST_PER_TICK = 2;   // Ground dust motes
    /**
     * Chance per tick of one spark; the overhead particle uses a fixed 3% instead, so a tick
     * averages 3 + 2 + 0.08 + 0.03 = 5.11 particles before any portal fog.
     */
    private static final float SPARK_CHANCE = 0.08f;

    private static final String VISION_PORTAL_TAG = "strangerthings:vecna_vision";
    /**
     * Amount by which the search area around the player is widened through method_1014 when
     * looking for vision portals.
     */
    private static final double VISION_PORTAL_FOG_RADIUS = 160.0;
    private static final int VISION_PORTAL_FOG_PARTICLES = 12;
    /**
     * Fog runs on every second counted call, when the counter is even.
     */
    private static final int VISION_PORTAL_FOG_TICK_INTERVAL = 2;
    private static int portalFogTickCounter = 0;

    /**
     * Called each client tick to spawn ambient particles around the player.
     */
    public static void tick() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }

        double px = client.field_1724.method_23317();
        double py = client.field_1724.method_23318();
        double pz = client.field_1724.method_23321();

        // ===== DRIFTING ASH =====
        for (int i = 0; i < ASH_PER_TICK; i++) {
            // Ash lands within ±15 horizontally and from 3 below to 12 above the player's
            // method_23318 value.
            double x = px + (RANDOM.nextDouble() - 0.5) * 30;
            double y = py + RANDOM.nextDouble() * 15 - 3;
            double z = pz + (RANDOM.nextDouble() - 0.5) * 30;

            // Slow drift in all directions
            double vx = (RANDOM.nextDouble() - 0.5) * 0.02;
            double vy = -0.01 + RANDOM.nextDouble() * 0.02;  // Mixed direction
            double vz = (RANDOM.nextDouble() - 0.5) * 0.02;

            // 60% of ash uses field_22247 and the rest field_23956; both share the same slow drift
            // of at most 0.01 per axis.
            if (RANDOM.nextFloat() < 0.6f) {
                client.field_1713.method_3056(class_2398.field_22247, x, y, z, vx, vy, vz);
            } else {
                client.field_1713.method_3056(class_2398.field_23956, x, y, z, vx, vy, vz);
            }
        }

        // ===== WARM EMBERS - Rising from the ground (disabled) =====
        for (int i = 0; i < EMBER_PER_TICK; i++) {
            double x = px + (RANDOM.nextDouble() - 0.5) * 25;
            double y = py + RANDOM.nextDouble() * 10 - 2;
            double z = pz + (RANDOM.nextDouble() - 0.5) * 25;

            // Rise upward with slight drift
            double vx = (RANDOM.nextDouble() - 0.5) * 0.03;
            double vy = 0.02 + RANDOM.nextDouble() * 0.03;  // Always rising
            double vz = (RANDOM.nextDouble() - 0.5) * 0.03;

            client.field_1713.method_3056(class_2398.field_27783, x, y, z, vx * 0.5, vy * 0.5, vz * 0.5);
        }

        // ===== SUBTLE GROUND DUST - Close to player =====
        for (int i = 0; i < DUST_PER_TICK; i++) {
            double x = px + (RANDOM.nextDouble() - 0.5) * 20;
            // Dust stays within ±10 horizontally and one unit above or below the player, always
            // drifting up at 0.01.
            double y = py - 1 + RANDOM.nextDouble() * 2;
            double z = pz + (RANDOM.nextDouble() - 0.5) * 20;

            double vx = (RANDOM.nextDouble() - 0.5) * 0.05;
            double vy = 0.01;
            double vz = (RANDOM.nextDouble() - 0.5) * 0.05;

            client.field_1713.method_3056(class_2398.field_22247, x, y, z, vx, vy, vz);
        }

        // ===== OCCASIONAL SPARK =====
        if (RANDOM.nextFloat() < SPARK_CHANCE) {
            // Sparks spawn within ±7.5 horizontally and from 1 below to 7 above; the field_22246
            // branch scales its velocity to 30%.
            double x = px + (RANDOM.nextDouble() - 0.5) * 15;
            double y = py + RANDOM.nextDouble() * 8 - 1;
            double z = pz + (RANDOM.nextDouble() - 0.5) * 15;

            // Quick burst
            double vx = (RANDOM.nextDouble() - 0.5) * 0.15;
            double vy = RANDOM.nextDouble() * 0.1;
            double vz = (RANDOM.nextDouble() - 0.5) * 0.15;

            if (RANDOM.nextBoolean()) {
                client.field_1713.method_3056(class_2398.field_29644, x, y, z, vx, vy, vz);
            } else {
                client.field_1713.method_3056(class_2398.field_22246, x, y, z, vx * 0.3, vy * 0.3, vz * 0.3);
            }
        }

        // ===== RARE OVERHEAD PARTICLE =====
        if (RANDOM.nextFloat() < 0.03f) {
            double x = px + (RANDOM.nextDouble() - 0.5) * 20;
            // Placed 10 to 15 above the player within ±10 horizontally, with no velocity.
            double y = py + 10 + RANDOM.nextDouble() * 5;
            double z = pz + (RANDOM.nextDouble() - 0.5) * 20;

            client.field_1713.method_3056(class_2398.field_11223, x, y, z, 0, 0, 0);
        }

        // ===== VECNA VISION PORTAL FOG =====
        spawnVisionPortalFog(client);
    }

    /**
     * Spawn subtle dust at the player's feet while sprinting.
     */
    public static void spawnSprintDust() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        // Nothing spawns unless method_5624 on the player is true; the two particles go within
        // ±0.25 horizontally and 0.1 up.
        if (!client.field_1724.method_5624()) return;

        double px = client.field_1724.method_23317();
        double py = client.field_1724.method_23318();
        double pz = client.field_1724.method_23321();

        for (int i = 0; i < 2; i++) {
            double x = px + (RANDOM.nextDouble() - 0.5) * 0.5;
            double y = py + 0.1;
            double z = pz + (RANDOM.nextDouble() - 0.5) * 0.5;

            client.field_1713.method_3056(
                class_2398.field_22247,
                x, y, z,
                (RANDOM.nextDouble() - 0.5) * 0.05,
                0.02,
                (RANDOM.nextDouble() - 0.5) * 0.05
            );
        }
    }

    private static void spawnVisionPortalFog(class_310 client) {
        // Returns before counting, so the counter only advances while
        // ImmersivePortalsCompat.isLoaded() holds.
        if (!ImmersivePortalsCompat.isLoaded()) {
            return;
        }

        portalFogTickCounter++;
        // Alternation survives int overflow: MAX_VALUE is odd and wraps to MIN_VALUE, which is
        // even, and negative odd values give -1, so every other call still passes.
        if (portalFogTickCounter % VISION_PORTAL_FOG_TICK_INTERVAL != 0) {
            return;
        }

        var world = client.field_1687;
        if (world == null || client.field_1724 == null) {
            return;
        }

        var playerPos = client.field_1724.method_19538();
        // Without field_1773 the player position stands in for the camera when orienting the fog.
        var cameraPos = client.field_1773 != null
            ? client.field_1773.method_19418().method_19326()
            : playerPos;

        // Emit subtle particle fog in front of each nearby vision portal.
        for (Portal portal : world.method_8390(
            Portal.class,
            class_238.method_29968(playerPos).method_1014(VISION_PORTAL_FOG_RADIUS),
            portal -> VISION_PORTAL_TAG.equals(portal.portalTag)
        )) {
            // The query filter calls equals on the constant, so a portal with a null portalTag is
            // simply excluded.
            spawnPortalFogSheet(world, portal, cameraPos);
        }
    }

    private static void spawnPortalFogSheet(class_638 world, Portal portal, class_243 cameraPos) {
        class_243 portalCenter = portal.method_19538();
        double width = portal.getWidth();
        double height = portal.getHeight();

        class_243 axisW = portal.getAxisW();
        class_243 axisH = portal.getAxisH();
        class_243 normal = axisW.method_1036(axisH);
        // Axes whose method_1036 result has method_1027 below 1e-6 give no usable normal, so that
        // portal gets no fog.
        if (normal.method_1027() < 1.0E-6) {
            return;
        }

        normal = normal.method_1029();
        class_243 toCamera = cameraPos.method_1020(portalCenter);
        // When method_1026 of the offset to the camera and the normal is negative, the normal is
        // scaled by -1 so the fog lands on the camera's side.
        if (toCamera.method_1026(normal) < 0) {
            normal = normal.method_1021(-1.0);
        }

        for (int i = 0; i < VISION_PORTAL_FOG_PARTICLES; i++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            // Taking the square root of a uniform value spreads points evenly over the ellipse
            // area instead of bunching them at the centre; semi-axes are 0.48 of width and height,
            // so a 4-wide portal gets offsets within ±1.92.
            double radius = Math.sqrt(RANDOM.nextDouble());
            double offsetW = Math.cos(angle) * radius * (width * 0.48);
            double offsetH = Math.sin(angle) * radius * (height * 0.48);

            // Each particle sits 0.12 to 0.30 out along the normal plus a jitter of ±0.05 per
            // axis.
            class_243 spawnPos = portalCenter
                .method_1019(axisW.method_1021(offsetW))
                .method_1019(axisH.method_1021(offsetH))
                .method_1019(normal.method_1021(0.12 + RANDOM.nextDouble() * 0.18))
                .method_1031(
                    (RANDOM.nextDouble() - 0.5) * 0.1,
                    (RANDOM.nextDouble() - 0.5) * 0.1,
                    (RANDOM.nextDouble() - 0.5) * 0.1
                );

            // Velocity stays within ±0.005 per axis, so the fog barely moves.
            double vx = (RANDOM.nextDouble() - 0.5) * 0.01;
            double vy = (RANDOM.nextDouble() - 0.5) * 0.01;
            double vz = (RANDOM.nextDouble() - 0.5) * 0.01;

            float roll = RANDOM.nextFloat();
            // Weights are 50% field_22247, 30% field_23956, 15% field_11251 and 5% field_11204; 12
            // per portal every other tick averages 6 per tick per portal.
            if (roll < 0.5f) {
                world.method_8406(class_2398.field_22247, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, vx, vy, vz);
            } else if (roll < 0.8f) {
                world.method_8406(class_2398.field_23956, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, vx, vy, vz);
            } else if (roll < 0.95f) {
                world.method_8406(class_2398.field_11251, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, vx, vy, vz);
            } else {
                world.method_8406(class_2398.field_11204, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, vx, vy, vz);
            }
        }
    }
}
