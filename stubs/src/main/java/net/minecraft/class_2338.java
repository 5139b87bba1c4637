// Stand-in for Minecraft 1.21.1's util.math.BlockPos (intermediary class_2338): a block's position, packed
// into a long as the game packs it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class class_2338 extends class_2382 {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    private static final int SIZE_BITS_XZ = 26;
    private static final int SIZE_BITS_Y = 12;
    private static final long BITS_X = (1L << SIZE_BITS_XZ) - 1L;
    private static final long BITS_Y = (1L << SIZE_BITS_Y) - 1L;
    private static final long BITS_Z = (1L << SIZE_BITS_XZ) - 1L;
    private static final int BIT_SHIFT_Z = SIZE_BITS_Y;
    private static final int BIT_SHIFT_X = SIZE_BITS_Y + SIZE_BITS_XZ;

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static long method_10064(int x, int y, int z) {
        long packed = 0L;
        packed |= ((long) x & BITS_X) << BIT_SHIFT_X;
        packed |= ((long) y & BITS_Y);
        packed |= ((long) z & BITS_Z) << BIT_SHIFT_Z;
        return packed;
    }

    public static class_2338 method_10092(long packed) {
        int x = (int) (packed << (64 - BIT_SHIFT_X - SIZE_BITS_XZ) >> (64 - SIZE_BITS_XZ));
        int y = (int) (packed << (64 - SIZE_BITS_Y) >> (64 - SIZE_BITS_Y));
        int z = (int) (packed << (64 - BIT_SHIFT_Z - SIZE_BITS_XZ) >> (64 - SIZE_BITS_XZ));
        return new class_2338(x, y, z);
    }

    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static class_2338 method_49638(class_2374 pos) {
        return method_49637(pos.method_10216(), pos.method_10214(), pos.method_10215());
    }

    public long method_10063() {
        return method_10064(method_10263(), method_10264(), method_10260());
    }

    public class_2338 method_10062() {
        return this;
    }

    public class_2338.class_2339 method_25503() {
        return new class_2339(method_10263(), method_10264(), method_10260());
    }

    public class_243 method_46558() {
        return class_243.method_24953(this);
    }

    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new class_2338(method_10263() + dx, method_10264() + dy, method_10260() + dz);
    }

    public class_2338 method_10079(class_2350 direction, int distance) {
        return distance == 0 ? this : method_10069(direction.method_10148() * distance, direction.method_10164() * distance, direction.method_10165() * distance);
    }

    public class_2338 method_10093(class_2350 direction) {
        return method_10079(direction, 1);
    }

    public class_2338 method_10084() {
        return method_10079(class_2350.field_11036, 1);
    }

    public class_2338 method_10086(int distance) {
        return method_10079(class_2350.field_11036, distance);
    }

    public class_2338 method_10074() {
        return method_10079(class_2350.field_11033, 1);
    }

    public class_2338 method_10087(int distance) {
        return method_10079(class_2350.field_11033, distance);
    }

    public class_2338 method_10095() {
        return method_10079(class_2350.field_11043, 1);
    }

    public class_2338 method_10072() {
        return method_10079(class_2350.field_11035, 1);
    }

    public class_2338 method_10067() {
        return method_10079(class_2350.field_11039, 1);
    }

    public class_2338 method_10078() {
        return method_10079(class_2350.field_11034, 1);
    }

    public static Iterable<class_2338> method_10097(class_2338 start, class_2338 end) {
        return method_10094(Math.min(start.method_10263(), end.method_10263()), Math.min(start.method_10264(), end.method_10264()),
            Math.min(start.method_10260(), end.method_10260()), Math.max(start.method_10263(), end.method_10263()),
            Math.max(start.method_10264(), end.method_10264()), Math.max(start.method_10260(), end.method_10260()));
    }

    /** Every position in the box, x fastest, then y, then z; the game hands out one mutable position, so does this. */
    public static Iterable<class_2338> method_10094(int startX, int startY, int startZ, int endX, int endY, int endZ) {
        int sizeX = endX - startX + 1;
        int sizeY = endY - startY + 1;
        int sizeZ = endZ - startZ + 1;
        long count = (long) sizeX * sizeY * sizeZ;
        return () -> new java.util.Iterator<>() {
            private final class_2339 pos = new class_2339();
            private long index;

            @Override
            public boolean hasNext() {
                return index < count;
            }

            @Override
            public class_2338 next() {
                int x = (int) (index % sizeX);
                int y = (int) (index / sizeX % sizeY);
                int z = (int) (index / sizeX / sizeY);
                index++;
                return pos.method_10103(startX + x, startY + y, startZ + z);
            }
        };
    }

    /** The nearest position (by squared distance) within the given horizontal and vertical range that passes the test. */
    public static Optional<class_2338> method_25997(class_2338 pos, int horizontalRange, int verticalRange, Predicate<class_2338> condition) {
        List<class_2338> candidates = new ArrayList<>();
        for (class_2338 p : method_10094(pos.method_10263() - horizontalRange, pos.method_10264() - verticalRange, pos.method_10260() - horizontalRange,
                pos.method_10263() + horizontalRange, pos.method_10264() + verticalRange, pos.method_10260() + horizontalRange)) {
            candidates.add(p.method_10062());
        }
        // Candidates go by squared straight-line distance, ties in x-then-y-then-z order, and the
        // whole box is built first; the game walks outward by Manhattan distance and stops at the
        // first match, so from (0,0,0), with both passing, (1,1,0) (squared 2) always wins over
        // (2,0,0) (squared 4) here, while the game, seeing both at Manhattan distance 2, may
        // return either.
        candidates.sort(java.util.Comparator.comparingDouble(p -> p.method_10262(pos)));
        for (class_2338 p : candidates) {
            if (condition.test(p)) {
                return Optional.of(p);
            }
        }
        return Optional.empty();
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            this(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(method_10263(), method_10264(), method_10260());
        }

        @Override
        public class_2338 method_10069(int dx, int dy, int dz) {
            return super.method_10069(dx, dy, dz).method_10062();
        }

        @Override
        public class_2338 method_10079(class_2350 direction, int distance) {
            return super.method_10079(direction, distance).method_10062();
        }

        public class_2338.class_2339 method_10103(int x, int y, int z) {
            setXyz(x, y, z);
            return this;
        }

        public class_2338.class_2339 method_10101(class_2382 pos) {
            return method_10103(pos.method_10263(), pos.method_10264(), pos.method_10260());
        }

        public class_2338.class_2339 method_25505(class_2382 pos, class_2350 direction) {
            return method_10103(pos.method_10263() + direction.method_10148(), pos.method_10264() + direction.method_10164(), pos.method_10260() + direction.method_10165());
        }

        public class_2338.class_2339 method_10098(class_2350 direction) {
            return method_10100(direction.method_10148(), direction.method_10164(), direction.method_10165());
        }

        public class_2338.class_2339 method_10100(int dx, int dy, int dz) {
            return method_10103(method_10263() + dx, method_10264() + dy, method_10260() + dz);
        }

        public class_2338.class_2339 method_33098(int y) {
            return method_10103(method_10263(), y, method_10260());
        }
    }
}
