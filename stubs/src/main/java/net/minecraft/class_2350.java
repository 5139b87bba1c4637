// Stand-in for Minecraft 1.21.1's util.math.Direction (intermediary class_2350): DOWN, UP, NORTH, SOUTH, WEST, EAST.
package net.minecraft;

public enum class_2350 {
    field_11033(0, 1, 0, -1, 0, class_2351.field_11052),
    field_11036(1, 0, 0, 1, 0, class_2351.field_11052),
    field_11043(2, 3, 0, 0, -1, class_2351.field_11051),
    field_11035(3, 2, 0, 0, 1, class_2351.field_11051),
    field_11039(4, 5, -1, 0, 0, class_2351.field_11048),
    field_11034(5, 4, 1, 0, 0, class_2351.field_11048);

    private final int id;
    private final int oppositeId;
    private final class_2382 vector;
    private final class_2351 axis;

    class_2350(int id, int oppositeId, int x, int y, int z, class_2351 axis) {
        this.id = id;
        this.oppositeId = oppositeId;
        this.vector = new class_2382(x, y, z);
        this.axis = axis;
    }

    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 best = field_11043;
        double bestDot = Float.MIN_VALUE;
        for (class_2350 direction : values()) {
            double dot = x * direction.vector.method_10263() + y * direction.vector.method_10264() + z * direction.vector.method_10260();
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }

    public int method_10146() {
        return id;
    }

    public int method_10148() {
        return vector.method_10263();
    }

    public int method_10164() {
        return vector.method_10264();
    }

    public int method_10165() {
        return vector.method_10260();
    }

    public class_2382 method_10163() {
        return vector;
    }

    public class_2350 method_10153() {
        return values()[oppositeId];
    }

    public class_2351 method_10166() {
        return axis;
    }

    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            // The message shows the constant's declared name, because this enum does not override
            // toString; the game's Direction prints its lowercase name, such as north.
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public enum class_2351 {
        field_11048,
        field_11052,
        field_11051;

        public boolean method_10179() {
            return this != field_11052;
        }
    }
}
