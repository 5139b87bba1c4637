/*
 * Builds a walled, roofless canyon of stone blocks far out along the x axis and tracks which
 * players may escape from it. generateSharedLair and pregenerate both force-load the area's chunks
 * first, then call generateLairStructure. That method computes a height map, lays floor and
 * foundation, scatters debris, puddles, boulders, pillars and lights, then builds the walls and
 * finally carves the exit hole. The static playerLairs map is the only state shared between calls.
 * Each player's LairData (spawn, exit centre and the pose captured on entry) is stored there and
 * read back by getLairData and isInExitZone until cleanup removes it.
 */
package org.lorderia.strangerthings.world;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1540;
import net.minecraft.class_1542;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_6089;

import org.lorderia.strangerthings.StrangerThingsMod;

/**
 * All members are static, so there is one lair registry for the whole server process and the class
 * is never instantiated by this code.
 */
public class VecnaLairGenerator {

    /**
     * Fixed corner of the shared lair; the per-player lairs from pregenerate reuse LAIR_BASE_Y and
     * LAIR_BASE_Z but shift x by up to 9999.
     */
    public static final int LAIR_BASE_X = 300000;
    public static final int LAIR_BASE_Y = 64;
    public static final int LAIR_BASE_Z = 0;

    /**
     * Footprint in blocks: x runs 0..179 and z runs 0..349 from the origin, which is also the size
     * of the height map indexed [x][z].
     */
    public static final int LAIR_WIDTH = 180;
    public static final int LAIR_LENGTH = 350;
    /**
     * Height of the air column cleared above every floor block, so the floor's own height plus 100
     * ends up empty.
     */
    public static final int LAIR_HEIGHT = 100;
    /**
     * Wall top measured from the origin's y, not from the floor; the block at exactly this offset
     * is the wallTop variant.
     */
    public static final int WALL_HEIGHT = 120;

    /**
     * Extra chunks added on every side when force-loading, so walls and buttresses outside the
     * footprint also fall in loaded chunks.
     */
    private static final int LAIR_FORCELOAD_MARGIN_CHUNKS = 2;

    /**
     * z offset after which the floor flattens, grass appears and most decorations stop; several
     * loops compare against this value minus 15 to 25 as a buffer.
     */
    public static final int EXIT_ZONE_START_Z = 310;
    /**
     * Horizontal radius used by isInExitZone; with the shared exit at z offset 330, the circle
     * reaches from z 310 to 350 along the centre line, which matches EXIT_ZONE_START_Z and
     * LAIR_LENGTH.
     */
    public static final int EXIT_ZONE_RADIUS = 20;

    /**
     * Keyed by player UUID; entries are added by registerPlayerForEscape and pregenerate, replaced
     * by updateOriginalPosition and removed only by cleanup.
     */
    private static final Map<UUID, LairData> playerLairs = new HashMap<>();

    /**
     * Immutable record of where a player enters and leaves the lair, plus the position, yaw and
     * pitch captured when it was made; to change any field a new instance is stored in its place.
     */
    public static class LairData {
        public final class_2338 spawnPos;
        public final class_2338 exitCenter;
        public final class_243 originalPos;
        public final float originalYaw;
        public final float originalPitch;

        public LairData(class_2338 spawnPos, class_2338 exitCenter, class_243 originalPos, float yaw, float pitch) {
            this.spawnPos = spawnPos;
            this.exitCenter = exitCenter;
            this.originalPos = originalPos;
            this.originalYaw = yaw;
            this.originalPitch = pitch;
        }
    }

    /**
     * The shared lair's spawn and exit are fixed offsets from this corner; the spawn offset (90,
     * 116) is the same point generateLairStructure keeps free of pillars via centerX and spawnZ.
     */
    private static final class_2338 SHARED_ORIGIN = new class_2338(LAIR_BASE_X, LAIR_BASE_Y, LAIR_BASE_Z);
    private static final class_2338 SHARED_SPAWN = SHARED_ORIGIN.method_10069(90, 1, 116);
    private static final class_2338 SHARED_EXIT = SHARED_ORIGIN.method_10069(90, 1, 330);

    /**
     * Builds the single lair at SHARED_ORIGIN; registering players is a separate step, so
     * registerPlayerForEscape records positions here without building anything.
     */
    public static void generateSharedLair(class_3218 world) {
        StrangerThingsMod.LOGGER.info("Generating shared Vecna's Lair at {}", SHARED_ORIGIN);

        // Chunks are flagged before any block is written, because the generator touches every
        // column of the footprint plus the walls outside it.
        forceLoadLairChunks(world, SHARED_ORIGIN);

        generateLairStructure(world, SHARED_ORIGIN);

        StrangerThingsMod.LOGGER.info("Shared Vecna's Lair generation complete!");
    }

    /**
     * Returns the same constant each call, placed one block above the origin's y and 90, 116 into
     * the footprint.
     */
    public static class_2338 getSharedSpawnPos() {
        return SHARED_SPAWN;
    }

    /**
     * Overwrites any earlier entry for this player, including one from pregenerate, with the
     * shared spawn and exit and the player's current values from method_19538, method_36454 and
     * method_36455.
     */
    public static void registerPlayerForEscape(class_3222 player) {
        playerLairs.put(player.method_5667(), new LairData(
                SHARED_SPAWN,
                SHARED_EXIT,
                player.method_19538(),
                player.method_36454(),
                player.method_36455()
        ));
        StrangerThingsMod.LOGGER.info("Registered {} for escape to shared lair", 
                player.method_5477().getString());
    }

