/*
 * Keeps the upside-down dimension in step with the overworld and decorates it, using server-side
 * event hooks. Overworld breaks and placements are written into BlockChangeTracker by position.
 * Placements and breaks in the overworld and the upside-down world also update that world's
 * player-placed marker set. On every upside-down world tick, each loaded chunk is prepared once
 * (surface converted, dirt reskinned, vines and cobwebs scattered), and then that chunk's pending
 * overworld changes are popped and applied in converted form. Separate tick hooks drive the tunnel
 * effects in the overworld and the atmosphere in the abyss. Each call to register adds another
 * copy of every listener.
 */
package org.lorderia.strangerthings.event;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_1792;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_1944;
import net.minecraft.class_2246;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2541;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3193;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3898;
import net.minecraft.class_5819;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.DemoBatEntity;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.mixin.BlockItemAccessor;
import org.lorderia.strangerthings.mixin.ServerChunkLoadingManagerAccessor;
import org.lorderia.strangerthings.mixin.ServerChunkManagerAccessor;
import org.lorderia.strangerthings.util.TickDiagnostics;
import org.lorderia.strangerthings.world.BlockChangeTracker;
import org.lorderia.strangerthings.world.OverworldPlayerPlacedBlockState;
import org.lorderia.strangerthings.world.UpsideDownDecorationState;
import org.lorderia.strangerthings.world.UpsideDownDropAllowance;
import org.lorderia.strangerthings.world.UpsideDownPlayerPlacedBlockState;
import org.lorderia.strangerthings.world.atmosphere.AbyssAtmosphere;
import org.lorderia.strangerthings.world.atmosphere.UpsideDownAtmosphere;
import org.lorderia.strangerthings.world.dimension.AbyssDimension;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;
import org.lorderia.strangerthings.world.tunnel.TunnelAtmosphere;
import org.lorderia.strangerthings.world.tunnel.TunnelGrowthManager;

public class WorldSyncEvents {

    /**
     * The four directions tried for vine attachment, and the sideways offsets captureNeighborhood
     * samples. Order matters where a loop stops at the first match (decorateLeafCanopy) or returns
     * after the first success (addCaveDecoration).
     */
    private static final class_2350[] VINE_DIRECTIONS = new class_2350[] {
        class_2350.field_11043,
        class_2350.field_11035,
        class_2350.field_11034,
        class_2350.field_11039
    };

    /**
     * Random columns sampled per prepared chunk. These counts bound the decoration work that one
     * chunk preparation can do.
     */
    private static final int SURFACE_DECAY_SAMPLES = 64;
    private static final int CAVE_DECORATION_SAMPLES = 32;
    private static final int TREE_DECORATION_SAMPLES = 24;

