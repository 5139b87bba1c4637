// Stand-in for Minecraft 1.21.1's world.gen.placementmodifier.HeightRangePlacementModifier (intermediary class_6795):
// moves the position to a height picked uniformly between two absolute heights.
package net.minecraft;

import java.util.stream.Stream;

public class class_6795 extends class_6797 {
    private final int minInclusive;
    private final int maxInclusive;

    private class_6795(int minInclusive, int maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public static class_6795 method_39634(int minInclusive, int maxInclusive) {
        return new class_6795(minInclusive, maxInclusive);
    }

    @Override
    public Stream<class_2338> method_14452(class_5281 world, class_5819 random, class_2338 pos) {
        int y = minInclusive + random.method_43048(maxInclusive - minInclusive + 1);
        return Stream.of(new class_2338(pos.method_10263(), y, pos.method_10260()));
    }
}
