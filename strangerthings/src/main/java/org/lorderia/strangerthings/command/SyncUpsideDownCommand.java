package org.lorderia.strangerthings.command;

import com.mojang.brigadier.context.CommandContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_3193;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3898;
import net.minecraft.class_4698;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.event.WorldSyncEvents;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.mixin.ServerChunkLoadingManagerAccessor;
import org.lorderia.strangerthings.mixin.ServerChunkManagerAccessor;
import org.lorderia.strangerthings.network.SyncProgressPayload;
import org.lorderia.strangerthings.world.UpsideDownDecorationState;
import org.lorderia.strangerthings.world.UpsideDownSyncState;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * /syncupsidedown command implementation.
 *
 * Scans all Overworld region files, reads chunk data, replaces block palette entries
 * with Upside Down equivalents (Name→Name replacement),
 * and clears server-managed NBT fields. The resulting Upside Down region files are
 * written asynchronously to avoid blocking the server tick thread.
 *
 * Before writing, the command closes cached UD RegionFile handles. After writing, on the
 * server thread, it:
 * - Closes cached UD RegionFile handles again
 * - Clears the prepared state of synced chunks in the DecorationState
 * - Applies palette transforms to all currently-loaded UD chunks in memory
 * - Re-prepares loaded UD chunks whose disk data was synced
 */
public class SyncUpsideDownCommand {

    // Pattern for valid Anvil region files: r.X.Z.mca
    private static final Pattern REGION_FILE_PATTERN =
            Pattern.compile("r\\.(-?\\d+)\\.(-?\\d+)\\.mca");

    // ── Block transformation mapping ──────────────────────────────────────

    // Map of Overworld block IDs → Upside Down block IDs (Name→Name replacement)
    private static final Map<String, String> PALETTE_TRANSFORMS;

    static {
        Map<String, String> map = new HashMap<>();
        // Grass → Upside Down Grass
        map.put("minecraft:grass_block", "strangerthings:upside_down_grass");

        // Dirt blocks → Upside Down Dirt
        map.put("minecraft:dirt", "strangerthings:upside_down_dirt");
        map.put("minecraft:coarse_dirt", "strangerthings:upside_down_dirt");
        map.put("minecraft:podzol", "strangerthings:upside_down_dirt");
        map.put("minecraft:mycelium", "strangerthings:upside_down_dirt");
        map.put("minecraft:rooted_dirt", "strangerthings:upside_down_dirt");
        map.put("minecraft:mud", "strangerthings:upside_down_dirt");
        map.put("minecraft:muddy_mangrove_roots", "strangerthings:upside_down_dirt");
        map.put("minecraft:moss_block", "strangerthings:upside_down_dirt");

        PALETTE_TRANSFORMS = Collections.unmodifiableMap(map);
    }

    // ── State ──────────────────────────────────────────────────────────────

    private static volatile boolean syncInProgress = false;
    private static final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    private static final AtomicInteger processedChunks = new AtomicInteger(0);
    private static final AtomicInteger totalChunksCount = new AtomicInteger(0);
    private static final AtomicInteger totalTransforms = new AtomicInteger(0);

    private static volatile UUID activePlayerId = null;

    // ── Public API ─────────────────────────────────────────────────────────

    public static boolean isSyncInProgress() {
        return syncInProgress;
    }

    /**
     * Registers the /syncupsidedown command.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("syncupsidedown")
                        .requires(source -> source.method_9259(2))
                        .executes(SyncUpsideDownCommand::startSync)
                        .then(class_2170.method_9247("stop")
                                .executes(SyncUpsideDownCommand::stopSync))
        ));
    }

    /**
     * Called on server started. Removes leftover temp files and prints a reminder if not synced.
     */
    public static void onServerStarted(MinecraftServer server) {
        class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        if (upsideDown == null) return;

        // Clean up any leftover .tmp files from interrupted previous runs
        Path udRegionDir = resolveRegionDir(server, upsideDown);
        if (Files.isDirectory(udRegionDir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(udRegionDir, "*.tmp")) {
                for (Path tmpFile : stream) {
                    try {
                        Files.deleteIfExists(tmpFile);
                        StrangerThingsMod.LOGGER.info("[SyncUpsideDown] Cleaned up leftover temp file: {}", tmpFile.getFileName());
                    } catch (IOException e) {
                        StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Could not delete temp file: {}", tmpFile.getFileName());
                    }
                }
            } catch (IOException e) {
                StrangerThingsMod.LOGGER.debug("[SyncUpsideDown] Could not scan for temp files", e);
            }
        }

        UpsideDownSyncState syncState = UpsideDownSyncState.getInstance(server);
        if (!syncState.hasSynced()) {
            StrangerThingsMod.LOGGER.info("[SyncUpsideDown] Upside Down has not been synced yet. Use /syncupsidedown to sync.");
        }
    }

