// Stand-in for Minecraft 1.21.1's entity.SpawnRestriction (intermediary class_1317): where and under which rule each
// entity type may spawn naturally.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1317 {
    private static final Map<class_1299<?>, Entry> RESTRICTIONS = new HashMap<>();

    public static <T extends class_1308> void method_20637(class_1299<T> type, class_9168 location, class_2902.class_2903 heightmapType,
                                                          class_1317.class_4306<T> predicate) {
        if (RESTRICTIONS.put(type, new Entry(heightmapType, location, predicate)) != null) {
            throw new IllegalStateException("Restriction already registered for " + type);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_1297> boolean method_20638(class_1299<T> type, class_5425 world, class_3730 spawnReason, class_2338 pos, class_5819 random) {
        Entry entry = RESTRICTIONS.get(type);
        return entry == null || ((class_1317.class_4306<T>) entry.predicate).test(type, world, spawnReason, pos, random);
    }

    /** Whether the type's spawn location (on the ground, or anywhere when none was registered) suits the position. */
    public static boolean method_56558(class_1299<?> type, class_4538 world, class_2338 pos) {
        Entry entry = RESTRICTIONS.get(type);
        return entry == null || entry.location.method_56580(world, pos, type);
    }

    private record Entry(class_2902.class_2903 heightmapType, class_9168 location, class_1317.class_4306<?> predicate) {
    }

    @FunctionalInterface
    public interface class_4306<T extends class_1297> {
        boolean test(class_1299<T> type, class_5425 world, class_3730 spawnReason, class_2338 pos, class_5819 random);
    }
}
