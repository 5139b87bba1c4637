// Stand-in for Minecraft 1.21.1's util.math.AffineTransformation (intermediary class_4590): a translation, a left
// rotation, a scale and a right rotation (missing parts are the identity), and the matrix they make.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_4590 {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    /**
     * Keeps only the four parts and computes no matrix, unlike the game's class, which also builds
     * the transformation matrix from them.
     */
    public class_4590(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = translation != null ? new Vector3f(translation) : new Vector3f();
        this.leftRotation = leftRotation != null ? new Quaternionf(leftRotation) : new Quaternionf();
        this.scale = scale != null ? new Vector3f(scale) : new Vector3f(1.0F, 1.0F, 1.0F);
        this.rightRotation = rightRotation != null ? new Quaternionf(rightRotation) : new Quaternionf();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_4590 other && translation.equals(other.translation) && leftRotation.equals(other.leftRotation)
                && scale.equals(other.scale) && rightRotation.equals(other.rightRotation);
    }

    @Override
    public int hashCode() {
        return ((translation.hashCode() * 31 + leftRotation.hashCode()) * 31 + scale.hashCode()) * 31 + rightRotation.hashCode();
    }

    @Override
    public String toString() {
        return "AffineTransformation[" + translation + ", " + leftRotation + ", " + scale + ", " + rightRotation + "]";
    }
}
