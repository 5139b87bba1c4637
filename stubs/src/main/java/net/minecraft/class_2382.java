// Stand-in for Minecraft 1.21.1's util.math.Vec3i (intermediary class_2382): three integer coordinates.
package net.minecraft;

public class class_2382 implements Comparable<class_2382> {
    private int x;
    private int y;
    private int z;

    public class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    protected void setXyz(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_10262(class_2382 other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public int method_19455(class_2382 other) {
        return Math.abs(x - other.x) + Math.abs(y - other.y) + Math.abs(z - other.z);
    }

    public boolean method_19771(class_2382 other, double distance) {
        return method_10262(other) < distance * distance;
    }

    @Override
    public int compareTo(class_2382 other) {
        if (y != other.y) {
            return y - other.y;
        }
        if (z != other.z) {
            return z - other.z;
        }
        return x - other.x;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        // Gives "[x, y, z]"; the game builds its text with named fields instead, as x=1, y=2, z=3
        // inside braces.
        return "[" + x + ", " + y + ", " + z + "]";
    }
}
