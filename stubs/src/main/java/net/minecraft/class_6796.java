// Stand-in for Minecraft 1.21.1's world.gen.feature.PlacedFeature (intermediary class_6796): a configured feature
// with the placement modifiers that pick where it is tried.
package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

public record class_6796(class_2975<?, ?> comp_334, List<class_6797> comp_335) {
    public boolean method_39644(class_5281 world, class_2794 generator, class_5819 random, class_2338 pos) {
        Stream<class_2338> positions = Stream.of(pos);
        for (class_6797 modifier : comp_335) {
            positions = positions.flatMap(p -> modifier.method_14452(world, random, p));
        }
        boolean generated = false;
        for (class_2338 p : (Iterable<class_2338>) positions::iterator) {
            generated |= comp_334.method_12862(world, generator, random, p);
        }
        return generated;
    }
}
