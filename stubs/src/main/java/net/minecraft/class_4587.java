// Stand-in for Minecraft 1.21.1's client.util.math.MatrixStack (intermediary class_4587): a stack of position and
// normal matrices (JOML), transformed as the game does.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4587.class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new class_4587.class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    public void method_46416(float x, float y, float z) {
        stack.getLast().positionMatrix.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        class_4587.class_4665 entry = stack.getLast();
        entry.positionMatrix.scale(x, y, z);
        if (Math.abs(x) == Math.abs(y) && Math.abs(y) == Math.abs(z)) {
            if (x < 0.0F || y < 0.0F || z < 0.0F) {
                entry.normalMatrix.scale(Math.signum(x), Math.signum(y), Math.signum(z));
            }
        } else {
            // The game also marks such an entry as needing its normals renormalised; this stub
            // keeps no such flag.
            entry.normalMatrix.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void method_22907(Quaternionf quaternion) {
        class_4587.class_4665 entry = stack.getLast();
        entry.positionMatrix.rotate(quaternion);
        entry.normalMatrix.rotate(quaternion);
    }

    public void method_34425(Matrix4f matrix) {
        stack.getLast().positionMatrix.mul(matrix);
    }

    public void method_22903() {
        class_4587.class_4665 top = stack.getLast();
        stack.addLast(new class_4587.class_4665(new Matrix4f(top.positionMatrix), new Matrix3f(top.normalMatrix)));
    }

    public void method_22909() {
        stack.removeLast();
    }

    public class_4587.class_4665 method_23760() {
        return stack.getLast();
    }

    public static final class class_4665 {
        final Matrix4f positionMatrix;
        final Matrix3f normalMatrix;

        class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
            this.positionMatrix = positionMatrix;
            this.normalMatrix = normalMatrix;
        }

        public Matrix4f method_23761() {
            return positionMatrix;
        }

        public Matrix3f method_23762() {
            return normalMatrix;
        }
    }
}