    /**
     * Builds a separate lair for one player at an x derived from the player's UUID, then stores
     * its spawn and exit, which sit at z offsets 10 and 325 rather than the shared 116 and 330.
     */
    public static void pregenerate(class_3222 player) {
        class_3218 world = (class_3218) player.method_37908();

        // The remainder lies in -9999..9999, so Math.abs gives 0..9999 without the overflow that
        // abs of Integer.MIN_VALUE would cause; for example, a hash of -123456 gives -3456, then
        // 3456, so lairX is 303456.
        int offset = Math.abs(player.method_5667().hashCode() % 10000);
        int lairX = LAIR_BASE_X + offset;
        class_2338 origin = new class_2338(lairX, LAIR_BASE_Y, LAIR_BASE_Z);

        StrangerThingsMod.LOGGER.info("Pre-generating Vecna's Lair for {} at {}",
                player.method_5477().getString(), origin);

        forceLoadLairChunks(world, origin);

        generateLairStructure(world, origin);

        // Both positions use the origin's y plus 1, and isInExitZone compares only x and z, so the
        // y here does not affect the exit test.
        class_2338 spawnPos = origin.method_10069(90, 1, 10);
        class_2338 exitCenter = origin.method_10069(90, 1, 325);

        // put replaces any existing entry for this UUID, so a second pregenerate call discards the
        // earlier original position.
        playerLairs.put(player.method_5667(), new LairData(
                spawnPos,
                exitCenter,
                player.method_19538(),
                player.method_36454(),
                player.method_36455()
        ));

        StrangerThingsMod.LOGGER.info("Vecna's Lair pre-generated for {}",
                player.method_5477().getString());
    }

    /**
     * Flags every chunk covering the footprint plus the margin by calling method_17988 with true;
     * chunk coordinates come from >> 4, which floors the block coordinate divided by 16.
     */
    private static void forceLoadLairChunks(class_3218 world, class_2338 origin) {
        // For SHARED_ORIGIN: x 300000 >> 4 is 18750, so 18748..18763 after the margin (16
        // columns); z 0..350 gives 0..21, so -2..23 (26 rows); 416 chunks in total.
        int startChunkX = (origin.method_10263() >> 4) - LAIR_FORCELOAD_MARGIN_CHUNKS;
        int endChunkX = ((origin.method_10263() + LAIR_WIDTH) >> 4) + LAIR_FORCELOAD_MARGIN_CHUNKS;
        int startChunkZ = (origin.method_10260() >> 4) - LAIR_FORCELOAD_MARGIN_CHUNKS;
        int endChunkZ = ((origin.method_10260() + LAIR_LENGTH) >> 4) + LAIR_FORCELOAD_MARGIN_CHUNKS;

        // Counts only for the log line; every chunk in the rectangle is flagged, with no check for
        // chunks already flagged.
        int count = 0;
        for (int cx = startChunkX; cx <= endChunkX; cx++) {
            for (int cz = startChunkZ; cz <= endChunkZ; cz++) {
                world.method_17988(cx, cz, true);
                count++;
            }
        }

        StrangerThingsMod.LOGGER.info("Force-loaded {} chunks for lair ({}x{} to {}x{})",
                count, startChunkX, startChunkZ, endChunkX, endChunkZ);
    }

