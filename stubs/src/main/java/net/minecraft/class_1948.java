// Stand-in for Minecraft 1.21.1's world.SpawnHelper (intermediary class_1948): the natural spawning of monsters in the
// chunks near players, as the game does it each tick (the other spawn groups are left out): below the monster caps,
// packs of the biome's monster spawn entries at random places of the chunk, each passing its type's spawn location
// and spawn predicate (class_1317) for a natural spawn.
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_1948 {
    private static final int CHUNK_AREA = 289;
    private static final int LIMIT_PER_CHUNK = 4;

    private class_1948() {
    }

    /** The game's setupSpawn: the monsters that count towards the caps (those that may despawn), in all and near each player. */
    public static class_5262 method_27821(int spawningChunkCount, Iterable<class_1297> entities, List<class_3222> players) {
        class_5262 info = new class_5262(spawningChunkCount, players);
        for (class_1297 entity : entities) {
            if (entity instanceof class_1308 mob && !mob.method_5947() && mob.method_5864().method_5891() == class_1311.field_6302) {
                info.count(mob);
            }
        }
        return info;
    }

    /** The game's spawn for one chunk; of the spawn groups only monsters are modelled. */
    public static void method_27822(class_3218 world, class_2818 chunk, class_5262 info, boolean spawnAnimals, boolean spawnMonsters,
                                    boolean rareSpawn) {
        if (spawnMonsters && info.isBelowCap(chunk.method_12004())) {
            method_8663(world, chunk, info);
        }
    }

    /** The game's spawnEntitiesInChunk: three tries of a pack around a random open place of the chunk. */
    private static void method_8663(class_3218 world, class_2818 chunk, class_5262 info) {
        class_5819 random = world.field_9229;
        class_1923 chunkPos = chunk.method_12004();
        int startX = chunkPos.method_8326() + random.method_43048(16);
        int startZ = chunkPos.method_8328() + random.method_43048(16);
        int bottomY = world.method_31607();
        int y = bottomY + random.method_43048(world.method_8624(class_2902.class_2903.field_13202, startX, startZ) - bottomY + 1);
        class_2338 start = new class_2338(startX, y, startZ);
        if (y < bottomY + 1 || world.method_8320(start).method_26212(world, start)) {
            return;
        }
        List<class_5483.SpawnEntry> entries = world.method_23753(start).comp_349().method_30966().entries(class_1311.field_6302);
        int spawned = 0;
        for (int tries = 0; tries < 3; tries++) {
            int x = startX;
            int z = startZ;
            class_5483.SpawnEntry entry = null;
            class_1315 entityData = null;
            int packSize = class_3532.method_15384(random.method_43057() * 4.0F);
            for (int i = 0; i < packSize; i++) {
                x += random.method_43048(6) - random.method_43048(6);
                z += random.method_43048(6) - random.method_43048(6);
                class_2338 pos = new class_2338(x, y, z);
                double squaredDistance = closestPlayerSquaredDistance(world, x + 0.5, y, z + 0.5);
                if (!isAcceptableSpawnPosition(world, pos, squaredDistance)) {
                    continue;
                }
                if (entry == null) {
                    entry = pickRandomSpawnEntry(entries, random);
                    if (entry == null) {
                        break;
                    }
                    packSize = entry.minGroupSize() + random.method_43048(1 + entry.maxGroupSize() - entry.minGroupSize());
                }
                class_1299<?> type = class_7923.field_41177.method_10223(entry.type());
                if (type == null || !canSpawn(world, type, pos) || !(type.method_5883(world) instanceof class_1308 mob)) {
                    continue;
                }
                mob.method_5808(x + 0.5, y, z + 0.5, random.method_43057() * 360.0F, 0.0F);
                entityData = mob.method_5943(world, world.method_8404(mob.method_24515()), class_3730.field_16459, entityData);
                world.method_8649(mob);
                info.count(mob);
                if (++spawned >= LIMIT_PER_CHUNK) {
                    return;
                }
            }
        }
    }

    private static double closestPlayerSquaredDistance(class_3218 world, double x, double y, double z) {
        double closest = Double.MAX_VALUE;
        for (class_3222 player : world.method_18766(player -> !player.method_7325())) {
            closest = Math.min(closest, player.method_5649(x, y, z));
        }
        return closest;
    }

    /** More than 24 blocks from the closest player and from the spawn point, in a loaded chunk. */
    private static boolean isAcceptableSpawnPosition(class_3218 world, class_2338 pos, double squaredDistance) {
        if (squaredDistance <= 576.0 || squaredDistance == Double.MAX_VALUE) {
            return false;
        }
        class_2338 spawn = world.method_43126();
        double dx = pos.method_10263() + 0.5 - spawn.method_10263();
        double dy = pos.method_10264() - spawn.method_10264();
        double dz = pos.method_10260() + 0.5 - spawn.method_10260();
        return dx * dx + dy * dy + dz * dz >= 576.0 && world.method_22340(pos);
    }

    private static class_5483.SpawnEntry pickRandomSpawnEntry(List<class_5483.SpawnEntry> entries, class_5819 random) {
        int total = 0;
        for (class_5483.SpawnEntry entry : entries) {
            total += entry.weight();
        }
        int roll = total > 0 ? random.method_43048(total) : 0;
        for (class_5483.SpawnEntry entry : entries) {
            roll -= entry.weight();
            if (roll < 0) {
                return entry;
            }
        }
        return null;
    }

    /** The type's spawn location and predicate for a natural spawn, and room for its box. */
    private static boolean canSpawn(class_3218 world, class_1299<?> type, class_2338 pos) {
        if (type.method_5891() == class_1311.field_17715 || !class_1317.method_56558(type, world, pos)
                || !class_1317.method_20638(type, world, class_3730.field_16459, pos, world.field_9229)) {
            return false;
        }
        double x = pos.method_10263() + 0.5;
        double z = pos.method_10260() + 0.5;
        double half = type.method_17685() / 2.0;
        return world.method_8587(null, new class_238(x - half, pos.method_10264(), z - half, x + half, pos.method_10264() + type.method_18388(), z + half));
    }

    /** A chunk is near a player (not a spectator) when its centre lies within 128 blocks of the player, as in the game. */
    static boolean isNearPlayer(class_3222 player, class_1923 chunk) {
        double dx = chunk.method_8326() + 8 - player.method_23317();
        double dz = chunk.method_8328() + 8 - player.method_23321();
        return !player.method_7325() && dx * dx + dz * dz < 16384.0;
    }

    /** The game's SpawnHelper.Info with its density capper: the monsters counted in all, and near each player. */
    public static final class class_5262 {
        private final int spawningChunkCount;
        private final List<class_3222> players;
        private final Map<class_3222, Integer> monstersNearPlayer = new HashMap<>();
        private int monsters;

        private class_5262(int spawningChunkCount, List<class_3222> players) {
            this.spawningChunkCount = spawningChunkCount;
            this.players = players;
        }

        private void count(class_1308 mob) {
            monsters++;
            for (class_3222 player : players) {
                if (isNearPlayer(player, mob.method_31476())) {
                    monstersNearPlayer.merge(player, 1, Integer::sum);
                }
            }
        }

        /** Below the cap for the spawning chunks, and below the cap near one of the players this chunk is near. */
        private boolean isBelowCap(class_1923 chunk) {
            int capacity = class_1311.field_6302.method_6134();
            if (monsters >= capacity * spawningChunkCount / CHUNK_AREA) {
                return false;
            }
            for (class_3222 player : players) {
                if (isNearPlayer(player, chunk) && monstersNearPlayer.getOrDefault(player, 0) < capacity) {
                    return true;
                }
            }
            return false;
        }
    }
}