    // ── Direct sync for a player ──────────────────────────────────────────

    /**
     * Starts the Upside Down sync directly for a player, without requiring the /syncupsidedown command.
     */
    public static boolean startSyncForPlayer(MinecraftServer server, class_3222 player, int speed) {
        if (syncInProgress) {
            player.method_7353(class_2561.method_43470("§cSync already in progress!"), false);
            return false;
        }

        class_3218 overworld = server.method_3847(class_1937.field_25179);
        class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        if (overworld == null || upsideDown == null) {
            player.method_7353(class_2561.method_43470("§cCould not access Overworld or Upside Down dimension!"), false);
            return false;
        }

        return beginSync(server, player.method_5667(), overworld, upsideDown);
    }

    // ── Sync Command ───────────────────────────────────────────────────────

    private static int startSync(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        MinecraftServer server = source.method_9211();

        if (syncInProgress) {
            source.method_9226(() -> class_2561.method_43470("§cSync already in progress! Use /syncupsidedown stop to cancel."), false);
            return 0;
        }

        class_3218 overworld = server.method_3847(class_1937.field_25179);
        class_3218 upsideDown = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        if (overworld == null || upsideDown == null) {
            source.method_9226(() -> class_2561.method_43470("§cCould not access Overworld or Upside Down dimension!"), false);
            return 0;
        }

        UUID playerId = source.method_44023() != null ? source.method_44023().method_5667() : null;
        boolean started = beginSync(server, playerId, overworld, upsideDown);
        return started ? 1 : 0;
    }

