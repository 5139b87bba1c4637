/*
 * Repaints Abyss chunks once they load on the server with a status at or past
 * class_2806.field_12803. Each qualifying load first swaps every class_2246.field_9987 block in
 * the lowest five rows for RED_SANDSTONE. Then, only if AbyssDecorationState has not yet recorded
 * the chunk, it repaints palette blocks that touch air on a checked side. The repaint starts from
 * a per-column top height computed before any writes, and each block is chosen by its depth below
 * that top, a seeded coordinate hash and six-block horizontal bands. Both passes flag the chunk
 * with method_12008(true) only when something changed.
 */
package org.lorderia.strangerthings.world.dimension;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_4076;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.world.AbyssDecorationState;

/**
 * Repaints exposed abyss terrain into layered sand, sandstone and terracotta once a chunk is fully generated,
 * and replaces floor bedrock with red sandstone.
 */
public final class AbyssTerrainPainter {

    /**
     * Floor pass covers minY through minY + 4; with minY 0 that is rows 0 to 4.
     */
    private static final int FLOOR_REPLACEMENT_DEPTH = 5;
    /**
     * These seven states are exactly the blocks isAbyssTerrain accepts, so the repaint only swaps
     * palette blocks among themselves.
     */
    private static final class_2680 RED_SAND = class_2246.field_10534.method_9564();
    private static final class_2680 RED_SANDSTONE = class_2246.field_10344.method_9564();
    private static final class_2680 SMOOTH_RED_SANDSTONE = class_2246.field_10483.method_9564();
    private static final class_2680 TERRACOTTA = class_2246.field_10415.method_9564();
    private static final class_2680 ORANGE_TERRACOTTA = class_2246.field_10184.method_9564();
    private static final class_2680 RED_TERRACOTTA = class_2246.field_10328.method_9564();
    private static final class_2680 BROWN_TERRACOTTA = class_2246.field_10123.method_9564();

    private AbyssTerrainPainter() {
    }

