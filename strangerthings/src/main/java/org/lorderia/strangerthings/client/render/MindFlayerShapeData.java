/*
 * Builds, once when the class loads, a fixed cloud of points shaped like a head and five legs for
 * a client-side particle swarm. Each body part follows a quadratic Bezier curve. Every sample
 * along the curve is scattered into a few random points on a jittered sphere around it, so each
 * limb gets thickness. Each point is stored twice, as the same Vector3f instance: once in a plain
 * list and once wrapped with its body part and curve parameter. The random source is unseeded, so
 * the shape differs on every run.
 */
package org.lorderia.strangerthings.client.render;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Generates a randomized shape for the particle swarm
 */
@Environment(EnvType.CLIENT)
public class MindFlayerShapeData {
    @Environment(EnvType.CLIENT)
    public enum BodyPart {
        HEAD,
        LEG
    }
    /**
     * Pairs a point with its body part and its curve parameter t, so callers can filter points or
     * grade them along a limb.
     */
    @Environment(EnvType.CLIENT)
    public static class TaggedPoint {
        public final Vector3f position;
        public final BodyPart bodyPart;
        /**
         * Holds the Bezier parameter t, in [0, 1), where 0 is the shoulder end and the tip is
         * never quite reached.
         */
        public final float normalizedPosition;

        public TaggedPoint(Vector3f position, BodyPart bodyPart, float normalizedPosition) {
            this.position = position;
            this.bodyPart = bodyPart;
            this.normalizedPosition = normalizedPosition;
        }
    }
    /**
     * Returned directly by getAllPoints, not copied, so any change a caller makes is seen by every
     * other user.
     */
    private static final List<Vector3f> points = new ArrayList<>();
    private static final List<TaggedPoint> taggedPoints = new ArrayList<>();
    private static final Random random = new Random();

    static {
        // Runs before any getter can be called, so the lists are never empty when read.
        generateShape();
    }

    public static List<Vector3f> getAllPoints() {
        return points;
    }

    public static List<TaggedPoint> getAllTaggedPoints() {
        return taggedPoints;
    }

    /**
     * Gives 31000: 2500 head samples times 4, plus 5 legs times 1400 samples times 3.
     */
    public static int getPointCount() {
        return points.size();
    }

    /**
     * Builds a new list on each call, but the vectors in it are the same objects held in the
     * shared lists.
     */
    public static List<Vector3f> getLegsOnlyPoints() {
        List<Vector3f> legPoints = new ArrayList<>();
        for (TaggedPoint tp : taggedPoints) {
            if (tp.bodyPart == BodyPart.LEG) {
                legPoints.add(tp.position);
            }
        }
        return legPoints;
    }

    private static void generateShape() {
        points.clear();
        taggedPoints.clear();

        // 1. Shared center
        float shoulderY = 35.0f;

        // 2. The Head
        generateHead(shoulderY);

        // 3. The 5 Legs
        // Angles around the center at which each leg grows out
        double[] legAngles = {
                Math.toRadians(210),
                Math.toRadians(330),
                Math.toRadians(150),
                Math.toRadians(30),
                Math.toRadians(270)
        };

        // Each angle is measured in the x/z plane: cos gives x and sin gives z, so 270 degrees
        // points a leg along negative z.
        for (double angle : legAngles) {
            generateLeg(angle, shoulderY);
        }
    }

