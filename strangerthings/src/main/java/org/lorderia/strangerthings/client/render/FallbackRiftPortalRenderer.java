/*
 * Renders a rift as a flat white fan of triangles following a unit outline from JaggedRiftProfile,
 * stretched to half the rift's width and height. The outline is either a cached 36-point circle or
 * a jagged shape seeded from the entity UUID. While a grow animation runs, method_3936 eases the
 * size from 0.1 to the target by wall-clock time. Visualizer rifts instead keep the target size
 * and sweep the disc around by angle. The disc is then turned upright for wall rifts or laid flat,
 * and renderDisc draws the full or partial fan.
 */
package org.lorderia.strangerthings.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2350;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.compat.JaggedRiftProfile;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;

@Environment(EnvType.CLIENT)
public class FallbackRiftPortalRenderer extends class_897<FallbackRiftPortalEntity> {
    private static final float ANIM_START_SIZE = 0.1f;

    public FallbackRiftPortalRenderer(class_5617.class_5618 context) {
        super(context);
        // No shadow is drawn for the rift.
        this.field_4673 = 0;
    }

    private static float easeOutQuart(float t) {
        float inv = 1.0F - t;
        return 1.0F - inv * inv * inv * inv;
    }

    /**
     * Overshoots 1 before settling. easeOutBack(0.5) = 1 + 2.70158*(-0.125) + 1.70158*0.25 ≈
     * 1.088, so a growing rift briefly exceeds its target size.
     */
    private static float easeOutBack(float t) {
        float c1 = 1.70158f;
        float c3 = c1 + 1.0f;
        float shifted = t - 1.0f;
        return 1.0f + c3 * shifted * shifted * shifted + c1 * shifted * shifted;
    }

    /**
     * Symmetric cubic ease, slow at both ends; easeInOutCubic(0.5) is exactly 0.5.
     */
    private static float easeInOutCubic(float t) {
        return t < 0.5f ? 4.0f * t * t * t : 1.0f - (float) Math.pow(-2.0f * t + 2.0f, 3.0f) / 2.0f;
    }

    private static long breathingStartMs = -1;
    private static final int PERFECT_CIRCLE_POINTS = 36;

    private static JaggedRiftProfile perfectCircleProfile;

    /**
     * Built on first use and kept in a static field, so every perfect-circle rift shares one
     * profile of unit-circle points 10 degrees apart.
     */
    private static JaggedRiftProfile getPerfectCircleProfile() {
        if (perfectCircleProfile == null) {
            double[] xs = new double[PERFECT_CIRCLE_POINTS];
            double[] ys = new double[PERFECT_CIRCLE_POINTS];
            double angleStep = 2.0 * Math.PI / PERFECT_CIRCLE_POINTS;

            for (int i = 0; i < PERFECT_CIRCLE_POINTS; i++) {
                double angle = i * angleStep;
                xs[i] = Math.cos(angle);
                ys[i] = Math.sin(angle);
            }

            perfectCircleProfile = new JaggedRiftProfile(xs, ys);
        }
        return perfectCircleProfile;
    }

    @Override
    public void method_3936(FallbackRiftPortalEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        float radialProgress = 1.0F;
        float displayWidth;
        float displayHeight;

        int animDuration = entity.getAnimDurationTicks();
        long animStartMs = entity.getAnimStartMs();

        // Animation runs only when both a duration and a start time are set, converting ticks to
        // milliseconds at 50 ms each. With 40 ticks and 1000 ms elapsed, rawProgress is 0.5, and
        // it caps at 1 once the time has passed.
        if (animDuration > 0 && animStartMs > 0) {
            long currentMs = System.currentTimeMillis();
            long elapsedMs = currentMs - animStartMs;
            float durationMs = animDuration * 50.0F;
            float rawProgress = Math.min(1.0F, (float) elapsedMs / durationMs);

            if (entity.isVisualizer()) {
                radialProgress = easeInOutCubic(rawProgress);
                displayWidth = entity.getAnimTargetW() / 2.0F;
                displayHeight = entity.getAnimTargetH() / 2.0F;
            } else {
                float animProgress = easeOutBack(rawProgress);
                float targetWidth = entity.getAnimTargetW();
                float targetHeight = entity.getAnimTargetH();
                // For a target width of 4, progress 0.5 gives 0.1 + 3.9*1.088 ≈ 4.34, which is
                // halved to a radius of about 2.17.
                float currentWidth = ANIM_START_SIZE + (targetWidth - ANIM_START_SIZE) * animProgress;
                float currentHeight = ANIM_START_SIZE + (targetHeight - ANIM_START_SIZE) * animProgress;
                displayWidth = currentWidth / 2.0F;
                displayHeight = currentHeight / 2.0F;
            }
        } else {
            displayWidth = entity.getRiftWidth() / 2.0F;
            displayHeight = entity.getRiftHeight() / 2.0F;
            // A visualizer with no animation gets zero sweep, so renderDisc draws nothing for it.
            if (entity.isVisualizer()) {
                radialProgress = 0.0F;
            }
        }

        matrices.method_22903();

        JaggedRiftProfile profile;
        boolean isPerfectCircle = entity.isPerfectCircle();
        if (isPerfectCircle) {
            profile = getPerfectCircleProfile();
        } else {
            // XOR of the UUID halves gives a seed that stays fixed for this entity, so its jagged
            // outline is identical every frame.
            long shapeSeed = entity.method_5667().getMostSignificantBits() ^ entity.method_5667().getLeastSignificantBits();
            profile = ImmersivePortalsCompat.createJaggedRiftProfileForSeed(shapeSeed);
        }

        if (entity.isWallRift()) {
            class_2350 facing = entity.method_58149();
            if (facing != null) {
                // Each listed facing gets its own yaw about the vertical axis, and any other
                // facing falls back to 180 degrees. A null facing skips rotation entirely.
                float rotDeg = switch (facing) {
                    case field_11043 -> 0f;
                    case field_11035 -> 180f;
                    case field_11034 -> 270f;
                    case field_11039 -> 90f;
                    default -> 180f;
                };
                matrices.method_22907(class_7833.field_40716.rotationDegrees(rotDeg));
            }

            renderDisc(matrices, vertexConsumers, displayWidth, displayHeight, radialProgress, profile);
        } else {
            // Non-wall rifts turn 90 degrees about X, so the disc, which is built in the XY plane,
            // lies flat.
            matrices.method_22907(class_7833.field_40714.rotationDegrees(90F));

            renderDisc(matrices, vertexConsumers, displayWidth, displayHeight, radialProgress, profile);
        }

        matrices.method_22909();
    }

