// Stand-in for Minecraft 1.21.1's server.world.ServerChunkLoadingManager (intermediary class_3898): the holders of a
// world's loaded chunks, its noise config and generation context, and who tracks which entity.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class class_3898 {
    private final class_3218 world;
    private volatile Long2ObjectLinkedOpenHashMap<class_3193> field_17220 = new Long2ObjectLinkedOpenHashMap<>();
    private class_7138 field_37278;
    private class_9312 field_51861;
    private final Map<Integer, class_3898.class_3208> entityTrackers = new HashMap<>();

    public class_3898(class_3218 world, class_2794 generator, class_7138 noiseConfig) {
        this.world = world;
        this.field_37278 = noiseConfig;
        this.field_51861 = new class_9312(world, generator, null, null, null);
    }

    public class_7138 method_41244() {
        return field_37278;
    }

    public void onChunkLoaded(class_2818 chunk) {
        field_17220.put(chunk.method_12004().method_8324(), new class_3193(chunk.method_12004(), chunk));
    }

    /** Starts tracking an entity: every player of the world sees it, as if it were in their view distance. */
    public void method_18701(class_1297 entity) {
        class_3898.class_3208 tracker = new class_3898.class_3208(entity);
        entityTrackers.put(entity.method_5628(), tracker);
        for (class_3222 player : world.method_18456()) {
            tracker.method_18736(player);
        }
    }

    public void method_18716(class_1297 entity) {
        class_3898.class_3208 tracker = entityTrackers.remove(entity.method_5628());
        if (tracker != null) {
            for (class_5629 handler : Set.copyOf(tracker.field_18250)) {
                tracker.field_18246.method_14302(handler.method_32311());
            }
        }
    }

    /** Whether the player is told about the entity (it is in the entity's tracker's listeners). */
    public boolean isTracking(class_1297 entity, class_3222 player) {
        class_3898.class_3208 tracker = entityTrackers.get(entity.method_5628());
        return tracker != null && tracker.field_18250.contains(player.field_13987);
    }

    /** A player entered the world: each entity's tracker decides whether the player sees it. */
    public void updateTrackers(class_3222 player) {
        for (class_3898.class_3208 tracker : entityTrackers.values()) {
            tracker.method_18736(player);
        }
    }

    public class class_3208 {
        final class_3231 field_18246;
        final class_1297 field_18247;
        final Set<class_5629> field_18250 = new HashSet<>();

        public class_3208(class_1297 entity) {
            this.field_18247 = entity;
            this.field_18246 = new class_3231(entity);
        }

        public void method_18736(class_3222 player) {
            if (player == field_18247) {
                return;
            }
            if (player.method_37908() == field_18247.method_37908()) {
                if (field_18250.add(player.field_13987)) {
                    field_18246.method_18760(player);
                }
            } else if (field_18250.remove(player.field_13987)) {
                field_18246.method_14302(player);
            }
        }
    }
}