    /**
     * Works on a fixed 15 by 15 square of chunks centred on the chunk containing spawnPos,
     * regardless of the lair's size.
     */
    public static void ensureChunksLoaded(class_3218 world, class_2338 spawnPos) {
        int centerChunkX = spawnPos.method_10263() >> 4;
        int centerChunkZ = spawnPos.method_10260() >> 4;

        // A radius of 7 gives (2*7+1)^2 = 225 chunks, the number in the debug message.
        int radius = 7;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                world.method_17988(centerChunkX + dx, centerChunkZ + dz, true);
            }
        }

        // Runs only after the first loop has flagged all 225 chunks, then calls method_8497 on
        // each in the same order.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                world.method_8497(centerChunkX + dx, centerChunkZ + dz);
            }
        }

        StrangerThingsMod.LOGGER.debug("Force-loaded and loaded {} chunks around spawn at chunk ({}, {})",
                (radius * 2 + 1) * (radius * 2 + 1), centerChunkX, centerChunkZ);
    }

    /**
     * Covers the same chunk rectangle as forceLoadLairChunks for SHARED_ORIGIN (416 chunks), but
     * it also calls method_8497 on each chunk as it is flagged; lairs built by pregenerate at a
     * shifted x are outside this range.
     */
    public static void preloadEntireLair(class_3218 world) {
        // Uses a literal 2 as the margin, equal to LAIR_FORCELOAD_MARGIN_CHUNKS.
        int startChunkX = (LAIR_BASE_X >> 4) - 2;
        int endChunkX = ((LAIR_BASE_X + LAIR_WIDTH) >> 4) + 2;
        int startChunkZ = (LAIR_BASE_Z >> 4) - 2;
        int endChunkZ = ((LAIR_BASE_Z + LAIR_LENGTH) >> 4) + 2;

        StrangerThingsMod.LOGGER.info("Pre-loading entire lair...");
        int count = 0;

        for (int cx = startChunkX; cx <= endChunkX; cx++) {
            for (int cz = startChunkZ; cz <= endChunkZ; cz++) {
                world.method_17988(cx, cz, true);
                world.method_8497(cx, cz);
                count++;
            }
        }

        StrangerThingsMod.LOGGER.info("Pre-loaded {} lair chunks", count);
    }

    /**
     * Flags and then loads a (2*radius+1)^2 square of chunks around the player; a radius of 0
     * handles only the player's own chunk.
     */
    public static void loadChunksAroundPlayer(class_3218 world, class_3222 player, int radius) {
        // The cast happens before the shift, so the coordinate is truncated toward zero and then
        // divided by 16 with flooring.
        int centerChunkX = (int) player.method_23317() >> 4;
        int centerChunkZ = (int) player.method_23321() >> 4;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                world.method_17988(centerChunkX + dx, centerChunkZ + dz, true);
                world.method_8497(centerChunkX + dx, centerChunkZ + dz);
            }
        }
    }

    /**
     * Builds the whole lair relative to origin in a fixed order: entity cleanup, height map, floor
     * and fill, debris, puddles, boulders, pillars, lights, walls, then the exit hole. Later steps
     * overwrite earlier blocks, so the order decides which block wins where they overlap.
     */
    private static void generateLairStructure(class_3218 world, class_2338 origin) {
        // Unseeded, so each call gives a different layout even for the same origin; only the sine
        // terms are repeatable.
        Random rand = new Random();
        // notify listeners, force state, skip drops
        int placeFlags = 50;

        // Runs before any block is placed, so it only removes entities that already exist in the
        // area.
        cleanupEntitiesInLair(world, origin);

        class_2680 floor = class_2246.field_23869.method_9564();
        class_2680 crackedFloor = class_2246.field_23875.method_9564();
        class_2680 polishedFloor = class_2246.field_23874.method_9564();
        class_2680 chiseledFloor = class_2246.field_23876.method_9564();
        class_2680 pillar = class_2246.field_22091.method_9564();
        class_2680 accent = class_2246.field_10515.method_9564();
        class_2680 exitGrass = class_2246.field_10219.method_9564();

        class_2680 wallBlock = class_2246.field_23873.method_9564();
        class_2680 wallTop = class_2246.field_28900.method_9564();
        class_2680 wallCracked = class_2246.field_23875.method_9564();
        class_2680 wallAccent = class_2246.field_28896.method_9564();
        class_2680 wallDeepslate = class_2246.field_28892.method_9564();
        class_2680 wallRib = class_2246.field_22091.method_9564();
        // The same lit state is built again inside generateGlowingPortal, so that method does not
        // depend on this local.
        class_2680 portalLight = class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, 15);

        class_2680 water = class_2246.field_10382.method_9564();

        class_2680 rubble = class_2246.field_29031.method_9564();
        class_2680 rubbleSlab = class_2246.field_28890.method_9564();
        class_2680 brokenBrick = class_2246.field_29222.method_9564();

        // 90, the x offset the winding path swings around; it also sets the exit hole's x and the
        // pillar-free circle around the spawn.
        int centerX = LAIR_WIDTH / 2;
        int baseY = origin.method_10264();

        // Holds the floor's height above baseY for each column; every later step reads it to stand
        // features on the surface or set water into it.
        int[][] heightMap = new int[LAIR_WIDTH][LAIR_LENGTH];

        for (int x = 0; x < LAIR_WIDTH; x++) {
            for (int z = 0; z < LAIR_LENGTH; z++) {
                float zProgress = (float) z / LAIR_LENGTH;

                // Corridor width follows one half sine wave along z: at z 0 the factor is 0.45
                // (half width 40.5 blocks), and at z 175 it peaks at 0.70 (half width 63).
                float funnelWidth = 0.45f + 0.25f * (float) Math.sin(zProgress * Math.PI);
                float corridorHalfWidth = (LAIR_WIDTH / 2.0f) * funnelWidth;

                // The path's centre line sways with two sine waves of amplitude 5 and 2, truncated
                // to an int; at z 0 both are 0, so the centre is x 90.
                int pathCenterX = centerX + (int) (
                    Math.sin(zProgress * Math.PI * 2.5) * 5 +
                    Math.sin(zProgress * Math.PI * 4) * 2
                );
                // Distance from the path, scaled by the corridor half width and capped at 1, so
                // every column at or beyond the corridor edge is treated as the edge.
                float distFromCenter = (float) Math.abs(x - pathCenterX) / corridorHalfWidth;
                distFromCenter = Math.min(distFromCenter, 1.0f);

                double baseX = x * 0.025;
                double baseZ = z * 0.025;

                float broadNoise = (float) (
                    Math.sin(baseX + baseZ * 0.7) * 0.7 +
                    Math.sin(baseX * 0.5 - baseZ * 0.3) * 0.5 +
                    Math.sin(baseX * 1.2 + baseZ * 0.9) * 0.3
                );

                double detailX = x * 0.12;
                double detailZ = z * 0.10;
                float detailNoise = (float) (
                    Math.sin(detailX + detailZ * 1.1) * 0.4 +
                    Math.sin(detailX * 1.5 - detailZ * 0.7) * 0.4 +
                    Math.sin(detailX * 2.3 + detailZ * 1.8) * 0.2
                );

                // Quadratic rise toward the sides: 0 on the path, 3 at half distance and 12 at the
                // edge; exitSlope lowers the floor by up to 3 toward the far end.
                float edgeRise = distFromCenter * distFromCenter * 12f;
                float exitSlope = zProgress * 3;

                float centerBlend = 1.0f - distFromCenter;
                float roughNoise = (float) (
                    Math.sin(x * 0.35 + z * 0.28) * 0.8f +
                    Math.sin(x * 0.62 - z * 0.47) * 0.6f +
                    Math.sin(x * 0.90 + z * 0.85) * 0.4f
                );
                // Fine bumps are scaled by centerBlend, so they are strongest on the path and
                // vanish at the corridor edge.
                float centerVariation = (detailNoise * 2.2f + roughNoise * 1.5f) * centerBlend;

                float rockSpike = 0;
                // About 4% of columns in the inner half of the corridor get an extra 1 to 2.5
                // blocks, making scattered rocks.
                if (centerBlend > 0.5f && rand.nextFloat() < 0.04f) {
                    rockSpike = 1 + rand.nextFloat() * 1.5f;
                }

                // Broad undulation grows toward the sides, from a weight of 2.4 on the path to 4.2
                // at the edge.
                float edgeVariation = broadNoise * (2.4f + 1.8f * distFromCenter);

                float basePathVariation = (float) (
                    Math.sin(z * 0.12 + x * 0.06) * 1.8f +
                    Math.sin(z * 0.22 - x * 0.15) * 1.0
                );

                // The sum is truncated toward zero and then clamped at 0, so no column goes below
                // baseY.
                int height = (int) (edgeRise + edgeVariation + centerVariation + basePathVariation + rockSpike - exitSlope);
                height = Math.max(0, height);

                // This bump comes after the clamp, so a column in the outer half can still rise by
                // 2 to 4 even when its noise sum was negative.
                if (distFromCenter > 0.5f && rand.nextFloat() < 0.008f) {
                    height += 2 + rand.nextInt(3);
                }

                // Scales heights down linearly across the last 40 rows: at z 349 the factor is 1 -
                // 0.975*0.95, about 0.074, so a height of 10 becomes 0.
                if (z > EXIT_ZONE_START_Z) {
                    float flattenProgress = (float) (z - EXIT_ZONE_START_Z) / (LAIR_LENGTH - EXIT_ZONE_START_Z);
                    height = (int) (height * (1.0f - flattenProgress * 0.95f));
                }

                heightMap[x][z] = height;
            }
        }

        // Second pass over the finished height map; this one writes blocks, and heights are no
        // longer changed.
        for (int x = 0; x < LAIR_WIDTH; x++) {
            for (int z = 0; z < LAIR_LENGTH; z++) {
                int heightOffset = heightMap[x][z];
                class_2338 floorPos = new class_2338(origin.method_10263() + x, baseY + heightOffset, origin.method_10260() + z);

                // Grass odds grow along the exit zone: at z 330, ezProgress is 0.5, so about 35%
                // of floor blocks are grass and the rest are 30% cracked and 70% plain.
                if (z > EXIT_ZONE_START_Z) {
                    float ezProgress = (float) (z - EXIT_ZONE_START_Z) / (LAIR_LENGTH - EXIT_ZONE_START_Z);
                    if (rand.nextFloat() < ezProgress * 0.7f) {
                        world.method_8652(floorPos, exitGrass, placeFlags);
                    } else {
                        world.method_8652(floorPos, rand.nextFloat() < 0.3f ? crackedFloor : floor, placeFlags);
                    }
                } else {
                    // Outside the exit zone the floor is 25% cracked, 10% polished, 5% chiseled,
                    // 5% accent and 55% plain.
                    float blockVariation = rand.nextFloat();
                    if (blockVariation < 0.25f) {
                        world.method_8652(floorPos, crackedFloor, placeFlags);
                    } else if (blockVariation < 0.35f) {
                        world.method_8652(floorPos, polishedFloor, placeFlags);
                    } else if (blockVariation < 0.40f) {
                        world.method_8652(floorPos, chiseledFloor, placeFlags);
                    } else if (blockVariation < 0.45f) {
                        world.method_8652(floorPos, accent, placeFlags);
                    } else {
                        world.method_8652(floorPos, floor, placeFlags);
                    }
                }

                // Fills from baseY up to one below the surface block with plain floor; a height of
                // 0 places nothing here.
                for (int fillY = baseY; fillY < baseY + heightOffset; fillY++) {
                    class_2338 fillPos = new class_2338(origin.method_10263() + x, fillY, origin.method_10260() + z);
                    world.method_8652(fillPos, floor, placeFlags);
                }

                // Ten layers under baseY for every column, regardless of the surface height.
                int foundationDepth = 10;
                for (int fillY = baseY - 1; fillY >= baseY - foundationDepth; fillY--) {
                    class_2338 fillPos = new class_2338(origin.method_10263() + x, fillY, origin.method_10260() + z);
                    float foundationRoll = rand.nextFloat();
                    class_2680 foundationBlock;
                    if (foundationRoll < 0.6f) {
                        foundationBlock = floor;
                    } else if (foundationRoll < 0.8f) {
                        foundationBlock = crackedFloor;
                    } else {
                        foundationBlock = class_2246.field_28888.method_9564();
                    }
                    world.method_8652(fillPos, foundationBlock, placeFlags);
                }

                // Clears 100 blocks above the surface so that existing terrain at this spot does
                // not remain inside the lair.
                for (int y = 1; y <= LAIR_HEIGHT; y++) {
                    world.method_8652(floorPos.method_10086(y), class_2246.field_10124.method_9564(), placeFlags);
                }
            }
        }

        // Debris goes down before puddles, boulders and pillars, so any of those placed later can
        // overwrite it.
        int debrisCount = 120 + rand.nextInt(40);
        for (int i = 0; i < debrisCount; i++) {
            int dx = rand.nextInt(LAIR_WIDTH);
            // dz falls in 20..309; the skip below narrows it to 20..290 and to within 0.35 of half
            // the width (31.5 blocks) of the path centre.
            int dz = rand.nextInt(EXIT_ZONE_START_Z - 20) + 20;

            float zProgress = (float) dz / LAIR_LENGTH;
            int pathCenterX = centerX + (int) (
                Math.sin(zProgress * Math.PI * 2.5) * 5 +
                Math.sin(zProgress * Math.PI * 4) * 2
            );
            float distFromPath = (float) Math.abs(dx - pathCenterX) / (LAIR_WIDTH / 2.0f);

            if (distFromPath > 0.35f || dz > EXIT_ZONE_START_Z - 20) continue;

            int terrainHeight = heightMap[dx][dz];
            class_2338 debrisPos = origin.method_10069(dx, terrainHeight + 1, dz);

            float debrisType = rand.nextFloat();
            if (debrisType < 0.35f) {
                world.method_8652(debrisPos, rubble, placeFlags);
                if (rand.nextFloat() < 0.4f) {
                    // nextInt(2) - 1 is -1 or 0, so the second rubble block lands on the same spot
                    // or one block toward negative x and/or z.
                    world.method_8652(debrisPos.method_10069(rand.nextInt(2) - 1, 0, rand.nextInt(2) - 1), rubble, placeFlags);
                }
            } else if (debrisType < 0.55f) {
                world.method_8652(debrisPos, rubbleSlab, placeFlags);
            } else if (debrisType < 0.70f) {
                world.method_8652(debrisPos, brokenBrick, placeFlags);
            } else if (debrisType < 0.85f) {
                world.method_8652(debrisPos, pillar, placeFlags);
                if (rand.nextFloat() < 0.3f) {
                    world.method_8652(debrisPos.method_10084(), class_2246.field_28048.method_9564(), placeFlags);
                }
            } else {
                world.method_8652(debrisPos, floor, placeFlags);
            }
        }

        // Puddle centres fall in z 30..299; the skip below keeps them to z 285 or less and within
        // 45 blocks of the path centre.
        int puddleCount = 35 + rand.nextInt(15);
        for (int i = 0; i < puddleCount; i++) {
            int px = rand.nextInt(LAIR_WIDTH);
            int pz = rand.nextInt(EXIT_ZONE_START_Z - 40) + 30;

            float zProgress = (float) pz / LAIR_LENGTH;
            int pathCenterX = centerX + (int) (
                Math.sin(zProgress * Math.PI * 2.5) * 5 +
                Math.sin(zProgress * Math.PI * 4) * 2
            );
            float distFromPath = (float) Math.abs(px - pathCenterX) / (LAIR_WIDTH / 2.0f);

            if (distFromPath > 0.5f || pz > EXIT_ZONE_START_Z - 25) continue;

            int puddleRadius = 2 + rand.nextInt(3);
            int puddleDepth = 1;

            for (int pdx = -puddleRadius; pdx <= puddleRadius; pdx++) {
                for (int pdz = -puddleRadius; pdz <= puddleRadius; pdz++) {
                    int checkX = px + pdx;
                    int checkZ = pz + pdz;

                    if (checkX < 0 || checkX >= LAIR_WIDTH || checkZ < 0 || checkZ >= LAIR_LENGTH) continue;

                    // The sine factor ranges from 0 to 1.2, so each cell's allowed radius varies;
                    // a radius of 3 allows 0 to 3.6 blocks, which gives the puddle a ragged
                    // outline.
                    float noisyRadius = puddleRadius * (0.6f + 0.6f * (float) Math.sin(pdx * 1.3 + pdz * 1.7));
                    if (pdx * pdx + pdz * pdz > noisyRadius * noisyRadius) continue;

                    int localHeight = heightMap[checkX][checkZ];

                    // The water replaces the surface block itself and the block below is reset to
                    // plain floor, so puddles sit one block deep inside the floor rather than on
                    // top of it.
                    class_2338 bottomPos = origin.method_10069(checkX, localHeight - puddleDepth, checkZ);
                    class_2338 waterPos = origin.method_10069(checkX, localHeight, checkZ);

                    world.method_8652(bottomPos, floor, placeFlags);
                    world.method_8652(waterPos, water, placeFlags);
                }
            }
        }

        // Boulders are kept off the middle: the skip below rejects centres within 36 blocks (0.4
        // of the half width) of x 90, measured from the fixed centre, not from the winding path.
        int boulderCount = 40 + rand.nextInt(20);
        for (int i = 0; i < boulderCount; i++) {
            int bx = rand.nextInt(LAIR_WIDTH);
            int bz = rand.nextInt(EXIT_ZONE_START_Z - 40) + 20;

            float distFromCenterX = Math.abs(bx - centerX) / (LAIR_WIDTH / 2.0f);
            if (distFromCenterX < 0.4f || bz > EXIT_ZONE_START_Z - 20) continue;

            int terrainHeight = heightMap[bx][bz];
            class_2338 boulderBase = origin.method_10069(bx, terrainHeight + 1, bz);

            int boulderSize = 1 + rand.nextInt(2);
            for (int dx = -boulderSize; dx <= boulderSize; dx++) {
                for (int dz = -boulderSize; dz <= boulderSize; dz++) {
                    for (int dy = 0; dy <= boulderSize; dy++) {
                        // Only the upper half of a sphere, since dy starts at 0; the +1 widens it,
                        // so size 1 fills 9 blocks (a 3 by 3 base plus the top centre). Blocks are
                        // the same rubble and floor types, chosen 30%/70% per block.
                        if (dx * dx + dz * dz + dy * dy <= boulderSize * boulderSize + 1) {
                            class_2680 boulderBlock = rand.nextFloat() < 0.3f ? class_2246.field_29031.method_9564() : class_2246.field_23869.method_9564();
                            world.method_8652(boulderBase.method_10069(dx, dy, dz), boulderBlock, placeFlags);
                        }
                    }
                }
            }
        }

        // Pillar bases fall in z 10..299 and are dropped past z 295, inside a 25-block circle
        // around the spawn point (90, 116), and 70% of the time within 27 blocks of x 90.
        int pillarCount = 100 + rand.nextInt(50);
        int spawnZ = 116;
        int safeRadius = 25;

        for (int i = 0; i < pillarCount; i++) {
            int px = rand.nextInt(LAIR_WIDTH);
            int pz = rand.nextInt(LAIR_LENGTH - 60) + 10;

            if (pz > EXIT_ZONE_START_Z - 15) continue;

            int dx = px - centerX;
            int dz = pz - spawnZ;
            if (dx * dx + dz * dz < safeRadius * safeRadius) continue;

            float distFromCenterX = Math.abs(px - centerX) / (LAIR_WIDTH / 2.0f);
            if (distFromCenterX < 0.3f && rand.nextFloat() < 0.7f) continue;

            int terrainHeight = (px < LAIR_WIDTH && pz < LAIR_LENGTH) ? heightMap[px][pz] : 0;

            // Height 10..39; the radius shrinks from 3 at the base to 1 by about the upper two
            // thirds of the column, and never goes below 1.
            int height = 10 + rand.nextInt(30);
            class_2338 pillarBase = origin.method_10069(px, terrainHeight + 1, pz);

            for (int y = 0; y < height; y++) {
                float taper = 1.0f - (float) y / height;
                // The extra nextInt(2) on the radius test below randomly adds corner blocks at
                // each layer, so the pillar cross-section is uneven.
                int radius = Math.max(1, (int) (3 * taper));

                for (int dx2 = -radius; dx2 <= radius; dx2++) {
                    for (int dz2 = -radius; dz2 <= radius; dz2++) {
                        if (dx2 * dx2 + dz2 * dz2 <= radius * radius + rand.nextInt(2)) {
                            class_2338 pos = pillarBase.method_10069(dx2, y, dz2);
                            world.method_8652(pos, pillar, placeFlags);
                        }
                    }
                }
            }

            world.method_8652(pillarBase.method_10086(height), class_2246.field_28048.method_9564(), placeFlags);
        }

        // 9 columns (x 10..170) by 17 rows (z 10..330) gives 153 lit blocks, all 15 above the
        // origin's y whatever the floor height beneath them.
        for (int x = 10; x < LAIR_WIDTH; x += 20) {
            for (int z = 10; z < LAIR_LENGTH; z += 20) {
                class_2338 lightPos = origin.method_10069(x, 15, z);
                world.method_8652(lightPos, portalLight, placeFlags);
            }
        }

        // Walls come after all floor features so their blocks win at the footprint's edge.
        generateImprovedWalls(world, origin, rand, placeFlags,
            wallBlock, wallTop, wallCracked, wallAccent, wallDeepslate, wallRib);

        // Must run after the walls, because it carves the exit hole through the wall at the far
        // end; running it earlier would let the walls fill the hole again.
        generateGlowingPortal(world, origin, rand, placeFlags, heightMap, centerX);

        StrangerThingsMod.LOGGER.debug("Generated improved lair with enhanced terrain and portal");
    }

    /**
     * Uses a box 10 blocks wider than the footprint on each side and 50 above LAIR_HEIGHT, and
     * calls method_31472 on every class_1542, class_1303 and class_1540 found, since each
     * predicate accepts all.
     */
    private static void cleanupEntitiesInLair(class_3218 world, class_2338 origin) {
        class_238 lairBounds = new class_238(
            origin.method_10263() - 10, origin.method_10264() - 10, origin.method_10260() - 10,
            origin.method_10263() + LAIR_WIDTH + 10, origin.method_10264() + LAIR_HEIGHT + 50, origin.method_10260() + LAIR_LENGTH + 10
        );

        world.method_8390(class_1542.class, lairBounds, e -> true).forEach(class_1297::method_31472);
        world.method_8390(class_1303.class, lairBounds, e -> true).forEach(class_1297::method_31472);
        world.method_8390(class_1540.class, lairBounds, e -> true).forEach(class_1297::method_31472);

        StrangerThingsMod.LOGGER.debug("Cleaned up entities in lair area");
    }

    /**
     * Builds four walls just outside the footprint, then buttresses on the two side walls, then
     * ribs on all four, so each rib overwrites wall blocks where they meet.
     */
    private static void generateImprovedWalls(class_3218 world, class_2338 origin, Random rand, int placeFlags,
                                               class_2680 wallBlock, class_2680 wallTop, class_2680 wallCracked,
                                               class_2680 wallAccent, class_2680 wallDeepslate, class_2680 wallRib) {

        for (int x = -1; x <= LAIR_WIDTH; x++) {
            // Thickness follows the x position: the sine sum lies in -3..3 and is clamped to 0..3,
            // so walls are 1 to 4 blocks deep; at x 10 it is 1.995 - 0.757 = 1.24, which gives 1
            // and a 2-block wall.
            int depthVariation = (int) (Math.sin(x * 0.15) * 2 + Math.sin(x * 0.4) * 1);
            depthVariation = Math.max(0, Math.min(3, depthVariation));

            for (int y = 0; y <= WALL_HEIGHT; y++) {
                for (int z = 0; z <= depthVariation; z++) {
                    class_2338 wallPos = origin.method_10069(x, y, -1 - z);
                    class_2680 wallState = selectWallBlock(rand, y, WALL_HEIGHT, wallBlock, wallTop, wallCracked, wallAccent, wallDeepslate);
                    world.method_8652(wallPos, wallState, placeFlags);
                }
            }
        }

        for (int x = -1; x <= LAIR_WIDTH; x++) {
            int depthVariation = (int) (Math.sin(x * 0.15) * 2 + Math.sin(x * 0.4) * 1);
            depthVariation = Math.max(0, Math.min(3, depthVariation));

            for (int y = 0; y <= WALL_HEIGHT; y++) {
                for (int z = 0; z <= depthVariation; z++) {
                    class_2338 wallPos = origin.method_10069(x, y, LAIR_LENGTH + z);
                    class_2680 wallState = selectWallBlock(rand, y, WALL_HEIGHT, wallBlock, wallTop, wallCracked, wallAccent, wallDeepslate);
                    world.method_8652(wallPos, wallState, placeFlags);
                }
            }
        }

        // Side walls run from z -1 to LAIR_LENGTH, so together with the end walls they close the
        // corners.
        for (int z = -1; z <= LAIR_LENGTH; z++) {
            int depthVariation = (int) (Math.sin(z * 0.12) * 2 + Math.sin(z * 0.35) * 1);
            depthVariation = Math.max(0, Math.min(3, depthVariation));

            for (int y = 0; y <= WALL_HEIGHT; y++) {
                for (int x = 0; x <= depthVariation; x++) {
                    class_2338 wallPos = origin.method_10069(-1 - x, y, z);
                    class_2680 wallState = selectWallBlock(rand, y, WALL_HEIGHT, wallBlock, wallTop, wallCracked, wallAccent, wallDeepslate);
                    world.method_8652(wallPos, wallState, placeFlags);
                }
            }
        }

        for (int z = -1; z <= LAIR_LENGTH; z++) {
            int depthVariation = (int) (Math.sin(z * 0.12) * 2 + Math.sin(z * 0.35) * 1);
            depthVariation = Math.max(0, Math.min(3, depthVariation));

            for (int y = 0; y <= WALL_HEIGHT; y++) {
                for (int x = 0; x <= depthVariation; x++) {
                    class_2338 wallPos = origin.method_10069(LAIR_WIDTH + x, y, z);
                    class_2680 wallState = selectWallBlock(rand, y, WALL_HEIGHT, wallBlock, wallTop, wallCracked, wallAccent, wallDeepslate);
                    world.method_8652(wallPos, wallState, placeFlags);
                }
            }
        }

        // Step is 23..32 blocks from z 20, stopping before EXIT_ZONE_START_Z; each z gets one
        // buttress on each side wall.
        int buttressInterval = 28;
        for (int z = 20; z < EXIT_ZONE_START_Z; z += buttressInterval + rand.nextInt(10) - 5) {
            generateButtress(world, origin, rand, placeFlags, -1, z, true, wallRib);
            generateButtress(world, origin, rand, placeFlags, LAIR_WIDTH, z, false, wallRib);
        }

        int ribInterval = 10;
        // Ribs start every 10..13 blocks, are 20..64 tall on the end walls and 18..55 on the side
        // walls, and are always 4 blocks deep, so they fill the full depth even where the wall
        // itself is thinner.
        for (int x = 6; x < LAIR_WIDTH - 6; x += ribInterval + rand.nextInt(4)) {
            int ribHeight = 20 + (int) (Math.abs(Math.sin(x * 0.3)) * 35) + rand.nextInt(10);
            int ribWidth = 1 + rand.nextInt(2);

            for (int y = 0; y <= ribHeight; y++) {
                for (int z = 0; z <= 3; z++) {
                    for (int w = 0; w < ribWidth; w++) {
                        world.method_8652(origin.method_10069(x + w, y, -1 - z), wallRib, placeFlags);
                        world.method_8652(origin.method_10069(x + w, y, LAIR_LENGTH + z), wallRib, placeFlags);
                    }
                }
            }
        }

        for (int z = 6; z < LAIR_LENGTH - 6; z += ribInterval + rand.nextInt(4)) {
            int ribHeight = 18 + (int) (Math.abs(Math.sin(z * 0.2)) * 30) + rand.nextInt(8);
            int ribWidth = 1 + rand.nextInt(2);

            for (int y = 0; y <= ribHeight; y++) {
                for (int x = 0; x <= 3; x++) {
                    for (int w = 0; w < ribWidth; w++) {
                        world.method_8652(origin.method_10069(-1 - x, y, z + w), wallRib, placeFlags);
                        world.method_8652(origin.method_10069(LAIR_WIDTH + x, y, z + w), wallRib, placeFlags);
                    }
                }
            }
        }
    }

    /**
     * Only the row at exactly wallHeight gets wallTop; below it the odds are 8% cracked, 6%
     * accent, 8% deepslate and 78% plain.
     */
    private static class_2680 selectWallBlock(Random rand, int y, int wallHeight,
                                               class_2680 wallBlock, class_2680 wallTop,
                                               class_2680 wallCracked, class_2680 wallAccent,
                                               class_2680 wallDeepslate) {
        if (y == wallHeight) {
            return wallTop;
        }
        float roll = rand.nextFloat();
        if (roll < 0.08f) return wallCracked;
        if (roll < 0.14f) return wallAccent;
        if (roll < 0.22f) return wallDeepslate;
        return wallBlock;
    }

    /**
     * facingPositive picks the direction: from x -1 the buttress grows toward negative x, and from
     * LAIR_WIDTH toward positive x, so both extend away from the floor area.
     */
    private static void generateButtress(class_3218 world, class_2338 origin, Random rand, int placeFlags,
                                          int wallX, int z, boolean facingPositive, class_2680 ribBlock) {
        int buttressHeight = 30 + rand.nextInt(20);
        int buttressDepth = 4 + rand.nextInt(3);

        for (int y = 0; y <= buttressHeight; y++) {
            // Taper falls from 1 at the base to about 0.4 at the top; with depth 5, the base layer
            // spans d 0..5 and w -3..3, a 6 by 7 block slab.
            float taper = 1.0f - (float) y / buttressHeight * 0.6f;
            int currentDepth = (int) (buttressDepth * taper);
            int currentWidth = Math.max(1, (int) (3 * taper));

            for (int d = 0; d <= currentDepth; d++) {
                for (int w = -currentWidth; w <= currentWidth; w++) {
                    int xPos = facingPositive ? wallX - d : wallX + d;
                    world.method_8652(origin.method_10069(xPos, y, z + w), ribBlock, placeFlags);
                }
            }
        }
    }

    /**
     * Carves an irregular elliptical opening through the far end wall, then places lit blocks
     * inside it: rings on one plane and a vertical line on another.
     */
    private static void generateGlowingPortal(class_3218 world, class_2338 origin, Random rand, int placeFlags,
                                               int[][] heightMap, int centerX) {
        class_2680 portalLight = class_2246.field_31037.method_9564().method_11657(class_6089.field_31187, 15);

        int exitHoleCenterX = centerX;
        // The hole's bottom is one above the floor in the last row at x 90; when that height is 0
        // the hole is centred 29 above the origin's y and spans about y 1..57.
        int exitHoleBottom = heightMap[Math.min(exitHoleCenterX, LAIR_WIDTH - 1)][LAIR_LENGTH - 1] + 1;
        int exitHoleRadiusX = 24;
        int exitHoleRadiusY = 28;
        int exitHoleCenterY = exitHoleBottom + exitHoleRadiusY;

        // Scans 2 blocks past each radius so the edge noise can push the outline outward; x
        // outside 0..LAIR_WIDTH and y outside 0..WALL_HEIGHT are skipped.
        for (int dx = -exitHoleRadiusX - 2; dx <= exitHoleRadiusX + 2; dx++) {
            int x = exitHoleCenterX + dx;
            if (x < 0 || x > LAIR_WIDTH) continue;

            for (int dy = -exitHoleRadiusY - 2; dy <= exitHoleRadiusY + 2; dy++) {
                int y = exitHoleCenterY + dy;
                if (y < 0 || y > WALL_HEIGHT) continue;

                double nx = (double) dx / exitHoleRadiusX;
                double ny = (double) dy / exitHoleRadiusY;
                double edgeNoise = Math.sin((x + y) * 0.15) * 0.15 + Math.sin((x * 1.3 - y * 0.7) * 0.2) * 0.1;

                // The edge noise lies in -0.25..0.25, so the threshold varies between 0.75 and
                // 1.25 and the hole's rim is irregular.
                if (nx * nx + ny * ny <= 1.0 + edgeNoise) {
                    // Clears z from LAIR_LENGTH-2 to +4, through the last two floor rows, the wall
                    // (at most 4 deep) and the ribs behind it.
                    for (int z = -2; z <= 4; z++) {
                        world.method_8652(origin.method_10069(x, y, LAIR_LENGTH + z), class_2246.field_10124.method_9564(), placeFlags);
                    }
                }
            }
        }

        int portalZ = LAIR_LENGTH + 1;

        // Four rings of radius 2, 4, 6 and 8, 18 points each, squashed vertically by 0.8; int
        // truncation can put two points on the same block.
        for (int r = 2; r <= 8; r += 2) {
            for (int angle = 0; angle < 360; angle += 20) {
                double rad = Math.toRadians(angle);
                int lightX = exitHoleCenterX + (int) (r * Math.cos(rad));
                int lightY = exitHoleCenterY + (int) (r * 0.8 * Math.sin(rad));
                world.method_8652(origin.method_10069(lightX, lightY, portalZ - 2), portalLight, placeFlags);
            }
        }

        // Every third block from the hole's bottom to its top, on the row one nearer the floor
        // area than the rings.
        for (int y = exitHoleBottom; y <= exitHoleCenterY + exitHoleRadiusY; y += 3) {
            world.method_8652(origin.method_10069(exitHoleCenterX, y, portalZ - 3), portalLight, placeFlags);
        }

        StrangerThingsMod.LOGGER.debug("Generated nether portal-style exit");
    }

    /**
     * Returns null when the player has no entry.
     */
    public static LairData getLairData(UUID playerUuid) {
        return playerLairs.get(playerUuid);
    }

    /**
     * Does nothing for a player with no entry; otherwise keeps spawn and exit and replaces only
     * the stored position, yaw and pitch.
     */
    public static void updateOriginalPosition(class_3222 player) {
        LairData existing = playerLairs.get(player.method_5667());
        if (existing != null) {
            playerLairs.put(player.method_5667(), new LairData(
                    existing.spawnPos,
                    existing.exitCenter,
                    player.method_19538(),
                    player.method_36454(),
                    player.method_36455()
            ));
        }
    }

    /**
     * The only removal from playerLairs; entries otherwise stay for the life of the process.
     */
    public static void cleanup(UUID playerUuid) {
        playerLairs.remove(playerUuid);
    }

    /**
     * Horizontal check only: y is ignored and the test is a strict less-than; a player without an
     * entry is never in the zone.
     */
    public static boolean isInExitZone(class_3222 player) {
        LairData data = playerLairs.get(player.method_5667());
        if (data == null) return false;

        double dx = player.method_23317() - data.exitCenter.method_10263();
        double dz = player.method_23321() - data.exitCenter.method_10260();
        double distance = Math.sqrt(dx * dx + dz * dz);

        return distance < EXIT_ZONE_RADIUS;
    }

    /**
     * Any x beyond 299000 counts, which also covers the per-player lairs at up to x 309999 and
     * everything further out.
     */
    public static boolean isInLair(class_3222 player) {
        return player.method_23317() > LAIR_BASE_X - 1000;
    }

    /**
     * Accepts x 299995..300185, z -5..355 and y 54..284 around the shared lair; the x range does
     * not move with the per-player offsets from pregenerate.
     */
    public static boolean isInLairBounds(class_2338 pos) {
        int margin = 5;
        int foundationDepth = 10;
        return pos.method_10263() >= LAIR_BASE_X - margin &&
               pos.method_10263() <= LAIR_BASE_X + LAIR_WIDTH + margin &&
               pos.method_10260() >= LAIR_BASE_Z - margin &&
               pos.method_10260() <= LAIR_BASE_Z + LAIR_LENGTH + margin &&
               pos.method_10264() >= LAIR_BASE_Y - foundationDepth &&
               pos.method_10264() <= 284;
    }
}