    private static int stopSync(CommandContext<class_2168> ctx) {
        if (!syncInProgress) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("§eNo sync in progress."), false);
            return 0;
        }
        cancelRequested.set(true);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§cCancelling sync..."), true);
        return 1;
    }

    // ── Async Sync Engine ──────────────────────────────────────────────────

    private static boolean beginSync(MinecraftServer server, UUID playerId,
                                      class_3218 overworld, class_3218 upsideDown) {

        // Safety: reject if players are in the Upside Down
        List<class_3222> udPlayers = upsideDown.method_18456();
        if (!udPlayers.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < udPlayers.size(); i++) {
                if (i > 0) names.append(", ");
                names.append(udPlayers.get(i).method_5477().getString());
            }
            sendChat(server, playerId, "§cCannot sync while players are in the Upside Down: " + names);
            return false;
        }

        Path owRegionDir = resolveRegionDir(server, overworld);
        Path udRegionDir = resolveRegionDir(server, upsideDown);

        if (!Files.isDirectory(owRegionDir)) {
            sendChat(server, playerId, "§eNo Overworld region files found. Nothing to sync.");
            return false;
        }

        // Count chunks
        int total;
        try {
            total = countChunksInRegionDir(owRegionDir);
        } catch (IOException e) {
            StrangerThingsMod.LOGGER.error("[SyncUpsideDown] Failed to count OW chunks", e);
            sendChat(server, playerId, "§cFailed to enumerate Overworld chunks.");
            return false;
        }

        if (total == 0) {
            sendChat(server, playerId, "§eNo Overworld chunks found to sync.");
            UpsideDownSyncState.getInstance(server).markSynced();
            return false;
        }

        // Flush both worlds so all dirty chunks are on disk
        try {
            overworld.method_14176(null, true, false);
        } catch (Exception e) {
            StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Could not flush OW chunks, proceeding anyway", e);
        }
        try {
            upsideDown.method_14176(null, true, false);
        } catch (Exception e) {
            StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Could not flush UD chunks, proceeding anyway", e);
        }

        // Close cached UD region file handles so we can safely overwrite them
        closeUDRegionFileCache(upsideDown);

        // Set state
        syncInProgress = true;
        cancelRequested.set(false);
        processedChunks.set(0);
        totalChunksCount.set(total);
        totalTransforms.set(0);
        activePlayerId = playerId;

        sendChat(server, playerId, "§aSyncing Upside Down... (" + total + " chunks)");
        sendProgress(server, playerId, 0, total, 0, false);

        // Run async file I/O
        CompletableFuture.runAsync(() -> {
            try {
                runRegionSync(server, owRegionDir, udRegionDir);
            } catch (Exception e) {
                StrangerThingsMod.LOGGER.error("[SyncUpsideDown] Async sync failed", e);
                server.execute(() -> {
                    sendChat(server, activePlayerId, "§cSync failed: " + e.getMessage());
                    syncInProgress = false;
                });
            }
        });

        return true;
    }

    private static void runRegionSync(MinecraftServer server, Path owRegionDir, Path udRegionDir) throws IOException {
        // Ensure UD region directory exists
        Files.createDirectories(udRegionDir);

        // Track synced region files and chunk keys (for cleanup + in-memory refresh)
        List<Path> regionFiles = new ArrayList<>();
        Set<String> expectedRegionFiles = new HashSet<>();
        Set<Long> syncedChunkKeys = new HashSet<>();

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(owRegionDir, "r.*.*.mca")) {
            for (Path p : stream) {
                if (REGION_FILE_PATTERN.matcher(p.getFileName().toString()).matches()) {
                    regionFiles.add(p);
                    expectedRegionFiles.add(p.getFileName().toString());
                }
            }
        }

        long startTime = System.nanoTime();

        for (Path owRegionFile : regionFiles) {
            if (cancelRequested.get()) {
                server.execute(() -> {
                    sendChat(server, activePlayerId, "§cSync cancelled.");
                    syncInProgress = false;
                });
                return;
            }

            String fileName = owRegionFile.getFileName().toString();
            Path udRegionFile = udRegionDir.resolve(fileName);

            Matcher matcher = REGION_FILE_PATTERN.matcher(fileName);
            if (!matcher.matches()) continue;
            int regionX = Integer.parseInt(matcher.group(1));
            int regionZ = Integer.parseInt(matcher.group(2));

            try {
                processRegionFile(server, owRegionFile, udRegionFile, regionX, regionZ, syncedChunkKeys);
            } catch (Exception e) {
                StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Failed to process region file {}", fileName, e);
                // Leave any existing UD data in place for this region
            }
        }

        // A cancel during the last region must not be reported as a completed sync
        if (cancelRequested.get()) {
            server.execute(() -> {
                sendChat(server, activePlayerId, "§cSync cancelled.");
                syncInProgress = false;
            });
            return;
        }

        // Delete orphaned UD region files (regions that no longer exist in Overworld)
        deleteOrphanedUDRegionFiles(udRegionDir, expectedRegionFiles);

        long elapsedMs = (System.nanoTime() - startTime) / 1_000_000L;

        // Final status
        int finalProcessed = processedChunks.get();
        int finalTransforms = totalTransforms.get();

        server.execute(() -> {
            // ── Post-sync in-memory updates (must run on server thread) ──

            // 0. Close the UD RegionFile cache AGAIN — Minecraft may have auto-saved
            //    and re-opened cached RegionFile handles during the async file I/O.
            //    We must close them again before sync fixups so all subsequent reads
            //    go to the freshly-written sync region files.
            class_3218 upsideDownFinal = server.method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
            if (upsideDownFinal != null) {
                closeUDRegionFileCache(upsideDownFinal);
                resetDecorationState(upsideDownFinal, syncedChunkKeys);
            }

            // 1. Apply palette transforms to all currently-loaded UD chunks in memory
            //    (the loaded chunks still have pre-sync data from before the region file overwrite)
            if (upsideDownFinal != null) {
                applyTransformsToInMemoryChunks(upsideDownFinal);
                // 2. Ask vanilla to rebuild only chunks whose disk data changed during sync.
                reprepareLoadedChunks(upsideDownFinal, syncedChunkKeys);
            }

            // 3. Send final progress
            sendProgress(server, activePlayerId, finalProcessed, finalProcessed, finalTransforms, true);

            double seconds = elapsedMs / 1000.0;
            sendChat(server, activePlayerId,
                    String.format("§a✓ Upside Down sync complete! %,d chunks synced in %.1fs",
                            finalProcessed, seconds));

            // Mark as synced
            UpsideDownSyncState syncState = UpsideDownSyncState.getInstance(server);
            syncState.markSynced();

            syncInProgress = false;

            StrangerThingsMod.LOGGER.info("[SyncUpsideDown] Completed: {} chunks, {} palette transforms, {}ms",
                    finalProcessed, finalTransforms, elapsedMs);
        });
    }

    /**
     * Processes a single OW region file: reads all chunks, transforms them, writes a UD region file.
     */
    private static void processRegionFile(MinecraftServer server, Path owPath, Path udPath,
                                           int regionX, int regionZ,
                                           Set<Long> syncedChunkKeys) throws IOException {
        byte[][] transformedChunks = new byte[1024][];
        int[] timestamps = new int[1024];
        int chunksInRegion = 0;

        try (RandomAccessFile owRaf = new RandomAccessFile(owPath.toFile(), "r")) {
            if (owRaf.length() < 8192) return; // region file too small

            // Read location table (Anvil format - no version field)
            // 4 bytes per chunk: upper 3 bytes = sector offset (big-endian), lower byte = sector count
            int[] sectorOffsets = new int[1024];
            int[] sectorCounts = new int[1024];
            for (int i = 0; i < 1024; i++) {
                int loc = owRaf.readInt();
                sectorOffsets[i] = (loc >>> 8) & 0xFFFFFF;
                sectorCounts[i] = loc & 0xFF;
            }

            // Read timestamps
            for (int i = 0; i < 1024; i++) {
                timestamps[i] = owRaf.readInt();
            }

            // Process each chunk
            for (int i = 0; i < 1024; i++) {
                if (cancelRequested.get()) return;
                if (sectorOffsets[i] == 0 || sectorCounts[i] == 0) continue;
                if (sectorCounts[i] == 255) {
                    // oversized chunk, skip
                    StrangerThingsMod.LOGGER.debug("[SyncUpsideDown] Skipping oversized chunk idx {} in {}",
                            i, owPath.getFileName());
                    continue;
                }

                try {
                    // Seek to chunk data
                    long fileOffset = (long) sectorOffsets[i] * 4096;
                    owRaf.seek(fileOffset);

                    // Read chunk data header
                    int dataLength = owRaf.readInt();
                    int compressionType = owRaf.readByte() & 0xFF;

                    if (dataLength <= 1 || dataLength > sectorCounts[i] * 4096) continue;

                    byte[] compressed = new byte[dataLength - 1];
                    owRaf.readFully(compressed);

                    // Decompress NBT
                    class_2487 chunkNbt = decompressChunkNbt(compressed, compressionType);
                    if (chunkNbt == null) continue;

                    // Validate chunk actually belongs to this region file; skip chunks
                    // whose coordinates place them in another region.
                    int nbtChunkX = chunkNbt.method_10550("xPos");
                    int nbtChunkZ = chunkNbt.method_10550("zPos");
                    int chunkRegionX = Math.floorDiv(nbtChunkX, 32);
                    int chunkRegionZ = Math.floorDiv(nbtChunkZ, 32);
                    if (chunkRegionX != regionX || chunkRegionZ != regionZ) {
                        StrangerThingsMod.LOGGER.debug(
                                "[SyncUpsideDown] Skipping cross-region chunk [{},{}] found in r.{}.{}.mca",
                                nbtChunkX, nbtChunkZ, regionX, regionZ);
                        continue;
                    }

                    // Validate region-local slot index (cx + cz*32) matches where this chunk was stored.
                    int correctLocalX = nbtChunkX & 31;
                    int correctLocalZ = nbtChunkZ & 31;
                    int correctIndex = correctLocalX + correctLocalZ * 32;
                    if (correctIndex != i) {
                        StrangerThingsMod.LOGGER.debug(
                                "[SyncUpsideDown] Relocating chunk [{},{}] from idx {} to {} in r.{}.{}.mca",
                                nbtChunkX, nbtChunkZ, i, correctIndex, regionX, regionZ);
                    }

                    // Transform the chunk
                    int transforms = transformChunkNbt(chunkNbt);
                    totalTransforms.addAndGet(transforms);

                    // Store the Upside Down chunk data, keyed by validated region-local slot.
                    transformedChunks[correctIndex] = compressChunkNbt(chunkNbt);

                    // Register chunk as synced for the post-sync decoration reset and re-preparation
                    syncedChunkKeys.add(new class_1923(nbtChunkX, nbtChunkZ).method_8324());

                    chunksInRegion++;

                } catch (Exception e) {
                    // Skip corrupt chunks — just leave them out of the UD region file
                    StrangerThingsMod.LOGGER.debug("[SyncUpsideDown] Skipping chunk idx {} in {}: {}",
                            i, owPath.getFileName(), e.getMessage());
                }
            }
        }

        // If not a single chunk was synced, ensure this region is currently absent from UD.
        // Important for reruns: a region that used to have chunks must not keep stale sectors.
        if (chunksInRegion == 0) {
            Files.deleteIfExists(udPath);
            return;
        }

        // Write region file atomically: temp file → fsync → rename
        byte[] regionData = buildRegionFileBytes(transformedChunks, timestamps);
        Path tmpPath = udPath.resolveSibling(udPath.getFileName().toString() + ".tmp");
        try {
            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(tmpPath.toFile())) {
                fos.write(regionData);
                fos.getFD().sync(); // durability guarantee
            }
            Files.move(tmpPath, udPath, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // Fallback: direct write with fsync if atomic rename fails
            StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Atomic rename failed for {}, writing directly", udPath.getFileName());
            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(udPath.toFile())) {
                fos.write(regionData);
                fos.getFD().sync();
            }
            // Clean up temp file if it still exists
            try { Files.deleteIfExists(tmpPath); } catch (IOException ignored) {}
        }

        // Update progress
        int newProcessed = processedChunks.addAndGet(chunksInRegion);
        int total = totalChunksCount.get();
        int diffs = totalTransforms.get();

        server.execute(() -> {
            sendProgress(server, activePlayerId, newProcessed, total, diffs, false);
            int pct = (total > 0) ? (newProcessed * 100 / total) : 0;
            StrangerThingsMod.LOGGER.info("[SyncUpsideDown] Progress: {}% ({}/{})", pct, newProcessed, total);
        });
    }

    // ── NBT Decompression / Compression ────────────────────────────────────

    private static class_2487 decompressChunkNbt(byte[] compressed, int compressionType) {
        try {
            InputStream decompStream;
            if (compressionType == 1) {
                decompStream = new GZIPInputStream(new ByteArrayInputStream(compressed));
            } else if (compressionType == 2) {
                decompStream = new InflaterInputStream(new ByteArrayInputStream(compressed));
            } else if (compressionType == 3) {
                decompStream = new ByteArrayInputStream(compressed);
            } else {
                return null;
            }
            try (DataInputStream dis = new DataInputStream(new BufferedInputStream(decompStream))) {
                return class_2507.method_10627(dis);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] compressChunkNbt(class_2487 chunk) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (DataOutputStream dos = new DataOutputStream(
                new BufferedOutputStream(new DeflaterOutputStream(baos)))) {
            class_2507.method_10628(chunk, dos);
        }
        return baos.toByteArray();
    }

    // ── NBT Transformation (Name→Name palette replacement) ─────────────────

    /**
     * Transforms a chunk NBT structure in-place, replacing block palette entries
     * and clearing server-managed fields.
     *
     * @return number of palette entries transformed across all sections
     */
    private static int transformChunkNbt(class_2487 chunk) {
        int transforms = 0;

        // Process each Y section's block palette (10 = compound tag type)
        if (chunk.method_10545("sections")) {
            class_2499 sections = chunk.method_10554("sections", 10);
            for (int i = 0; i < sections.size(); i++) {
                class_2487 section = sections.method_10602(i);
                if (section.method_10545("block_states")) {
                    class_2487 blockStates = section.method_10562("block_states");
                    if (blockStates.method_10545("palette")) {
                        class_2499 palette = blockStates.method_10554("palette", 10);
                        transforms += transformPalette(palette);
                    }
                }
            }
        }

        // Clear block_entities if present
        if (chunk.method_10545("block_entities")) {
            chunk.method_10566("block_entities", new class_2499());
        }

        // Clear server-managed fields
        if (chunk.method_10545("Heightmaps")) { chunk.method_10551("Heightmaps"); }
        chunk.method_10582("Status", "minecraft:full");
        if (chunk.method_10545("block_ticks")) { chunk.method_10566("block_ticks", new class_2499()); }
        if (chunk.method_10545("fluid_ticks")) { chunk.method_10566("fluid_ticks", new class_2499()); }
        if (chunk.method_10545("PostProcessing")) { chunk.method_10551("PostProcessing"); }
        if (chunk.method_10545("structures")) { chunk.method_10551("structures"); }

        return transforms;
    }

    /**
     * Transforms a single block_states palette by replacing Name entries.
     *
     * @return number of palette entries that were replaced
     */
    private static int transformPalette(class_2499 palette) {
        int transforms = 0;

        for (int i = 0; i < palette.size(); i++) {
            class_2487 entry = palette.method_10602(i);
            String blockName = entry.method_10558("Name");

            String replacement = PALETTE_TRANSFORMS.get(blockName);
            if (replacement != null) {
                // Replace the palette Name entry
                entry.method_10582("Name", replacement);

                // Clear Properties
                if (entry.method_10545("Properties")) {
                    entry.method_10551("Properties");
                }

                transforms++;
            }
        }

        return transforms;
    }

    // ── Region File Writer ─────────────────────────────────────────────────

    private static final int SECTOR_SIZE = 4096;
    private static final int HEADER_SECTORS = 2;  // 8192 bytes (location + timestamp tables)
    private static final int COMPRESSION_ZLIB = 2;
    private static final int MAX_SECTOR_COUNT = 255; // oversized chunk threshold (1 byte)

    /**
     * Builds a complete Anvil region file byte array from transformed chunk data.
     * Each chunk is written with the Zlib compression type.
     */
    private static byte[] buildRegionFileBytes(byte[][] chunkData, int[] timestamps) {
        // Calculate sector layout
        int[] chunkSectorOffsets = new int[1024];
        int[] chunkSectorCounts = new int[1024];
        int currentSector = HEADER_SECTORS;

        for (int i = 0; i < 1024; i++) {
            if (chunkData[i] != null) {
                // 5-byte chunk header (4-byte length + 1-byte compression) + compressed data
                int totalBytes = 5 + chunkData[i].length;
                int sectorsNeeded = ((totalBytes + SECTOR_SIZE - 1) / SECTOR_SIZE);
                if (sectorsNeeded > MAX_SECTOR_COUNT) {
                    // Oversized chunk — skip it
                    StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Chunk idx {} too large ({} sectors), skipping", i, sectorsNeeded);
                    chunkData[i] = null;
                    continue;
                }
                chunkSectorOffsets[i] = currentSector;
                chunkSectorCounts[i] = sectorsNeeded;
                currentSector += sectorsNeeded;
            }
        }

        // Build the file
        byte[] fileData = new byte[currentSector * SECTOR_SIZE];

        // Location table
        int pos = 0;
        for (int i = 0; i < 1024; i++) {
            int entry;
            if (chunkData[i] != null) {
                entry = (chunkSectorOffsets[i] << 8) | (chunkSectorCounts[i] & 0xFF);
            } else {
                entry = 0;
            }
            fileData[pos++] = (byte)(entry >> 24);
            fileData[pos++] = (byte)(entry >> 16);
            fileData[pos++] = (byte)(entry >> 8);
            fileData[pos++] = (byte)entry;
        }

        // Timestamp table — preserve original timestamps
        for (int i = 0; i < 1024; i++) {
            int ts = timestamps[i];
            fileData[pos++] = (byte)(ts >> 24);
            fileData[pos++] = (byte)(ts >> 16);
            fileData[pos++] = (byte)(ts >> 8);
            fileData[pos++] = (byte)ts;
        }

        // Chunk data
        for (int i = 0; i < 1024; i++) {
            if (chunkData[i] != null) {
                int offset = chunkSectorOffsets[i] * SECTOR_SIZE;
                // Length = compressed data length + 1 (compression type byte)
                int dataLength = chunkData[i].length + 1;
                fileData[offset]     = (byte)(dataLength >> 24);
                fileData[offset + 1] = (byte)(dataLength >> 16);
                fileData[offset + 2] = (byte)(dataLength >> 8);
                fileData[offset + 3] = (byte)dataLength;
                fileData[offset + 4] = (byte)COMPRESSION_ZLIB; // zlib
                System.arraycopy(chunkData[i], 0, fileData, offset + 5, chunkData[i].length);
            }
        }

        return fileData;
    }

    /**
     * Counts how many chunks are present in OW region files.
     */
    private static int countChunksInRegionDir(Path regionDir) throws IOException {
        int count = 0;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(regionDir, "r.*.*.mca")) {
            for (Path regionFile : files) {
                if (!REGION_FILE_PATTERN.matcher(regionFile.getFileName().toString()).matches()) continue;
                try (RandomAccessFile raf = new RandomAccessFile(regionFile.toFile(), "r")) {
                    if (raf.length() < SECTOR_SIZE) continue;
                    for (int i = 0; i < 1024; i++) {
                        int loc = raf.readInt();
                        int offset = (loc >>> 8) & 0xFFFFFF;
                        int sectorCount = loc & 0xFF;
                        if (offset != 0 && sectorCount != 0 && sectorCount != 255) {
                            count++;
                        }
                    }
                }
            }
        }
        return count;
    }

    /**
     * Deletes UD region files that don't have a matching OW region file.
     * This happens when the Overworld is edited (regions deleted) after a previous sync.
     */
    private static void deleteOrphanedUDRegionFiles(Path udRegionDir, Set<String> expectedRegionFiles) {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(udRegionDir, "r.*.*.mca")) {
            for (Path udRegionFile : files) {
                String fileName = udRegionFile.getFileName().toString();
                if (REGION_FILE_PATTERN.matcher(fileName).matches()
                        && !expectedRegionFiles.contains(fileName)) {
                    try {
                        Files.deleteIfExists(udRegionFile);
                        StrangerThingsMod.LOGGER.info(
                                "[SyncUpsideDown] Deleted orphaned UD region file {}", fileName);
                    } catch (IOException e) {
                        StrangerThingsMod.LOGGER.warn(
                                "[SyncUpsideDown] Failed to delete orphaned UD region file {}", fileName, e);
                    }
                }
            }
        } catch (IOException e) {
            StrangerThingsMod.LOGGER.warn(
                    "[SyncUpsideDown] Failed to scan for orphaned UD region files", e);
        }
    }

    // ── Utility ────────────────────────────────────────────────────────────

    private static Path resolveRegionDir(MinecraftServer server, class_3218 world) {
        if (world.method_27983() == class_1937.field_25179) {
            return server.method_27050(class_5218.field_24188).resolve("region");
        }
        class_2960 id = world.method_27983().method_29177();
        return server.method_27050(class_5218.field_24188)
                .resolve("dimensions")
                .resolve(id.method_12836())
                .resolve(id.method_12832())
                .resolve("region");
    }

    private static void sendChat(MinecraftServer server, UUID playerId, String message) {
        if (playerId == null) return;
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            player.method_7353(class_2561.method_43470(message), false);
        }
    }

    private static void sendProgress(MinecraftServer server, UUID playerId,
                                      int processed, int total, int diffs, boolean finished) {
        if (playerId == null) return;
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            SyncProgressPayload.sendProgress(player, processed, total, diffs, finished);
        }
    }

    // ── Post-Sync In-Memory Fixups (called on server thread) ──────────────

    private static int resetDecorationState(class_3218 upsideDown, Set<Long> syncedChunkKeys) {
        if (syncedChunkKeys.isEmpty()) {
            return 0;
        }
        UpsideDownDecorationState decorationState = UpsideDownDecorationState.get(upsideDown);
        int clearedChunks = decorationState.clearPreparedChunks(syncedChunkKeys);
        if (clearedChunks > 0) {
            StrangerThingsMod.LOGGER.info("[SyncUpsideDown] Cleared prepared-state for {} synced UD chunks", clearedChunks);
        }
        return clearedChunks;
    }

    private static int reprepareLoadedChunks(class_3218 upsideDown, Set<Long> syncedChunkKeys) {
        if (syncedChunkKeys.isEmpty()) {
            return 0;
        }
        if (!(upsideDown.method_14178() instanceof ServerChunkManagerAccessor acc)) {
            return 0;
        }

        class_3898 loadingManager = acc.getChunkLoadingManager();
        Iterable<class_3193> holders = ((ServerChunkLoadingManagerAccessor) loadingManager).getChunkHolders().values();
        int repreparedChunks = 0;

        for (class_3193 holder : holders) {
            class_2818 chunk = holder.method_16144();
            if (chunk == null) {
                continue;
            }
            if (!syncedChunkKeys.contains(chunk.method_12004().method_8324())) {
                continue;
            }
            if (WorldSyncEvents.forcePrepareChunkSurface(upsideDown, chunk)) {
                repreparedChunks++;
            }
        }

        if (repreparedChunks > 0) {
            StrangerThingsMod.LOGGER.info(
                    "[SyncUpsideDown] Re-prepared {} loaded UD chunks after disk sync",
                    repreparedChunks);
        }
        return repreparedChunks;
    }

    /**
     * Iterates all currently-loaded chunks in the Upside Down dimension and replaces
     * Overworld palette blocks with their Upside Down equivalents in-memory. This fixes
     * the visual discrepancy caused by chunks being loaded before the sync completed.
     */
    private static void applyTransformsToInMemoryChunks(class_3218 upsideDown) {
        if (!(upsideDown.method_14178() instanceof ServerChunkManagerAccessor acc)) return;

        class_3898 loadingManager = acc.getChunkLoadingManager();
        Iterable<class_3193> holders = ((ServerChunkLoadingManagerAccessor) loadingManager).getChunkHolders().values();

        int chunksModified = 0;
        int blocksModified = 0;
        class_2338.class_2339 pos = new class_2338.class_2339();

        for (class_3193 holder : holders) {
            class_2818 chunk = holder.method_16144();
            if (chunk == null) continue;

            class_1923 cp = chunk.method_12004();
            boolean changed = false;

            int bottomY = upsideDown.method_31607();
            int sectionCount = chunk.method_32890();
            for (int si = 0; si < sectionCount; si++) {
                class_2826 section = chunk.method_38259(si);
                if (section == null || section.method_38292()) continue;

                int sectionBaseY = bottomY + si * 16;
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 16; y++) {
                        for (int z = 0; z < 16; z++) {
                            class_2680 state = section.method_12254(x, y, z);
                            class_2680 transformed = transformForMemory(state);

                            if (transformed != null) {
                                pos.method_10103(cp.method_8326() + x, sectionBaseY + y, cp.method_8328() + z);
                                // flag 2: notify listeners
                                upsideDown.method_8652(pos, transformed, 2);
                                blocksModified++;
                                changed = true;
                            }
                        }
                    }
                }
            }

            if (changed) {
                chunksModified++;
            }
        }

        StrangerThingsMod.LOGGER.info(
                "[SyncUpsideDown] Transformed {} in-memory UD chunks ({} blocks) to match synced data",
                chunksModified, blocksModified);
    }

    /**
     * Returns the Upside Down equivalent for an Overworld block state, or null if no transform needed.
     * Used for in-memory chunk fixups after sync completes.
     */
    private static class_2680 transformForMemory(class_2680 state) {
        if (state.method_27852(class_2246.field_10219)) {
            return ModBlocks.UPSIDE_DOWN_GRASS.method_9564();
        }
        if (state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10253) || state.method_27852(class_2246.field_10520)
                || state.method_27852(class_2246.field_10402) || state.method_27852(class_2246.field_28685)
                || state.method_27852(class_2246.field_37576) || state.method_27852(class_2246.field_37547)
                || state.method_27852(class_2246.field_28681)) {
            return ModBlocks.UPSIDE_DOWN_DIRT.method_9564();
        }
        return null;
    }

    // ── Region File Cache Control ──────────────────────────────────────────

    /**
     * Closes the cached UD RegionFile handles.
     *
     * Finds the StorageIoWorker in the chunk loading manager by reflection, then the
     * {@link Closeable} storage inside it, and closes that storage.
     *
     * If this fails, it is only logged and the sync still runs.
     */
    private static void closeUDRegionFileCache(class_3218 upsideDown) {
        try {
            if (!(upsideDown.method_14178() instanceof ServerChunkManagerAccessor acc)) {
                return;
            }
            class_3898 loadingManager = acc.getChunkLoadingManager();

            // Step 1: Find the StorageIoWorker in the chunk loading manager
            Object ioWorker = findFieldByTypeName(loadingManager, class_4698.class.getSimpleName());
            if (ioWorker == null) {
                StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Could not find StorageIoWorker — region file cache NOT closed. Sync may be less effective for regions Minecraft has already opened.");
                return;
            }

            // Step 2: Find the RegionBasedStorage (implements Closeable) inside the worker
            Closeable storage = findFieldByInterface(ioWorker, Closeable.class);
            if (storage == null) {
                StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Could not find RegionBasedStorage — region file cache NOT closed.");
                return;
            }

            // Step 3: Close all cached RegionFile handles
            storage.close();
            StrangerThingsMod.LOGGER.info("[SyncUpsideDown] Closed UD region file cache ({}) — Minecraft will re-read region headers from the freshly-written sync files.", storage.getClass().getSimpleName());
        } catch (Exception e) {
            StrangerThingsMod.LOGGER.warn("[SyncUpsideDown] Failed to close UD region file cache (sync will still run): {}", e.getMessage());
        }
    }

    /**
     * Walks the class hierarchy of obj to find a field whose declared type name contains
     * the given substring (e.g. StorageIoWorker's class name).
     */
    private static Object findFieldByTypeName(Object obj, String namePart) {
        Class<?> cls = obj.getClass();
        while (cls != null && cls != Object.class) {
            for (java.lang.reflect.Field f : cls.getDeclaredFields()) {
                if (f.getType().getSimpleName().contains(namePart)) {
                    try {
                        f.setAccessible(true);
                        return f.get(obj);
                    } catch (Exception ignored) {}
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }

    /**
     * Walks the class hierarchy of obj looking for a field whose value implements
     * the given interface. Returns the first match across all fields of all superclasses.
     */
    private static Closeable findFieldByInterface(Object obj, Class<Closeable> iface) {
        Class<?> cls = obj.getClass();
        while (cls != null && cls != Object.class) {
            for (java.lang.reflect.Field f : cls.getDeclaredFields()) {
                if (iface.isAssignableFrom(f.getType())) {
                    try {
                        f.setAccessible(true);
                        Object val = f.get(obj);
                        if (val instanceof Closeable c) return c;
                    } catch (Exception ignored) {}
                }
            }
            cls = cls.getSuperclass();
        }
        return null;
    }
}