    /**
     * Hooks up block-break, block-use and per-world tick listeners plus entity attributes; all
     * world logic below runs only from these listeners.
     */
    public static void register() {
        // Allow block drops in upside-down dimension for player-placed blocks
        net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.register(
            (world, player, pos, state, blockEntity) -> {
                // The field_9236 guard makes the class_3218 cast valid, and the allowance is only
                // granted for positions the upside-down marker set already holds.
                if (!world.field_9236 && world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
                    class_3218 serverWorld = (class_3218) world;
                    UpsideDownPlayerPlacedBlockState placedState = UpsideDownPlayerPlacedBlockState.get(serverWorld);
                    
                    if (placedState.isPlayerPlaced(pos)) {
                        // Allow drops for this player-placed block
                        UpsideDownDropAllowance.allowBlockBreakDrops(serverWorld, pos);
                    }
                }
                // Returning true on every path means this hook never stops a break; it only adds
                // the drop allowance beforehand.
                return true; // Allow breaking
            }
        );

        // Record overworld block breaks for the upside-down sync and clear placement markers around broken blocks
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (world.field_9236) {
                return;
            }
            // An overworld break is recorded with the default state of field_10124 as the new
            // state, so the upside-down copy later receives that state at the same position.
            if (world.method_27983() == class_1937.field_25179) {
                BlockChangeTracker.getServerState(world.method_8503()).markBlockChanged(pos, class_2246.field_10124.method_9564());
                // Markers are cleared only around the broken block and only where the position now
                // reads empty, so placed neighbours that still stand keep their marker.
                clearOverworldPlacedBlockMarkersAround((class_3218) world, pos);
                return;
            }
            if (world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
                clearPlacedBlockMarkersAround((class_3218) world, pos);
            }
        });

        // Track block placements: overworld changes are recorded for the upside-down sync, and placed blocks are marked
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Every path of this callback returns field_5811, so it observes placements without
            // choosing a different outcome.
            if (world.field_9236) {
                return class_1269.field_5811;
            }

            boolean isOverworld = world.method_27983() == class_1937.field_25179;
            boolean isUpsideDown = world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
            if (!isOverworld && !isUpsideDown) {
                return class_1269.field_5811;
            }

            // Only items that are class_1747 can place a block; any other held item falls through
            // to the final return.
            class_1792 heldItem = player.method_5998(hand).method_7909();
            if (heldItem instanceof class_1747 blockItem) {
                // Rebuilds the placement context the item itself would use, through the accessor,
                // so the recorded target matches where the block would really go rather than the
                // clicked face.
                class_1750 baseContext = new class_1750(player, hand, player.method_5998(hand), hitResult);
                class_1750 placementContext = ((BlockItemAccessor) blockItem).invokeGetPlacementContext(baseContext);
                // A null context or a failing method_7716 check means no placement will happen, so
                // nothing is snapshotted or recorded.
                if (placementContext == null || !placementContext.method_7716()) {
                    return class_1269.field_5811;
                }

                // A null preview state means the item would place nothing here, so the hook stops
                // before snapshotting.
                class_2680 preview = ((BlockItemAccessor) blockItem).invokeGetPlacementState(placementContext);
                if (preview == null) {
                    return class_1269.field_5811;
                }

                class_3218 serverWorld = (class_3218) world;
                class_2338 targetPos = placementContext.method_8037().method_10062();
                // This snapshot is taken now, before the placement lands; the deferred task below
                // takes the matching after-snapshot.
                Map<class_2338, class_2680> beforeStates = captureNeighborhood(serverWorld, targetPos);

                // Compare the neighborhood once the placement has been applied
                serverWorld.method_8503().execute(() -> {
                    Map<class_2338, class_2680> afterStates = captureNeighborhood(serverWorld, targetPos);

                    if (isOverworld) {
                        BlockChangeTracker tracker = BlockChangeTracker.getServerState(serverWorld.method_8503());
                        OverworldPlayerPlacedBlockState placedState = OverworldPlayerPlacedBlockState.get(serverWorld);
                        afterStates.forEach((pos, afterState) -> {
                            class_2680 before = beforeStates.get(pos);
                            // Both snapshots cover the same ten positions, so any neighbour the
                            // placement altered (for example a second block above the target) is
                            // recorded too, not only the target.
                            if (before == null || !before.equals(afterState)) {
                                tracker.markBlockChanged(pos, afterState);
                                
                                // Track overworld player-placed blocks
                                if (afterState.method_26215()) {
                                    placedState.unmarkPlaced(pos);
                                } else {
                                    placedState.markPlaced(pos);
                                }
                                
                                // Each changed position has now gone to the tracker, which
                                // upside-down ticks pop per chunk.
                                StrangerThingsMod.LOGGER.debug("[Overworld] Captured change at {}: {} -> {}", pos, before, afterState);
                            }
                        });
                    }
                    
                    // Track player-placed blocks in upside-down world
                    if (isUpsideDown) {
                        // Upside-down placements only update markers and are never sent to the
                        // tracker, so they do not flow back into the overworld.
                        UpsideDownPlayerPlacedBlockState placedState = UpsideDownPlayerPlacedBlockState.get(serverWorld);
                        afterStates.forEach((pos, afterState) -> {
                            class_2680 before = beforeStates.get(pos);
                            if (before == null || !before.equals(afterState)) {
                                if (afterState.method_26215()) {
                                    placedState.unmarkPlaced(pos);
                                } else {
                                    placedState.markPlaced(pos);
                                }
                            }
                        });
                    }
                });

                // Non-block items reach the final return below with the same result.
                return class_1269.field_5811;
            }

            return class_1269.field_5811;
        });

        // Upside-down per-tick work: atmosphere first, then per-chunk surface preparation and
        // application of pending overworld changes.
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            if (!world.method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY)) {
                return;
            }

            // While a sync command runs, the whole upside-down tick is skipped, including
            // atmosphere, preparation and change application.
            if (org.lorderia.strangerthings.command.SyncUpsideDownCommand.isSyncInProgress()) {
                return;
            }

            // Run atmosphere effects
            TickDiagnostics.measure("UpsideDownAtmosphere", () -> UpsideDownAtmosphere.tick(world));

            BlockChangeTracker tracker = BlockChangeTracker.getServerState(world.method_8503());
            UpsideDownDecorationState decorationState = UpsideDownDecorationState.get(world);
            class_5819 random = world.method_8409();

            class_3215 chunkManager = world.method_14178();
            class_3898 storage = ((ServerChunkManagerAccessor) chunkManager).getChunkLoadingManager();
            // Walks every chunk holder that the loading manager keeps, reached through the two
            // accessor mixins.
            java.util.Iterator<class_3193> holders = ((ServerChunkLoadingManagerAccessor) storage).getChunkHolders().values().iterator();

            while (holders.hasNext()) {
                class_3193 holder = holders.next();
                // Holders whose method_16144 returns null have no chunk to work on and are
                // skipped.
                class_2818 chunk = holder.method_16144();
                if (chunk == null) {
                    continue;
                }

                // Called for every loaded chunk on every tick, but it returns at once once a chunk
                // is marked prepared, so most ticks cost only that check.
                TickDiagnostics.measure("UpsideDownSurfacePrep", () -> prepareChunkSurface(world, chunk, tracker, random, decorationState));

                class_1923 chunkPos = chunk.method_12004();
                // The cheap hasChanges check runs first so chunks with nothing pending skip the
                // status test and the pop.
                if (!tracker.hasChanges(chunkPos)) {
                    continue;
                }

                // A chunk whose status has not reached field_12803 keeps its pending changes in
                // the tracker until a later tick, because the pop below has not happened yet.
                if (!chunk.method_12009().method_12165(class_2806.field_12803)) {
                    continue;
                }

                // Popping removes the changes from the tracker, so each change is handed to
                // applyChange once; one that applyChange skips is not queued again.
                Map<class_2338, class_2680> pending = tracker.popChangedBlocks(chunkPos);
                if (pending.isEmpty()) {
                    continue;
                }

                StrangerThingsMod.LOGGER.info("[UpsideDown] Applying {} pending overworld changes to chunk {}", pending.size(), chunkPos);
                TickDiagnostics.measure("UpsideDownApplyChanges", () -> pending.forEach((pos, state) -> applyChange(world, pos, state, random)));
            }
        });

        // Overworld tick: tunnel atmosphere runs before tunnel growth, both timed through
        // TickDiagnostics.
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            if (!world.method_27983().equals(class_1937.field_25179)) {
                return;
            }

            TickDiagnostics.measure("TunnelAtmosphere", () -> TunnelAtmosphere.tick(world));
            TickDiagnostics.measure("TunnelGrowth", () -> TunnelGrowthManager.getServerState(world.method_8503()).tick(world));
        });

        // Abyss tick runs only its atmosphere.
        ServerTickEvents.END_WORLD_TICK.register(world -> {
            if (!world.method_27983().equals(AbyssDimension.ABYSS_LEVEL_KEY)) {
                return;
            }

            TickDiagnostics.measure("AbyssAtmosphere", () -> AbyssAtmosphere.tick(world));
        });

        // Register entity attributes
        FabricDefaultAttributeRegistry.register(ModEntities.DEMO_BAT, DemoBatEntity.createAttributes());
    }

    /**
     * Writes one tracked overworld change into the upside-down world. The position's chunk is
     * fetched with false as the last argument, so a null result means it is not loaded. Shifting
     * by 4 floors the coordinate divided by 16: x = 37 gives 2 and x = -1 gives -1.
     */
    private static void applyChange(class_3218 world, class_2338 pos, class_2680 overworldState, class_5819 random) {
        class_2818 loadedChunk = (class_2818) world.method_8402(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_12803, false);
        if (loadedChunk == null) {
            StrangerThingsMod.LOGGER.debug("[UpsideDown] Skipping change at {} because chunk is not loaded", pos);
            return;
        }
        // A chunk that is returned but whose status is below field_12803 is treated like an
        // unloaded one and the change is dropped.
        if (!loadedChunk.method_12009().method_12165(class_2806.field_12803)) {
            StrangerThingsMod.LOGGER.debug("[UpsideDown] Skipping change at {} because chunk status is {}", pos, loadedChunk.method_12009());
            return;
        }

        // Converted with the same mapping the surface preparation uses, so synced grass and dirt
        // arrive as the mod variants.
        class_2680 targetState = toUpsideDownState(overworldState);
        class_2680 currentState = loadedChunk.method_8320(pos);
        // Only a differing state is written, which also limits marker clearing to real changes:
        // the target position and the ones directly above and below lose their markers.
        if (!currentState.equals(targetState)) {
            setBlockRespectingTallPlants(world, pos, targetState);
            
            // Clear player-placed marker for this position, which now holds a synced block
            UpsideDownPlayerPlacedBlockState placedState = UpsideDownPlayerPlacedBlockState.get(world);
            placedState.unmarkPlaced(pos);
            // Also clear markers for the surrounding blocks that might be affected
            placedState.unmarkPlaced(pos.method_10084()); // above
            placedState.unmarkPlaced(pos.method_10074()); // below
            
            StrangerThingsMod.LOGGER.debug("[UpsideDown] Applied change at {} from {} -> {}", pos, currentState, targetState);
        }

        // Decoration runs whenever the target is not empty, even when no block was written, so
        // repeated changes at one spot can add more vines or webs.
        if (!targetState.method_26215()) {
            addOrganicDecoration(world, pos, random);
        }
    }

    /**
     * Maps an overworld state to its upside-down counterpart: field_10219 becomes
     * UPSIDE_DOWN_GRASS and anything carrying tag field_29822 becomes UPSIDE_DOWN_DIRT. The grass
     * test comes first, so it wins even if field_10219 is also tagged. Every other state is
     * returned unchanged.
     */
    public static class_2680 toUpsideDownState(class_2680 overworldState) {
        if (overworldState.method_27852(class_2246.field_10219)) {
            return ModBlocks.UPSIDE_DOWN_GRASS.method_9564();
        }
        if (overworldState.method_26164(net.minecraft.class_3481.field_29822)) {
            return ModBlocks.UPSIDE_DOWN_DIRT.method_9564();
        }
        return overworldState;
    }

    /**
     * True for states toUpsideDownState would still convert. The mod blocks are excluded first, so
     * the answer stays false for them even if they carry tag field_29822.
     */
    private static boolean isOverworldDirtLike(class_2680 state) {
        if (state.method_27852(ModBlocks.UPSIDE_DOWN_DIRT) || state.method_27852(ModBlocks.UPSIDE_DOWN_GRASS)) {
            return false;
        }
        return state.method_27852(class_2246.field_10219) ||
            state.method_26164(net.minecraft.class_3481.field_29822);
    }

    /**
     * Unlike isOverworldDirtLike, this also accepts the mod blocks, so a top block that is already
     * UPSIDE_DOWN_DIRT is still capped with UPSIDE_DOWN_GRASS.
     */
    private static boolean shouldCapWithGrass(class_2680 state) {
        return state.method_27852(class_2246.field_10219) ||
            state.method_26164(net.minecraft.class_3481.field_29822) ||
            state.method_27852(ModBlocks.UPSIDE_DOWN_DIRT) ||
            state.method_27852(ModBlocks.UPSIDE_DOWN_GRASS);
    }

    /**
     * Clears the prepared flag and reruns preparation. Returns whether the chunk ended up marked,
     * which is false when the chunk is null, not yet at field_12803, or its 3x3 neighbourhood is
     * not loaded.
     */
    public static boolean forcePrepareChunkSurface(class_3218 upsideDown, class_2818 chunk) {
        if (chunk == null || !chunk.method_12009().method_12165(class_2806.field_12803)) {
            return false;
        }

        UpsideDownDecorationState decorationState = UpsideDownDecorationState.get(upsideDown);
        decorationState.clearChunkPrepared(chunk.method_12004());
        prepareChunkSurface(upsideDown, chunk, BlockChangeTracker.getServerState(upsideDown.method_8503()), upsideDown.method_8409(), decorationState);
        return decorationState.isChunkPrepared(chunk.method_12004());
    }

    /**
     * Converts and decorates a chunk once. The prepared flag and the loaded neighbourhood gate it,
     * and the chunk is marked before any work so that an exception inside the try still leaves it
     * marked and it is not retried on later ticks.
     */
    private static void prepareChunkSurface(class_3218 upsideDown, class_2818 chunk, BlockChangeTracker tracker, class_5819 random, UpsideDownDecorationState decorationState) {
        class_1923 pos = chunk.method_12004();
        if (decorationState.isChunkPrepared(pos) || !chunk.method_12009().method_12165(class_2806.field_12803)) {
            return;
        }
        if (!hasLoadedPreparationNeighborhood(upsideDown, pos)) {
            return;
        }

        decorationState.markChunkPrepared(pos);

        try {
            class_2338.class_2339 mutable = new class_2338.class_2339();
            int startX = pos.method_8326();
            int startZ = pos.method_8328();
            int bottomY = upsideDown.method_31607();
            boolean touchedSurface = false;

            for (int localX = 0; localX < 16; localX++) {
                for (int localZ = 0; localZ < 16; localZ++) {
                    // The heightmap value minus one is the topmost block of the column: a value of
                    // 70 gives surfaceY 69. Columns where this falls below the world bottom are
                    // skipped.
                    int surfaceY = upsideDown.method_8624(class_2902.class_2903.field_13203, startX + localX, startZ + localZ) - 1;
                    if (surfaceY < bottomY) {
                        continue;
                    }

                    int worldX = startX + localX;
                    int worldZ = startZ + localZ;

                    mutable.method_10103(worldX, surfaceY, worldZ);
                    class_2680 topState = upsideDown.method_8320(mutable);
                    class_2680 warpedTop = shouldCapWithGrass(topState)
                        ? ModBlocks.UPSIDE_DOWN_GRASS.method_9564()
                        : toUpsideDownState(topState);
                    // The top block goes through setBlockRespectingTallPlants so that class_2320
                    // states are handled by their own placement path.
                    if (!warpedTop.equals(topState)) {
                        setBlockRespectingTallPlants(upsideDown, mutable, warpedTop);
                        touchedSurface = true;
                    }

                    // Up to five blocks under the surface are converted. The column stops at the
                    // first empty block, or at the first block that is neither converted nor
                    // tagged field_29822, so an already converted tagged block is stepped over.
                    for (int depth = 1; depth <= 5; depth++) {
                        int targetY = surfaceY - depth;
                        if (targetY < bottomY) {
                            break;
                        }

                        mutable.method_10103(worldX, targetY, worldZ);
                        class_2680 fillerState = upsideDown.method_8320(mutable);
                        if (fillerState.method_26215()) {
                            break;
                        }

                        class_2680 warpedFiller = toUpsideDownState(fillerState);
                        if (!warpedFiller.equals(fillerState)) {
                            upsideDown.method_8652(mutable, warpedFiller, 2);
                            touchedSurface = true;
                        } else if (!fillerState.method_26164(net.minecraft.class_3481.field_29822)) {
                            break;
                        }
                    }
                }
            }

            // Order matters: exposed dirt is reskinned after the columns are converted, and
            // decoration then runs on the converted terrain.
            replaceExposedDirt(upsideDown, chunk);
            sprinkleSurfaceDecay(upsideDown, pos, random);
            decorateCaves(upsideDown, pos, random);
            decorateTrees(upsideDown, pos, random);
            StrangerThingsMod.LOGGER.debug("[UpsideDown] Prepared chunk {} for warped surface (changed={})", pos, touchedSurface);
        } catch (Exception e) {
            // Log error but don't crash - decoration is cosmetic
            StrangerThingsMod.LOGGER.warn("[UpsideDown] Decoration failed for chunk {} (skipping): {}", pos, e.getMessage());
        }
    }

    /**
     * Requires the centre chunk and all eight neighbours to be returned at field_12803 without
     * loading (false argument). This keeps the neighbour reads that step one block past the chunk
     * edge inside loaded chunks.
     */
    private static boolean hasLoadedPreparationNeighborhood(class_3218 world, class_1923 center) {
        for (int chunkX = center.field_9181 - 1; chunkX <= center.field_9181 + 1; chunkX++) {
            for (int chunkZ = center.field_9180 - 1; chunkZ <= center.field_9180 + 1; chunkZ++) {
                if (world.method_8402(chunkX, chunkZ, class_2806.field_12803, false) == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Samples SURFACE_DECAY_SAMPLES random columns, and the same column may be drawn twice. Using
     * heightmap field_13197 minus one, it decorates the top block only when method_15769 holds for
     * its fluid state.
     */
    private static void sprinkleSurfaceDecay(class_3218 world, class_1923 chunkPos, class_5819 random) {
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int startX = chunkPos.method_8326();
        int startZ = chunkPos.method_8328();
        for (int i = 0; i < SURFACE_DECAY_SAMPLES; i++) {
            int x = startX + random.method_43048(16);
            int z = startZ + random.method_43048(16);
            int topY = world.method_8624(class_2902.class_2903.field_13197, x, z) - 1;
            if (topY < world.method_31607()) {
                continue;
            }

            mutable.method_10103(x, topY, z);
            if (!world.method_8316(mutable).method_15769()) {
                continue;
            }

            addOrganicDecoration(world, mutable, random);
        }
    }

    /**
     * Tries CAVE_DECORATION_SAMPLES random positions under sea level. An empty position with at
     * least two non-empty neighbours among all six directions gets cave decoration.
     */
    private static void decorateCaves(class_3218 world, class_1923 chunkPos, class_5819 random) {
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int startX = chunkPos.method_8326();
        int startZ = chunkPos.method_8328();
        int bottomY = world.method_31607();
        int seaLevel = world.method_8615();
        for (int i = 0; i < CAVE_DECORATION_SAMPLES; i++) {
            int x = startX + random.method_43048(16);
            int z = startZ + random.method_43048(16);
            // The y range starts at the world bottom and spans seaLevel - bottomY - 10 values:
            // with bottom -64 and sea level 63 the bound is 117. Math.max keeps the bound at least
            // 1 when sea level sits within 10 of the bottom, which pins y to bottomY.
            int y = bottomY + random.method_43048(Math.max(1, seaLevel - bottomY - 10));
            mutable.method_10103(x, y, z);
            if (world.method_8402(x >> 4, z >> 4, class_2806.field_12803, false) == null) {
                continue;
            }

            class_2680 state = world.method_8320(mutable);
            if (!state.method_26215()) {
                continue;
            }

            int solidNeighbors = 0;
            for (class_2350 dir : class_2350.values()) {
                class_2338 neighbor = mutable.method_10093(dir);
                if (!world.method_8320(neighbor).method_26215()) {
                    solidNeighbors++;
                }
            }

            if (solidNeighbors < 2) {
                continue;
            }

            addCaveDecoration(world, mutable, random, solidNeighbors);
        }
    }

    /**
     * For TREE_DECORATION_SAMPLES random columns, scans down from the field_13203 height over at
     * most 20 positions, stopping above the world bottom. A field_15475-tagged block triggers
     * trunk vines and ends the scan. Each field_15503-tagged block passed before that gets its own
     * canopy attempt.
     */
    private static void decorateTrees(class_3218 world, class_1923 chunkPos, class_5819 random) {
        class_2338.class_2339 mutable = new class_2338.class_2339();
        int startX = chunkPos.method_8326();
        int startZ = chunkPos.method_8328();
        for (int i = 0; i < TREE_DECORATION_SAMPLES; i++) {
            int x = startX + random.method_43048(16);
            int z = startZ + random.method_43048(16);
            int topY = world.method_8624(class_2902.class_2903.field_13203, x, z);

            for (int y = topY; y > world.method_31607() && y > topY - 20; y--) {
                mutable.method_10103(x, y, z);
                class_2680 state = world.method_8320(mutable);
                if (state.method_26164(net.minecraft.class_3481.field_15475)) {
                    decorateTreeTrunk(world, mutable.method_10062(), random);
                    break;
                }
                if (state.method_26164(net.minecraft.class_3481.field_15503)) {
                    decorateLeafCanopy(world, mutable.method_10062(), random);
                }
            }
        }
    }

    /**
     * Returns early when the method_43057 draw exceeds 0.65. Otherwise each empty, loaded position
     * beside the log gets its own 0.45 draw for a vine plus a hanging strand.
     */
    private static void decorateTreeTrunk(class_3218 world, class_2338 logPos, class_5819 random) {
        if (random.method_43057() > 0.65f) {
            return;
        }

        for (class_2350 dir : VINE_DIRECTIONS) {
            class_2338 vinePos = logPos.method_10093(dir);
            if (world.method_8402(vinePos.method_10263() >> 4, vinePos.method_10260() >> 4, class_2806.field_12803, false) == null) {
                continue;
            }
            if (!world.method_8320(vinePos).method_26215()) {
                continue;
            }

            if (random.method_43057() < 0.45f) {
                // The vine's property is chosen with the reversed direction because the log sits
                // opposite the offset; the property always names the side facing the supporting
                // block.
                class_2680 vineState = net.minecraft.class_2246.field_10597.method_9564()
                    .method_11657(class_2541.method_10828(dir.method_10153()), true);
                world.method_8652(vinePos, vineState, 2);
                growHangingVines(world, vinePos, dir.method_10153(), random, 2 + random.method_43048(4));
            }
        }
    }

    /**
     * Returns early when the draw exceeds 0.25 or the block under the leaf is not empty. The first
     * direction whose block beside that empty spot is field_15503-tagged gets a vine, and the loop
     * stops there.
     */
    private static void decorateLeafCanopy(class_3218 world, class_2338 leafPos, class_5819 random) {
        if (random.method_43057() > 0.25f) {
            return;
        }

        class_2338 below = leafPos.method_10074();
        if (!world.method_8320(below).method_26215()) {
            return;
        }

        for (class_2350 dir : VINE_DIRECTIONS) {
            class_2338 attachPos = below.method_10093(dir);
            if (!world.method_8320(attachPos).method_26164(net.minecraft.class_3481.field_15503)) {
                continue;
            }

            // Here the support lies at below plus dir, so the property uses dir itself, unlike
            // decorateTreeTrunk where the support is on the opposite side.
            class_2680 vineState = net.minecraft.class_2246.field_10597.method_9564()
                .method_11657(class_2541.method_10828(dir), true);
            world.method_8652(below, vineState, 2);
            growHangingVines(world, below, dir, random, 3 + random.method_43048(6));
            break;
        }
    }

    /**
     * Extends a strand by stepping from start in direction field_11033. Start itself is never
     * written. Each step needs a loaded chunk and an empty block, and a draw above 0.75 ends the
     * strand, so maxLength is an upper bound only.
     */
    private static void growHangingVines(class_3218 world, class_2338 start, class_2350 attachDir, class_5819 random, int maxLength) {
        class_2338.class_2339 current = start.method_25503();
        for (int i = 0; i < maxLength; i++) {
            current.method_10098(class_2350.field_11033);
            if (world.method_8402(current.method_10263() >> 4, current.method_10260() >> 4, class_2806.field_12803, false) == null) {
                break;
            }
            if (!world.method_8320(current).method_26215()) {
                break;
            }
            if (random.method_43057() > 0.75f) {
                break;
            }

            class_2680 vineState = net.minecraft.class_2246.field_10597.method_9564()
                .method_11657(class_2541.method_10828(attachDir), true);
            world.method_8652(current, vineState, 2);
        }
    }

    /**
     * Web chance grows with enclosure: 0.08 plus 0.03 per non-empty neighbour, so 3 neighbours
     * give 0.17 and 6 give 0.26. A web also needs a non-empty block above whose face passes
     * method_26206 toward field_11033, and at least three neighbours.
     */
    private static void addCaveDecoration(class_3218 world, class_2338 airPos, class_5819 random, int solidNeighbors) {
        float webChance = 0.08f + (solidNeighbors * 0.03f);
        class_2338 above = airPos.method_10084();
        class_2680 aboveState = world.method_8320(above);
        if (!aboveState.method_26215() && aboveState.method_26206(world, above, class_2350.field_11033) && solidNeighbors >= 3) {
            if (random.method_43057() < webChance) {
                world.method_8652(airPos, class_2246.field_10343.method_9564(), 2);
                return;
            }
        }

        // If no web was placed, the four walls are tried in order. A wall qualifies when its face
        // toward the empty spot passes method_26206, and the first 0.25 draw that succeeds places
        // a vine with a strand and returns.
        for (class_2350 dir : VINE_DIRECTIONS) {
            class_2338 wallPos = airPos.method_10093(dir);
            class_2680 wallState = world.method_8320(wallPos);
            if (wallState.method_26215()) {
                continue;
            }
            if (!wallState.method_26206(world, wallPos, dir.method_10153())) {
                continue;
            }

            if (random.method_43057() < 0.25f) {
                class_2680 vineState = net.minecraft.class_2246.field_10597.method_9564()
                    .method_11657(class_2541.method_10828(dir), true);
                world.method_8652(airPos, vineState, 2);
                growHangingVines(world, airPos, dir, random, 2 + random.method_43048(3));
                return;
            }
        }
    }

    /**
     * Adds vines on the sides of a non-empty, fluid-free block and possibly a cobweb on top. The
     * odds depend on whether the light above is below 4: vines 0.35 vs 0.28 and webs 0.15 vs 0.08.
     * Only after a vine is placed does a 0.4 draw add a hanging strand, which is shorter when the
     * block is underground.
     */
    private static void addOrganicDecoration(class_3218 world, class_2338 origin, class_5819 random) {
        if (world.method_8402(origin.method_10263() >> 4, origin.method_10260() >> 4, class_2806.field_12803, false) == null) {
            return;
        }

        net.minecraft.class_2680 support = world.method_8320(origin);
        if (support.method_26215() || !support.method_26227().method_15769()) {
            return;
        }

        int skyLight = world.method_8314(class_1944.field_9284, origin.method_10084());
        boolean isUnderground = skyLight < 4;

        for (class_2350 direction : VINE_DIRECTIONS) {
            // A side is used only when the support's face in that direction passes method_26206,
            // so vines attach only to faces that check accepts.
            if (!support.method_26206(world, origin, direction)) {
                continue;
            }

            class_2338 vinePos = origin.method_10093(direction);
            if (world.method_8402(vinePos.method_10263() >> 4, vinePos.method_10260() >> 4, class_2806.field_12803, false) == null) {
                continue;
            }
            if (!world.method_8320(vinePos).method_26215()) {
                continue;
            }

            float vineChance = isUnderground ? 0.35f : 0.28f;
            if (random.method_43057() < vineChance) {
                class_2680 vineState = net.minecraft.class_2246.field_10597.method_9564()
                    .method_11657(class_2541.method_10828(direction.method_10153()), true);
                world.method_8652(vinePos, vineState, 2);
                if (random.method_43057() < 0.4f) {
                    int hangLength = isUnderground ? 1 + random.method_43048(3) : 2 + random.method_43048(5);
                    growHangingVines(world, vinePos, direction.method_10153(), random, hangLength);
                }
            }
        }

        // The cobweb step needs the block above to be loaded, empty and fluid-free, and
        // shouldPlaceCobweb must accept the support.
        class_2338 above = origin.method_10084();
        if (world.method_8402(above.method_10263() >> 4, above.method_10260() >> 4, class_2806.field_12803, false) == null) {
            return;
        }
        if (!world.method_8320(above).method_26215()) {
            return;
        }
        if (!world.method_8316(above).method_15769()) {
            return;
        }
        if (!shouldPlaceCobweb(world, origin, support)) {
            return;
        }

        float webChance = isUnderground ? 0.15f : 0.08f;
        if (random.method_43057() < webChance) {
            world.method_8652(above, class_2246.field_10343.method_9564(), 2);
        }
    }

    /**
     * For class_2320 states, a state whose half is field_12609 is not written at all. Any other
     * half is placed only when the chunk above is loaded, through class_2320.method_10021. All
     * other states are set directly.
     */
    private static void setBlockRespectingTallPlants(class_3218 world, class_2338 pos, class_2680 state) {
        if (state.method_26204() instanceof class_2320) {
            class_2756 half = state.method_11654(class_2320.field_10929);
            if (half == class_2756.field_12609) {
                return;
            }

            class_2338 above = pos.method_10084();
            if (world.method_8402(above.method_10263() >> 4, above.method_10260() >> 4, class_2806.field_12803, false) == null) {
                return;
            }
            class_2320.method_10021(world, state, pos, 2);
        } else {
            world.method_8652(pos, state, 2);
        }
    }

    /**
     * Snapshots ten positions: the centre, the block above it, the four VINE_DIRECTIONS neighbours
     * and the block above each. The placement hook compares two of these, and the marker clearers
     * scan one.
     */
    private static Map<class_2338, class_2680> captureNeighborhood(class_3218 world, class_2338 center) {
        Map<class_2338, class_2680> snapshot = new HashMap<>();
        snapshot.put(center, world.method_8320(center));
        snapshot.put(center.method_10084(), world.method_8320(center.method_10084()));
        for (class_2350 direction : VINE_DIRECTIONS) {
            class_2338 neighbor = center.method_10093(direction);
            snapshot.put(neighbor, world.method_8320(neighbor));
            class_2338 neighborAbove = neighbor.method_10084();
            snapshot.put(neighborAbove, world.method_8320(neighborAbove));
        }
        return snapshot;
    }

    /**
     * Clears upside-down markers at every empty position in the ten-block neighbourhood, plus the
     * block below the centre if that is empty. Markers on non-empty positions stay.
     */
    private static void clearPlacedBlockMarkersAround(class_3218 world, class_2338 center) {
        UpsideDownPlayerPlacedBlockState placedState = UpsideDownPlayerPlacedBlockState.get(world);
        Map<class_2338, class_2680> neighborhood = captureNeighborhood(world, center);
        neighborhood.forEach((pos, state) -> {
            if (state.method_26215()) {
                placedState.unmarkPlaced(pos);
            }
        });
        class_2338 below = center.method_10074();
        if (world.method_8320(below).method_26215()) {
            placedState.unmarkPlaced(below);
        }
    }

    /**
     * Same clearing rule as clearPlacedBlockMarkersAround, applied to the overworld marker set.
     */
    private static void clearOverworldPlacedBlockMarkersAround(class_3218 world, class_2338 center) {
        OverworldPlayerPlacedBlockState placedState = OverworldPlayerPlacedBlockState.get(world);
        Map<class_2338, class_2680> neighborhood = captureNeighborhood(world, center);
        neighborhood.forEach((pos, state) -> {
            if (state.method_26215()) {
                placedState.unmarkPlaced(pos);
            }
        });
        class_2338 below = center.method_10074();
        if (world.method_8320(below).method_26215()) {
            placedState.unmarkPlaced(below);
        }
    }

    /**
     * Scans every block of the chunk from the world bottom up through the method_8597 comp_652
     * span (with a value of 384 that is 98,304 positions) and reskins each remaining dirt-like
     * block that touches an empty neighbour.
     */
    private static void replaceExposedDirt(class_3218 world, class_2818 chunk) {
        int bottomY = world.method_31607();
        int topY = bottomY + world.method_8597().comp_652();
        class_2338.class_2339 cursor = new class_2338.class_2339();
        class_2338.class_2339 neighbor = new class_2338.class_2339();

        for (int localX = 0; localX < 16; localX++) {
            int worldX = chunk.method_12004().method_8326() + localX;
            for (int localZ = 0; localZ < 16; localZ++) {
                int worldZ = chunk.method_12004().method_8328() + localZ;
                for (int y = bottomY; y < topY; y++) {
                    cursor.method_10103(worldX, y, worldZ);
                    class_2680 state = chunk.method_8320(cursor);
                    if (!isOverworldDirtLike(state)) {
                        continue;
                    }

                    boolean hasAirNeighbor = false;
                    boolean hasAirAbove = false;
                    for (class_2350 dir : class_2350.values()) {
                        neighbor.method_25505(cursor, dir);
                        // Neighbours in unloaded chunks are ignored, which counts them as not
                        // empty, so a block on the edge of an unloaded chunk is not reskinned
                        // because of that side.
                        if (world.method_8402(neighbor.method_10263() >> 4, neighbor.method_10260() >> 4, class_2806.field_12803, false) == null) {
                            continue;
                        }
                        if (world.method_8320(neighbor).method_26215()) {
                            hasAirNeighbor = true;
                            if (dir == class_2350.field_11036) {
                                hasAirAbove = true;
                            }
                        }
                    }

                    if (!hasAirNeighbor) {
                        continue;
                    }

                    // An empty block above makes the block grass. Exposure only to the sides or
                    // below makes it UPSIDE_DOWN_DIRT, for example a dirt block in a cave wall.
                    class_2680 target = hasAirAbove
                        ? ModBlocks.UPSIDE_DOWN_GRASS.method_9564()
                        : ModBlocks.UPSIDE_DOWN_DIRT.method_9564();

                    if (!target.equals(state)) {
                        world.method_8652(cursor, target, 2);
                    }
                }
            }
        }
    }

    /**
     * Accepts a support for a cobweb only if its top face (field_11036) passes method_26206, it is
     * not field_10102 or field_10255, it holds no fluid, and it is neither field_29822-tagged nor
     * field_10219. The mod grass and dirt pass unless they carry that tag.
     */
    private static boolean shouldPlaceCobweb(class_3218 world, class_2338 origin, class_2680 support) {
        if (!support.method_26206(world, origin, class_2350.field_11036)) {
            return false;
        }

        if (support.method_27852(class_2246.field_10102) || support.method_27852(class_2246.field_10255)) {
            return false;
        }

        if (!support.method_26227().method_15769()) {
            return false;
        }

        return !support.method_26164(net.minecraft.class_3481.field_29822) &&
            !support.method_27852(class_2246.field_10219);
    }
}