    private static void generateHead(float baseY) {
        int particles = 2500;
        Vector3f start = new Vector3f(0, baseY, 0);
        Vector3f mid = new Vector3f(0, baseY + 25, 5);
        Vector3f end = new Vector3f(0, baseY + 45, 10);

        for (int i = 0; i < particles; i++) {
            // Dividing by the sample count keeps t below 1, so no sample lands exactly on the end
            // control point.
            float t = (float) i / particles;
            // Quadratic Bezier Curve
            float x = (1 - t) * (1 - t) * start.x + 2 * (1 - t) * t * mid.x + t * t * end.x;
            float y = (1 - t) * (1 - t) * start.y + 2 * (1 - t) * t * mid.y + t * t * end.y;
            float z = (1 - t) * (1 - t) * start.z + 2 * (1 - t) * t * mid.z + t * t * end.z;

            // Head narrows toward its tip
            float thickness = 7.0f * (1 - (t * 0.8f));
            // At t = 0.5 the curve centre is (0, 58.75, 5). Thickness shrinks from 7 at the base
            // toward 1.4 at the tip.
            int density = 4;
            for (int d = 0; d < density; d++) {
                double theta = random.nextDouble() * Math.PI * 2;
                double phi = random.nextDouble() * Math.PI;
                // Keeps each point between 90 and 100 percent of the thickness, so the head reads
                // as a shell, not a filled volume.
                double r = thickness * (0.9 + 0.1 * random.nextDouble());
                float ox = (float) (r * Math.sin(phi) * Math.cos(theta));
                float oy = (float) (r * Math.sin(phi) * Math.sin(theta));
                float oz = (float) (r * Math.cos(phi));
                Vector3f point = new Vector3f(x + ox, y + oy, z + oz);
                points.add(point);
                taggedPoints.add(new TaggedPoint(point, BodyPart.HEAD, t));
            }
        }
    }

    private static void generateLeg(double angleRad, float startY) {
        int particlesPerLeg = 1400;

        // Define a 3-point path: Root (Shoulder), Mid (The Knee), End (The Tip)
        float rootDist = 3.0f;
        float midDist = 28.0f;
        float endDist = 70.0f;

        float cosA = (float) Math.cos(angleRad);
        float sinA = (float) Math.sin(angleRad);

        // 1. Base position (The "Root")
        float startX = cosA * rootDist;
        float sY = startY;
        float startZ = sinA * rootDist;

        // 2. The "Knee" (The Mid Point)
        // This pushes the leg OUT and UP to create the initial side-bend

        float midX = cosA * midDist;
        // Every leg shares the same heights: the knee control point sits at 80 and the tip at -25
        // when startY is 35.
        float midY = startY + 45.0f;
        float midZ = sinA * midDist;

        // 3. The "Tip" (The End Point)
        // Extends the leg further out and DOWN
        float endX = cosA * endDist;
        // For the 30 degree leg, the tip lands near (60.6, -25, 35). At t = 0.5 its centre y is
        // 0.25*35 + 0.5*80 + 0.25*(-25), which is 42.5.
        float endY = startY - 60.0f;
        float endZ = sinA * endDist;

        for (int i = 0; i < particlesPerLeg; i++) {
            float t = (float) i / particlesPerLeg;

            // Quadratic Bezier formula with 3 points
            // B(t) = (1-t)^2 * P0 + 2(1-t)t * P1 + t^2 * P2
            float x = (1 - t) * (1 - t) * startX + 2 * (1 - t) * t * midX + t * t * endX;
            float y = (1 - t) * (1 - t) * sY + 2 * (1 - t) * t * midY + t * t * endY;
            float z = (1 - t) * (1 - t) * startZ + 2 * (1 - t) * t * midZ + t * t * endZ;

            // Gradual taper from heavy root to thin tip
            float thickness = 3.5f * (1 - t * 0.4f);
            // The leg radius falls from 3.5 at the root to about 2.1 at the tip, so legs stay
            // thicker at the end than the head does.
            int density = 3;
            for (int d = 0; d < density; d++) {
                double theta = random.nextDouble() * Math.PI * 2;
                double phi = random.nextDouble() * Math.PI;
                double r = thickness * (0.8 + 0.2 * random.nextDouble());
                float ox = (float) (r * Math.sin(phi) * Math.cos(theta));
                float oy = (float) (r * Math.sin(phi) * Math.sin(theta));
                float oz = (float) (r * Math.cos(phi));
                // Adding the same instance to both lists keeps the plain and tagged views in step.
                Vector3f point = new Vector3f(x + ox, y + oy, z + oz);
                points.add(point);
                taggedPoints.add(new TaggedPoint(point, BodyPart.LEG, t));
            }
        }
    }
}
