/*
 * Moves players between the Upside Down and the Abyss on each server tick, but only while
 * ImmersivePortalsCompat reports not loaded. A player whose bounding box reaches the Upside Down's
 * top limit is placed in the Abyss in the same X/Z column. A player whose box drops to the Abyss's
 * bottom limit is placed near the top of the Upside Down. Destinations come from ring-by-ring
 * searches outward from that column, after the nearby chunks are loaded. Two UUID-keyed maps of
 * expiry ticks, a short teleport cooldown and a one-shot landing protection, are pruned every tick
 * and cleared when the server stops.
 */
package org.lorderia.strangerthings.compat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

public final class AbyssBoundaryTeleportFallback {
    /**
     * While this cooldown runs, shouldProcess skips the player, so arriving just past the far
     * boundary cannot bounce them straight back.
     */
    private static final int TELEPORT_COOLDOWN_TICKS = 40;
    /**
     * 20 ticks times 60 gives 1200 ticks, one minute, unless ground or water ends the protection
     * sooner.
     */
    private static final int LANDING_PROTECTION_TICKS = 20 * 60;
    /**
     * A radius of 1 loads a 3x3 square of chunks around the destination column.
     */
    private static final int DEST_CHUNK_RADIUS = 1;
    private static final int ABYSS_SAFE_SEARCH_RADIUS = 8;
    private static final int ABYSS_SAFE_SEARCH_HEIGHT = 96;
    private static final int UPSIDE_DOWN_TOP_SEARCH_RADIUS = 6;
    private static final int UPSIDE_DOWN_TOP_SEARCH_DEPTH = 48;
    private static final Map<UUID, Long> TELEPORT_COOLDOWNS = new HashMap<>();
    /**
     * Only teleportToUpsideDown adds entries here; each entry is removed by
     * consumeProtectedLanding, by touching ground or water, or by expiry.
     */
    private static final Map<UUID, Long> PROTECTED_LANDINGS = new HashMap<>();

