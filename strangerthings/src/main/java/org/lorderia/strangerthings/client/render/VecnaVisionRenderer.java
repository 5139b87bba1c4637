/*
 * Keeps one static, time-limited vision. startVision fixes a horizontal offset and a yaw from the
 * current player. For 2500 ms afterwards, tick (called repeatedly) toggles a visibility flag and,
 * while visible, spawns particles shaped like a figure at that offset. isVisionActive ends the
 * vision lazily once the time has passed. Because all state lives in static fields, a new
 * startVision replaces any running one. shouldRender, getVecnaPosition and getVecnaYaw expose that
 * same state to other code.
 */
package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_5819;

@Environment(EnvType.CLIENT)
public class VecnaVisionRenderer {

    private static boolean visionActive = false;
    private static long visionStartTime = 0;
    private static final long VISION_DURATION_MS = 2500; // 2.5 seconds

    /**
     * Offsets are relative to the player and are re-added to the player's current position on each
     * use, so the figure follows the player rather than staying at a fixed world point.
     */
    private static double vecnaOffsetX = 0;
    private static double vecnaOffsetY = 0;
    private static double vecnaOffsetZ = 0;
    private static float vecnaYaw = 0;

    /**
     * flickerCounter counts tick calls so the flicker roll runs only on every second call;
     * isVisible is the on/off state that roll toggles.
     */
    private static int flickerCounter = 0;
    private static boolean isVisible = true;

    public static void startVision() {
        class_310 client = class_310.method_1551();
        // With no player there is nothing to place the figure against, so the call is ignored and
        // any earlier vision state stays as it was.
        if (client.field_1724 == null) return;

        visionActive = true;
        visionStartTime = System.currentTimeMillis();
        flickerCounter = 0;
        isVisible = true;

        class_243 lookDir = client.field_1724.method_5828(1.0f).method_1029();
        // The distance is 8 plus four times a random draw; for example, a draw of 0.5 places the
        // figure 10 units out along lookDir.
        double distance = 8.0 + client.field_1724.method_59922().method_43058() * 4.0;

        vecnaOffsetX = lookDir.field_1352 * distance;
        vecnaOffsetZ = lookDir.field_1350 * distance;
        // The vertical component of lookDir is dropped, and x and z are not rescaled afterwards,
        // so the figure always sits level with the player.
        vecnaOffsetY = 0;

        // The stored yaw is the opposite heading to the player's, which faces back toward the
        // player from a point placed along the look direction.
        vecnaYaw = client.field_1724.method_36454() + 180f;
    }

    public static void endVision() {
        visionActive = false;
        visionStartTime = 0;
    }

    /**
     * Besides answering, this ends the vision as a side effect once more than 2500 ms have passed;
     * at exactly 2500 ms it still reports true.
     */
    public static boolean isVisionActive() {
        if (!visionActive) return false;

        long elapsed = System.currentTimeMillis() - visionStartTime;
        if (elapsed > VISION_DURATION_MS) {
            endVision();
            return false;
        }
        return true;
    }

    /**
     * Returns the fraction of the duration elapsed, clamped to 1; for example, 1250 ms in gives
     * 0.5. Unlike isVisionActive, this never ends the vision itself.
     */
    public static float getVisionProgress() {
        if (!visionActive) return 0;

        long elapsed = System.currentTimeMillis() - visionStartTime;
        return Math.min(1.0f, elapsed / (float) VISION_DURATION_MS);
    }

    public static void tick() {
        if (!isVisionActive()) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;

        float progress = getVisionProgress();

        flickerCounter++;
        if (flickerCounter >= 2) {
            flickerCounter = 0;

            // Flicker heavily while fading in and out, rarely in the middle
            float flickerChance;
            if (progress < 0.15f) {
                flickerChance = 0.6f;
            } else if (progress > 0.85f) {
                flickerChance = 0.7f;
            } else {
                flickerChance = 0.1f;
            }

            // A successful roll toggles visibility. A failed roll in the middle phase forces the
            // figure back on, while in the fade phases a failed roll leaves it unchanged, so it
            // can stay hidden for several rolls.
            if (client.field_1724.method_59922().method_43057() < flickerChance) {
                isVisible = !isVisible;
            } else if (progress > 0.15f && progress < 0.85f) {
                isVisible = true;
            }
        }

        if (isVisible) {
            spawnVecnaParticles(client, progress);
        }
    }