    /**
     * Call once; every call adds another CHUNK_LOAD listener that would repeat both passes.
     */
    public static void register() {
        ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
            if (world.method_8608()) {
                return;
            }

            if (!world.method_27983().equals(AbyssDimension.ABYSS_LEVEL_KEY)) {
                return;
            }

            // Chunks below this status are left alone; the handler can act on them at a later
            // load.
            if (!chunk.method_12009().method_12165(class_2806.field_12803)) {
                return;
            }

            // Runs before the prepared check, so the floor pass repeats on every qualifying load
            // rather than just the first.
            replaceFloorBedrock(chunk);

            AbyssDecorationState state = AbyssDecorationState.get(world);
            class_1923 chunkPos = chunk.method_12004();
            if (state.isChunkPrepared(chunkPos)) {
                return;
            }

            int changed = repaintChunk(world, chunk);
            // Recorded even when zero blocks changed, so a chunk with no exposed terrain is not
            // scanned again.
            state.markChunkPrepared(chunkPos);

            if (changed > 0) {
                StrangerThingsMod.LOGGER.debug("[Abyss] Repainted {} exposed terrain blocks in chunk {}", changed, chunkPos);
            }
        });
    }

    private static void replaceFloorBedrock(class_2818 chunk) {
        int minY = chunk.method_31607();
        // Clamped so the range never passes the chunk's top row: with minY 0 and a top of 384,
        // maxY = min(383, 4) = 4.
        int maxY = Math.min(chunk.method_31600() - 1, minY + FLOOR_REPLACEMENT_DEPTH - 1);
        boolean changed = false;

        for (int y = minY; y <= maxY; y++) {
            class_2826 section = chunk.method_38259(chunk.method_31602(y));
            if (section == null || section.method_38292()) {
                continue;
            }

            // y & 15 is the row within its 16-high section and stays correct for negative y: -3 &
            // 15 = 13.
            int localY = y & 15;
            for (int localX = 0; localX < 16; localX++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    if (section.method_12254(localX, localY, localZ).method_27852(class_2246.field_9987)) {
                        section.method_12256(localX, localY, localZ, RED_SANDSTONE, false);
                        changed = true;
                    }
                }
            }
        }

        if (changed) {
            chunk.method_12008(true);
        }
    }

    private static int repaintChunk(class_3218 world, class_2818 chunk) {
        // Uses the world's bottom, not the chunk's, and passes it to computeTopYByColumn as the
        // lowest row to scan.
        int bottomY = world.method_31607();
        // The world seed feeds every hash, so the same seed and coordinates always give the same
        // palette.
        long seed = world.method_8412();
        int changed = 0;

        // Computed once before any writes, so repainting inside the loop cannot shift the depth
        // each block is measured from.
        int[][] topYByColumn = computeTopYByColumn(chunk, bottomY);
        int minX = chunk.method_12004().method_8326();
        int minZ = chunk.method_12004().method_8328();

        int sectionCount = chunk.method_32890();
        for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
            class_2826 section = chunk.method_38259(sectionIndex);
            if (section == null || section.method_38292()) {
                continue;
            }

            // Lowest world Y of this section; adding localY gives each block's world row.
            int sectionBaseY = class_4076.method_18688(chunk.method_31604(sectionIndex));
            for (int localX = 0; localX < 16; localX++) {
                for (int localY = 0; localY < 16; localY++) {
                    int worldY = sectionBaseY + localY;
                    if (worldY < bottomY) {
                        continue;
                    }

                    for (int localZ = 0; localZ < 16; localZ++) {
                        int topY = topYByColumn[localX][localZ];
                        // An empty column keeps bottomY - 1, and a column whose only filled row is
                        // bottomY also has topY <= bottomY; both are skipped.
                        if (topY <= bottomY) {
                            continue;
                        }

                        class_2680 current = section.method_12254(localX, localY, localZ);
                        if (!isAbyssTerrain(current)) {
                            continue;
                        }

                        // getLocalState answers field_10124's default state outside the height
                        // range and for skipped sections. So a block in the chunk's top row counts
                        // as exposed above, as long as method_26215 accepts that default state.
                        boolean airAbove = getLocalState(chunk, worldY + 1, localX, localZ).method_26215();
                        // The worldY > bottomY guard keeps the bottom row from counting as exposed
                        // below.
                        boolean airBelow = worldY > bottomY && getLocalState(chunk, worldY - 1, localX, localZ).method_26215();
                        // Only neighbours inside this chunk are tested; at local x or z 0 and 15
                        // the side facing the next chunk is ignored.
                        boolean horizontalExposure = (localX > 0 && getLocalState(chunk, worldY, localX - 1, localZ).method_26215())
                                || (localX < 15 && getLocalState(chunk, worldY, localX + 1, localZ).method_26215())
                                || (localZ > 0 && getLocalState(chunk, worldY, localX, localZ - 1).method_26215())
                                || (localZ < 15 && getLocalState(chunk, worldY, localX, localZ + 1).method_26215());

                        if (!airAbove && !airBelow && !horizontalExposure) {
                            continue;
                        }

                        int worldX = minX + localX;
                        int worldZ = minZ + localZ;
                        class_2680 target = choosePaletteBlock(seed, worldX, worldY, worldZ, topY, airAbove);
                        // Only differing states are written and counted, so the return value is
                        // the number of real replacements.
                        if (!current.equals(target)) {
                            section.method_12256(localX, localY, localZ, target, false);
                            changed++;
                        }
                    }
                }
            }
        }

        if (changed > 0) {
            chunk.method_12008(true);
        }

        return changed;
    }

    /**
     * Scans each of the 256 columns down from the chunk's top row to bottomY and keeps the first Y
     * whose state fails method_26215. Columns with no such row keep the default bottomY - 1.
     */
    private static int[][] computeTopYByColumn(class_2818 chunk, int bottomY) {
        int[][] topYByColumn = new int[16][16];
        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                topYByColumn[localX][localZ] = bottomY - 1;
            }
        }

        for (int localX = 0; localX < 16; localX++) {
            for (int localZ = 0; localZ < 16; localZ++) {
                for (int y = chunk.method_31600() - 1; y >= bottomY; y--) {
                    class_2680 state = getLocalState(chunk, y, localX, localZ);
                    if (!state.method_26215()) {
                        topYByColumn[localX][localZ] = y;
                        break;
                    }
                }
            }
        }

        return topYByColumn;
    }

    /**
     * Out-of-range Y and null or method_38292 sections return field_10124's default state instead
     * of a read, so callers need no bounds checks of their own.
     */
    private static class_2680 getLocalState(class_2818 chunk, int worldY, int localX, int localZ) {
        if (worldY < chunk.method_31607() || worldY >= chunk.method_31600()) {
            return class_2246.field_10124.method_9564();
        }

        class_2826 section = chunk.method_38259(chunk.method_31602(worldY));
        if (section == null || section.method_38292()) {
            return class_2246.field_10124.method_9564();
        }

        return section.method_12254(localX, worldY & 15, localZ);
    }

    private static boolean isAbyssTerrain(class_2680 state) {
        return state.method_27852(class_2246.field_10534)
                || state.method_27852(class_2246.field_10344)
                || state.method_27852(class_2246.field_10483)
                || state.method_27852(class_2246.field_10415)
                || state.method_27852(class_2246.field_10184)
                || state.method_27852(class_2246.field_10328)
                || state.method_27852(class_2246.field_10123);
    }

    /**
     * depthFromTop is topY - y, floored at 0. An air-exposed top face or depth 0 to 1 gives
     * RED_SAND. Depth 2 to 4 gives sandstone, smooth in about one hash cell in five. Deeper blocks
     * at y >= 170 may also turn smooth under a reseeded hash, and everything else falls to the
     * bands.
     */
    private static class_2680 choosePaletteBlock(long seed, int x, int y, int z, int topY, boolean airAbove) {
        int depthFromTop = Math.max(0, topY - y);
        if (airAbove || depthFromTop <= 1) {
            return RED_SAND;
        }

        if (depthFromTop <= 4) {
            return prefersSmoothSandstone(seed, x, y, z) ? SMOOTH_RED_SANDSTONE : RED_SANDSTONE;
        }

        if (y >= 170 && prefersSmoothSandstone(seed ^ 0x9e3779b97f4a7c15L, x, y, z)) {
            return SMOOTH_RED_SANDSTONE;
        }

        // Horizontal bands six blocks tall, offset slightly per 8x8 column area
        int bandOffset = sample(seed ^ 0x632be5abL, x >> 3, 0, z >> 3, 7) - 3;
        // bandOffset ranges -3 to 3, since sample's bound is 7. Example: y 100 and offset 2 gives
        // floorDiv(102, 6) = 17 and floorMod(17, 6) = 5, the default TERRACOTTA. Bands 0 and 5
        // therefore both yield TERRACOTTA.
        int band = Math.floorMod(Math.floorDiv(y + bandOffset, 6), 6);
        return switch (band) {
            case 0 -> TERRACOTTA;
            case 1 -> ORANGE_TERRACOTTA;
            case 2 -> RED_TERRACOTTA;
            case 3 -> BROWN_TERRACOTTA;
            case 4 -> RED_SANDSTONE;
            default -> TERRACOTTA;
        };
    }

    private static boolean prefersSmoothSandstone(long seed, int x, int y, int z) {
        // Hashes the 4 by 8 by 4 cell holding the block, so all blocks in one cell agree. The
        // shifts floor negative coordinates, so x = -1 falls in cell -1.
        return sample(seed, x >> 2, y >> 3, z >> 2, 5) == 0;
    }

    /**
     * Xors the seed with each coordinate times its own multiplier, then applies three
     * xorshift-multiply rounds and keeps the low 32 bits. floorMod then maps even a negative int
     * into 0 to bound - 1.
     */
    private static int sample(long seed, int x, int y, int z, int bound) {
        long value = seed;
        value ^= x * -7046029254386353131L;
        value ^= y * -4417276706812531889L;
        value ^= z * 1609587929392839161L;
        value ^= value >>> 33;
        value *= -49064778989728563L;
        value ^= value >>> 33;
        value *= -4265267296055464877L;
        value ^= value >>> 33;
        return Math.floorMod((int) value, bound);
    }
}