    private AbyssBoundaryTeleportFallback() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(AbyssBoundaryTeleportFallback::tick);
        // Tick counts are not reset between server runs here, so clearing on stop keeps one run's
        // expiry ticks from carrying into the next.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            TELEPORT_COOLDOWNS.clear();
            PROTECTED_LANDINGS.clear();
        });
    }

    /**
     * Scans upward from one block above the world bottom, at most 96 blocks, in rings out to 8
     * columns, for feet space with a solid floor. It returns the bottom center of the first hit.
     * Example: with a bottom of -64, minY is -63 and maxY is min(top - 2, 33).
     */
    public static class_243 findSafeAbyssArrival(class_3218 abyssWorld, int x, int z) {
        int minY = abyssWorld.method_31607() + 1;
        int maxY = Math.min(abyssWorld.method_31600() - 2, minY + ABYSS_SAFE_SEARCH_HEIGHT);
        class_243 safeBottom = findStandingPosition(abyssWorld, x, z, minY, maxY, ABYSS_SAFE_SEARCH_RADIUS);
        if (safeBottom != null) {
            return safeBottom;
        }

        // The fallback uses the heightmap top of the centre column. An empty column, one at or
        // below the bottom, is treated as height max(bottom + 2, 80), so a bottom of 0 gives y 81,
        // always capped at top - 2.
        int surfaceY = abyssWorld.method_8624(class_2902.class_2903.field_13203, x, z);
        if (surfaceY <= abyssWorld.method_31607()) {
            surfaceY = Math.max(abyssWorld.method_31607() + 2, 80);
        }
        return new class_243(x + 0.5, Math.min(surfaceY + 1.0, abyssWorld.method_31600() - 2.0), z + 0.5);
    }

    /**
     * Returns true at most once per protected landing and zeroes fall distance when it does. The
     * entry is removed on both outcomes. An expiry equal to the current tick still counts as valid
     * because the test is strict.
     */
    public static boolean consumeProtectedLanding(class_1309 entity) {
        MinecraftServer server = entity.method_5682();
        if (server == null) {
            return false;
        }

        Long expiryTick = PROTECTED_LANDINGS.get(entity.method_5667());
        if (expiryTick == null) {
            return false;
        }

        long now = server.method_3780();
        if (expiryTick < now) {
            PROTECTED_LANDINGS.remove(entity.method_5667());
            return false;
        }

        PROTECTED_LANDINGS.remove(entity.method_5667());
        entity.field_6017 = 0.0F;
        return true;
    }

    private static void tick(MinecraftServer server) {
        // Immersive Portals handles the boundary crossing itself when present
        if (ImmersivePortalsCompat.isLoaded()) {
            return;
        }

        class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        class_3218 abyss = server.method_3847(AbyssDimension.ABYSS_LEVEL_KEY);
        if (upsideDown == null || abyss == null) {
            return;
        }

        long now = server.method_3780();
        // Pruning first keeps both maps bounded even for players who never reach shouldProcess
        // again.
        pruneExpired(now);
        for (class_3222 player : server.method_3760().method_14571()) {
            // Reaching ground or water without consuming the protection discards it, so it cannot
            // linger for a later fall.
            if (player.method_24828() || player.method_5799()) {
                PROTECTED_LANDINGS.remove(player.method_5667());
            }
            if (!shouldProcess(player, now)) {
                continue;
            }

            class_3218 playerWorld = player.method_51469();
            // playerWorld is read before any teleport, so a player moved to the Abyss here cannot
            // match the Abyss floor check in the same pass.
            if (playerWorld == upsideDown && hasCrossedUpsideDownCeiling(player, upsideDown)) {
                teleportToAbyss(player, abyss, now);
                continue;
            }

            if (playerWorld == abyss && hasCrossedAbyssFloor(player, abyss)) {
                teleportToUpsideDown(player, upsideDown, now);
            }
        }
    }

    /**
     * Dead players, spectators and riders are skipped. Because the expiry test is strict, a
     * cooldown set at tick 100 (expiry 140) still blocks at tick 140 and clears at 141.
     */
    private static boolean shouldProcess(class_3222 player, long now) {
        if (!player.method_5805() || player.method_7325() || player.method_5765()) {
            return false;
        }

        Long cooldownExpiry = TELEPORT_COOLDOWNS.get(player.method_5667());
        if (cooldownExpiry == null) {
            return true;
        }

        if (cooldownExpiry < now) {
            TELEPORT_COOLDOWNS.remove(player.method_5667());
            return true;
        }

        return false;
    }

    private static void pruneExpired(long now) {
        pruneMap(TELEPORT_COOLDOWNS, now);
        pruneMap(PROTECTED_LANDINGS, now);
    }

    private static void pruneMap(Map<UUID, Long> map, long now) {
        // Removing through the iterator avoids a ConcurrentModificationException from removing
        // while iterating the entry set.
        Iterator<Map.Entry<UUID, Long>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() < now) {
                iterator.remove();
            }
        }
    }

    private static boolean hasCrossedUpsideDownCeiling(class_3222 player, class_3218 world) {
        class_238 bounds = player.method_5829();
        // The top of the box reaching the world's top limit, not the feet, triggers the crossing.
        return bounds.field_1325 >= world.method_31600();
    }

    private static boolean hasCrossedAbyssFloor(class_3222 player, class_3218 world) {
        class_238 bounds = player.method_5829();
        // The bottom of the box at or below the world's bottom limit triggers the return.
        return bounds.field_1322 <= world.method_31607();
    }

    private static void teleportToAbyss(class_3222 player, class_3218 abyssWorld, long now) {
        int targetX = player.method_31477();
        int targetZ = player.method_31479();
        // Chunks are loaded before searching so the block and heightmap reads see generated
        // terrain rather than unloaded columns.
        preloadChunks(abyssWorld, targetX, targetZ, DEST_CHUNK_RADIUS);

        class_243 dest = findSafeAbyssArrival(abyssWorld, targetX, targetZ);
        player.method_48105(
            abyssWorld,
            dest.field_1352,
            dest.field_1351,
            dest.field_1350,
            Set.of(),
            player.method_36454(),
            player.method_36455()
        );
        // Zeroing velocity, flagging the change for the client and resetting fall distance stops
        // momentum and earlier falling from carrying through the teleport.
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        TELEPORT_COOLDOWNS.put(player.method_5667(), now + TELEPORT_COOLDOWN_TICKS);
        StrangerThingsMod.LOGGER.debug("[AbyssFallback] Teleported {} from Upside Down ceiling into Abyss at {}",
            player.method_5477().getString(), class_2338.method_49638(dest));
    }

    private static void teleportToUpsideDown(class_3222 player, class_3218 upsideDownWorld, long now) {
        int targetX = player.method_31477();
        int targetZ = player.method_31479();
        preloadChunks(upsideDownWorld, targetX, targetZ, DEST_CHUNK_RADIUS);

        class_243 dest = findSafeUpsideDownExit(upsideDownWorld, targetX, targetZ);
        player.method_48105(
            upsideDownWorld,
            dest.field_1352,
            dest.field_1351,
            dest.field_1350,
            Set.of(),
            player.method_36454(),
            player.method_36455()
        );
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        TELEPORT_COOLDOWNS.put(player.method_5667(), now + TELEPORT_COOLDOWN_TICKS);
        // Only this direction grants landing protection, since findSafeUpsideDownExit requires no
        // floor and the player may drop from near the top.
        PROTECTED_LANDINGS.put(player.method_5667(), now + LANDING_PROTECTION_TICKS);
        StrangerThingsMod.LOGGER.debug("[AbyssFallback] Teleported {} from Abyss floor to Upside Down at {}",
            player.method_5477().getString(), class_2338.method_49638(dest));
    }

    /**
     * Scans downward from two below the top for two open blocks, up to 48 blocks and 6 rings out.
     * Example: top 320 gives maxY 318 and minY max(bottom + 1, 270).
     */
    private static class_243 findSafeUpsideDownExit(class_3218 upsideDownWorld, int x, int z) {
        int maxY = upsideDownWorld.method_31600() - 2;
        int minY = Math.max(upsideDownWorld.method_31607() + 1, maxY - UPSIDE_DOWN_TOP_SEARCH_DEPTH);

        class_243 topAir = findOpenAirPosition(upsideDownWorld, x, z, maxY, minY, UPSIDE_DOWN_TOP_SEARCH_RADIUS);
        if (topAir != null) {
            return topAir;
        }

        int surfaceY = upsideDownWorld.method_8624(class_2902.class_2903.field_13203, x, z);
        // An empty column falls back to minY, and the result is capped at maxY so the player is
        // never placed above the scanned range.
        if (surfaceY <= upsideDownWorld.method_31607()) {
            surfaceY = minY;
        }

        return new class_243(x + 0.5, Math.min(surfaceY + 1.0, maxY), z + 0.5);
    }

    private static void preloadChunks(class_3218 world, int blockX, int blockZ, int radius) {
        // Arithmetic shift floors for negatives, so block -1 is chunk -1 and block -17 is chunk
        // -2.
        int chunkX = blockX >> 4;
        int chunkZ = blockZ >> 4;
        for (int x = chunkX - radius; x <= chunkX + radius; x++) {
            for (int z = chunkZ - radius; z <= chunkZ + radius; z++) {
                world.method_8497(x, z);
            }
        }
    }

    @Nullable
    private static class_243 findStandingPosition(
        class_3218 world, int centerX, int centerZ, int minY, int maxY, int horizontalRadius
    ) {
        // Rings are squares at Chebyshev distance, so radius 0 checks only the centre column and
        // radius r checks 8r columns. The first hit wins: nearer rings come first, and within a
        // ring dx then dz order decides.
        for (int radius = 0; radius <= horizontalRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only visit the outer ring of the current radius
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }

                    int x = centerX + dx;
                    int z = centerZ + dz;
                    // Scanning upward from minY makes the lowest standing spot in a column win.
                    for (int y = minY; y <= maxY; y++) {
                        class_2338 feetPos = new class_2338(x, y, z);
                        if (hasStandingSpace(world, feetPos)) {
                            return class_243.method_24955(feetPos);
                        }
                    }
                }
            }
        }

        return null;
    }

    @Nullable
    private static class_243 findOpenAirPosition(
        class_3218 world, int centerX, int centerZ, int maxY, int minY, int horizontalRadius
    ) {
        for (int radius = 0; radius <= horizontalRadius; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Only visit the outer ring of the current radius
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) {
                        continue;
                    }

                    int x = centerX + dx;
                    int z = centerZ + dz;
                    // Scanning downward from maxY makes the highest open spot in a column win.
                    for (int y = maxY; y >= minY; y--) {
                        class_2338 feetPos = new class_2338(x, y, z);
                        if (hasOpenPlayerSpace(world, feetPos)) {
                            return class_243.method_24955(feetPos);
                        }
                    }
                }
            }
        }

        return null;
    }

    private static boolean hasStandingSpace(class_3218 world, class_2338 feetPos) {
        return hasStableFloor(world, feetPos.method_10074()) && hasOpenPlayerSpace(world, feetPos);
    }

    private static boolean hasStableFloor(class_3218 world, class_2338 floorPos) {
        // Any non-empty collision shape counts as a floor, including partial blocks; a fluid block
        // with no collision does not.
        return !world.method_8320(floorPos).method_26220(world, floorPos).method_1110();
    }

    private static boolean hasOpenPlayerSpace(class_3218 world, class_2338 feetPos) {
        // Two blocks are checked because a standing player occupies the feet block and the one
        // above it.
        return isOpenForPlayer(world, feetPos) && isOpenForPlayer(world, feetPos.method_10084());
    }

    private static boolean isOpenForPlayer(class_3218 world, class_2338 pos) {
        // A block is open only if it holds no fluid and has an empty collision shape, so
        // non-colliding blocks still count as open.
        return world.method_8316(pos).method_15769()
            && world.method_8320(pos).method_26220(world, pos).method_1110();
    }
}