    private static void renderDisc(class_4587 matrices, class_4597 consumers, float radiusX, float radiusY, float radialProgress, JaggedRiftProfile profile) {
        Matrix4f pos = matrices.method_23760().method_23761();
        class_4588 consumer = consumers.getBuffer(class_1921.method_23574());

        if (radialProgress <= 0.0F || profile == null) {
            return;
        }

        int points = profile.xs.length;
        double maxAngle;
        int targetSides;

        // A partial sweep covers ceil(points*progress) segments, up to an angle of 2π*progress.
        // With 36 points and progress 0.51, that is 19 segments ending at 1.02π.
        if (radialProgress >= 1.0F) {
            targetSides = points;
            maxAngle = 2.0 * Math.PI;
        } else {
            maxAngle = 2.0 * Math.PI * radialProgress;
            targetSides = (int) Math.ceil(points * radialProgress);
        }

        for (int i = 0; i < targetSides; i++) {
            // Wraps so the last segment closes back onto the first point.
            int nextIndex = (i + 1) % points;

            float x0 = (float) (profile.xs[i] * radiusX);
            float y0 = (float) (profile.ys[i] * radiusY);

            float x1, y1;

            // The last segment of a partial disc is cut at maxAngle
            if (i == targetSides - 1 && radialProgress < 1.0f) {
                // Angles come from the point index, i/points of a turn, not from the profile
                // coordinates. angle1 uses 2π at the wrap so t stays between 0 and 1. In the 0.51
                // example, segment 18 runs from π to about 1.056π, so t ≈ 0.36 and the edge stops
                // 36% of the way to the next point.
                double angle0 = (i / (double) points) * 2 * Math.PI;
                double angle1 = (nextIndex == 0) ? 2 * Math.PI : (nextIndex / (double) points) * 2 * Math.PI;

                double t = (maxAngle - angle0) / (angle1 - angle0);

                float baseX1 = (float) (profile.xs[nextIndex] * radiusX);
                float baseY1 = (float) (profile.ys[nextIndex] * radiusY);

                x1 = (float) (x0 + (baseX1 - x0) * t);
                y1 = (float) (y0 + (baseY1 - y0) * t);
            } else {
                x1 = (float) (profile.xs[nextIndex] * radiusX);
                y1 = (float) (profile.ys[nextIndex] * radiusY);
            }

            // Each segment is a quad whose first two vertices both sit at the centre. That
            // collapses it into an opaque white triangle from the centre to the next and current
            // rim points.
            consumer.method_22918(pos, 0f, 0f, 0f).method_1336(255, 255, 255, 255);
            consumer.method_22918(pos, 0f, 0f, 0f).method_1336(255, 255, 255, 255);
            consumer.method_22918(pos, x1, y1, 0f).method_1336(255, 255, 255, 255);
            consumer.method_22918(pos, x0, y0, 0f).method_1336(255, 255, 255, 255);
        }
    }

    @Override
    public class_2960 method_3931(FallbackRiftPortalEntity entity) {
        return class_2960.method_60655("minecraft", "textures/block/end_portal.png");
    }
}