    private static void spawnVecnaParticles(class_310 client, float progress) {
        if (client.field_1724 == null || client.field_1687 == null) return;

        double baseX = client.field_1724.method_23317() + vecnaOffsetX;
        double baseY = client.field_1724.method_23318() + client.field_1724.method_5751() + vecnaOffsetY;
        double baseZ = client.field_1724.method_23321() + vecnaOffsetZ;

        float intensity;
        // intensity ramps linearly from 0 to 1 over the first 20% and back down to 0 over the last
        // 20%; for example, progress 0.1 gives 0.5 and progress 0.9 gives about 0.5.
        if (progress < 0.2f) {
            intensity = progress / 0.2f;
        } else if (progress > 0.8f) {
            intensity = (1.0f - progress) / 0.2f;
        } else {
            intensity = 1.0f;
        }

        // At most 30 particles per call, truncated toward zero, so progress 0.1 yields 15 and
        // progress 0 yields none.
        int particleCount = (int) (30 * intensity);

        class_5819 random = client.field_1724.method_59922();

        for (int i = 0; i < particleCount; i++) {
            double offsetX, offsetY, offsetZ;

            // Pick a body part of the figure: head, torso, arms or reaching hand
            float shape = random.method_43057();

            // The thresholds split particles roughly 30% head, 20% torso ring of radius 0.3 to
            // 0.4, 20% arms and 30% reaching hand.
            if (shape < 0.3f) {
                offsetY = 1.6 + random.method_43059() * 0.2;
                offsetX = (random.method_43059() * 0.15);
                offsetZ = (random.method_43059() * 0.15);
            } else if (shape < 0.5f) {
                offsetY = 0.7 + random.method_43058() * 0.8;
                double angle = random.method_43058() * Math.PI * 2;
                double dist = 0.3 + random.method_43058() * 0.1;
                offsetX = Math.cos(angle) * dist;
                offsetZ = Math.sin(angle) * dist;
            } else if (shape < 0.7f) {
                boolean left = random.method_43056();
                offsetY = 1.2 + random.method_43059() * 0.1;
                offsetX = (left ? -1 : 1) * (0.4 + random.method_43058() * 0.6);
                offsetZ = random.method_43059() * 0.1;
            } else {
                offsetY = 1.1 + random.method_43059() * 0.3;
                double reachDist = 0.8 + random.method_43058() * 0.4;
                // toPlayer is the horizontal direction from the figure's base back to the player,
                // so this part extends 0.8 to 1.2 units toward the player.
                class_243 toPlayer = new class_243(
                    client.field_1724.method_23317() - baseX,
                    0,
                    client.field_1724.method_23321() - baseZ
                ).method_1029();
                offsetX = toPlayer.field_1352 * reachDist + random.method_43059() * 0.2;
                offsetZ = toPlayer.field_1350 * reachDist + random.method_43059() * 0.2;
            }

            double particleX = baseX + offsetX;
            // baseY already includes method_5751 on top of the player's Y, and the shift of 1.0
            // lowers the whole figure by one unit.
            double particleY = baseY + offsetY - 1.0;
            double particleZ = baseZ + offsetZ;

            // Each particle is one of two types, about 60% and 40%; only the first gets the extra
            // upward drift of 0.02.
            if (random.method_43057() < 0.6f) {
                client.field_1713.method_3056(
                    class_2398.field_23114,
                    particleX, particleY, particleZ,
                    random.method_43059() * 0.01,
                    random.method_43059() * 0.02 + 0.02,
                    random.method_43059() * 0.01
                );
            } else {
                client.field_1713.method_3056(
                    class_2398.field_22246,
                    particleX, particleY, particleZ,
                    random.method_43059() * 0.01,
                    random.method_43059() * 0.02,
                    random.method_43059() * 0.01
                );
            }
        }

        // On about 30% of calls, five more particles are placed in a column two units tall around
        // the base, each moving straight up at 0.05.
        if (random.method_43057() < 0.3f) {
            for (int i = 0; i < 5; i++) {
                double px = baseX + random.method_43059() * 0.5;
                double py = baseY - 1.0 + random.method_43058() * 2.0;
                double pz = baseZ + random.method_43059() * 0.5;

                client.field_1713.method_3056(
                    class_2398.field_11237,
                    px, py, pz,
                    0, 0.05, 0
                );
            }
        }
    }

    /**
     * This calls isVisionActive, so it can also end an expired vision.
     */
    public static boolean shouldRender() {
        return isVisionActive() && isVisible;
    }

    /**
     * The position is computed fresh from the player's position on each call and falls back to
     * class_243.field_1353 when there is no player. Unlike the particle base, no method_5751 term
     * is added to Y.
     */
    public static class_243 getVecnaPosition() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return class_243.field_1353;

        return new class_243(
            client.field_1724.method_23317() + vecnaOffsetX,
            client.field_1724.method_23318() + vecnaOffsetY,
            client.field_1724.method_23321() + vecnaOffsetZ
        );
    }

    public static float getVecnaYaw() {
        return vecnaYaw;
    }
}
