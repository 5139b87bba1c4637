/*
 * Keeps fallback rift entities and Immersive Portals rift portals in step when the IP mod is added
 * or removed between server sessions. On shutdown, saveStateOnStop records whether IP was loaded,
 * plus a list of rift entries, in a ConversionState kept in the field_25179 world's saved data. On
 * the next start the stored flag is compared with the live one. A change from loaded to absent
 * rebuilds fallback rifts from the stored entries, while a change from absent to loaded converts
 * each loaded fallback rift in place and discards it with its partner and debris. With IP present,
 * an entity-load hook also converts rifts, strips fallback debris in chunks loaded later, and
 * dedupes overlapping rift portals, skipping UUIDs this class has just produced.
 */
package org.lorderia.strangerthings.compat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Handles the transition between Immersive Portals and fallback rifts across
 * sessions.
 *
 * When IP has been added:
 * - Find all loaded fallback rifts
 * - Convert them to IP portals (same location, same size)
 * - Delete the fallback rifts and their debris
 *
 * When IP has been removed:
 * - Recreate the rifts backed up at the last shutdown as fallback rifts
 */
public class RiftConversionManager {

    /**
     * Saved-data name under which ConversionState is stored and looked up.
     */
    private static final String STATE_NAME = "strangerthings_ip_conversion";
    /**
     * Distance from a fallback rift's block position within which an existing rift portal means
     * the spot is already converted, so the fallback rift is discarded instead of getting a second
     * portal.
     */
    private static final double STALE_IP_CHECK_RADIUS = 1.75;
    /**
     * Half-extent on x and z of the box searched for tagged fallback debris; the vertical
     * half-extent is fixed at 4.
     */
    private static final double FALLBACK_DEBRIS_PRUNE_RADIUS = 10.0;
    /**
     * Radius handed to RiftDebrisManager.findDebrisNear around both ends of a converted rift.
     */
    private static final double CONVERSION_RIM_RESET_RADIUS = 8.0;
    /**
     * Radius used both to dedupe overlapping rift portals and to gather the portal UUIDs that
     * markRecentlyConverted records.
     */
    private static final double RIFT_OVERLAP_DEDUPE_RADIUS = 2.5;
    /**
     * UUIDs of rift portals found next to a fresh conversion; the entity-load hook skips deduping
     * these, so a portal made moments ago is not handled as an overlap.
     */
    private static final Set<UUID> recentlyConvertedUUIDs = ConcurrentHashMap.newKeySet();

    /**
     * Result of one conversion attempt; only the startup scan tallies CONVERTED and CLEANED_STALE,
     * for its summary log.
     */
    private enum ConversionOutcome {
        NONE,
        CONVERTED,
        CLEANED_STALE
    }

    /**
     * Register lifecycle events for IP state detection.
     */
    public static void register() {
        // Save state when server is stopping
        ServerLifecycleEvents.SERVER_STOPPING.register(RiftConversionManager::saveStateOnStop);

        // Apply state changes when server starts
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // On a world with no stored state ipWasLoaded starts false, so a first start with IP
            // present takes the conversion branch and scans for fallback rifts.
            ConversionState state = ConversionState.getOrCreate(server);
            boolean ipNow = ImmersivePortalsCompat.isLoaded();
            boolean ipWas = state.ipWasLoaded;

            // Only a change between sessions acts; when the state is unchanged the backup list is
            // not used and the next shutdown overwrites it.
            if (ipWas && !ipNow) {
                // Turning OFF IP - restore fallback behavior
                StrangerThingsMod.LOGGER.info(
                        "[RiftConversion] IP removed since last session - restoring {} backup rift(s) as fallback",
                        state.riftBackup.size());
                // Example: IP was loaded at the last shutdown, so riftBackup holds the entries
                // from collectIPRiftBackupData, and with IP now gone each one becomes a fallback
                // rift.
                convertBackupToFallback(server, state.riftBackup);
            } else if (!ipWas && ipNow) {
                // Turning ON IP
                StrangerThingsMod.LOGGER.info(
                        "[RiftConversion] IP added since last session - converting fallback rift(s) to IP portals");
                // Only rifts in chunks loaded at this moment are found here; rifts in chunks
                // loaded later are reached by the ENTITY_LOAD hook below.
                convertFallbackToIP(server);
            } else {
                StrangerThingsMod.LOGGER.debug("[RiftConversion] No IP state change (ipNow={}, ipWas={})", ipNow, ipWas);
            }
        });

        // Fires for each entity loaded into a world, which lets conversion and cleanup reach rifts
        // and debris that were not loaded when the server started.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Returns right away in worlds where method_8608 is true; only the server-world branch
            // below does any work.
            if (world.method_8608()) {
                return;
            }

            // Without IP there is no portal to convert to, so fallback rifts and their debris are
            // left in place.
            if (!ImmersivePortalsCompat.isLoaded()) {
                return;
            }

            if (world instanceof class_3218 serverWorld) {
                MinecraftServer server = serverWorld.method_8503();
                if (server == null) {
                    return;
                }

                if (entity instanceof FallbackRiftPortalEntity rift) {
                    // Conversion is queued with execute instead of running inside the load
                    // callback, where it would spawn portals and discard entities;
                    // convertLoadedFallbackRift rechecks that the rift is alive, so a rift already
                    // handled elsewhere is skipped.
                    server.execute(() -> convertLoadedFallbackRift(server, rift, "entity load"));
                    // Returning here keeps a rift entity from also being checked as a rift portal
                    // or as debris.
                    return;
                }

                // Only dedupe rift portals that were not just created by our own
                // conversion logic.
                if (entity.method_5752().contains("strangerthings:rift_portal")) {
                    // Portals listed in recentlyConvertedUUIDs came from a conversion just now and
                    // are exempt from the overlap dedupe.
                    UUID entityUuid = entity.method_5667();
                    if (!recentlyConvertedUUIDs.contains(entityUuid)) {
                        class_2338 pos = entity.method_24515();
                        server.execute(() -> dedupeIPRiftOverlaps(serverWorld, pos));
                    }
                }

                // With IP loaded, any live display entity carrying a fallback debris tag is
                // discarded on load, whichever rift UUID the tag names.
                if (entity instanceof class_8113.class_8115 debris
                        && isLikelyFallbackRiftDebris(debris)) {
                    server.execute(debris::method_31472);
                }
            }
        });
    }

    /**
     * Save the current IP state and a backup of all rifts to persistent storage.
     */
    private static void saveStateOnStop(MinecraftServer server) {
        // The backup comes from whichever rift kind is active now, so the next start can rebuild
        // rifts of the other kind if the mod set has changed.
        class_2499 backup;
        if (ImmersivePortalsCompat.isLoaded()) {
            backup = ImmersivePortalsCompatCore.collectIPRiftBackupData(server);
        } else {
            backup = collectFallbackRiftBackupData(server);
        }

        ConversionState state = ConversionState.getOrCreate(server);
        // SERVER_STARTED compares the live IP state with this flag on the next start.
        state.ipWasLoaded = ImmersivePortalsCompat.isLoaded();
        state.riftBackup = backup;
        state.method_80();
        StrangerThingsMod.LOGGER.info("[RiftConversion] Saved {} rift backup entries (ipNow={})",
                backup.size(), state.ipWasLoaded);
    }

    /**
     * Collect fallback rift data for backup.
     */
    private static class_2499 collectFallbackRiftBackupData(MinecraftServer server) {
        // Holds one compound per live primary rift; convertBackupToFallback reads back the keys
        // dim, x, y, z, width, height, isWall and facing.
        class_2499 list = new class_2499();

        for (class_3218 world : server.method_3738()) {
            world.method_27909().forEach(entity -> {
                if (!(entity instanceof FallbackRiftPortalEntity rift)) {
                    return;
                }

                // Non-primary and dead rifts are skipped, which keeps the list to one entry per
                // live primary rift.
                if (!rift.isPrimaryRift() || !rift.method_5805()) {
                    return;
                }

                class_2487 entry = new class_2487();

                // Store dimension
                entry.method_10582("dim", world.method_27983().method_29177().toString());

                // Rift properties
                double width = rift.getRiftWidth();
                double height = rift.getRiftHeight();
                boolean isWall = rift.isWallRift();
                class_2350 facing = rift.method_58149();

                // Store base position - for wall rifts, derive the base block from the
                // entity position
                if (isWall && facing != null) {
                    // Wall rifts store a block position derived from the entity position: half a
                    // block plus 0.495 times wallDir's x and z steps is taken off x and z, and
                    // half the height off y. Example with x step 1, z step 0, position (13.2,
                    // 65.5, 7.8) and height 3: x = floor(13.2 - 0.5 - 0.495) = 12, y = floor(65.5
                    // - 1.5) = 64, z = floor(7.8 - 0.5) = 7.
                    class_243 riftPos = rift.method_19538();
                    class_2350 wallDir = facing.method_10153();
                    int baseX = (int) Math.floor(riftPos.field_1352 - 0.5 - wallDir.method_10148() * 0.495);
                    int baseY = (int) Math.floor(riftPos.field_1351 - height / 2.0);
                    int baseZ = (int) Math.floor(riftPos.field_1350 - 0.5 - wallDir.method_10165() * 0.495);

                    entry.method_10569("x", baseX);
                    entry.method_10569("y", baseY);
                    entry.method_10569("z", baseZ);
                } else {
                    class_2338 pos = rift.getRiftBlockPos();
                    entry.method_10569("x", pos.method_10263());
                    entry.method_10569("y", pos.method_10264());
                    entry.method_10569("z", pos.method_10260());
                }
                entry.method_10549("width", width);
                entry.method_10549("height", height);
                entry.method_10556("isWall", isWall);
                // A rift without a facing is stored as -1, which the restore path treats as out of
                // range.
                entry.method_10569("facing", facing != null ? facing.method_10146() : -1);
                entry.method_10544("creationTick", rift.getCreationTick());

                list.add(entry);
            });
        }

        // Empty when no live primary fallback rift exists in any world.
        return list;
    }

    /**
     * Convert backup data back to fallback rifts.
     */
    private static void convertBackupToFallback(MinecraftServer server, class_2499 backup) {
        // Counts only the entries whose FallbackRiftManager call reports success.
        int converted = 0;

        // Each entry is rebuilt on its own; a bad entry is logged and skipped without stopping the
        // rest.
        for (int i = 0; i < backup.size(); i++) {
            class_2487 entry = backup.method_10602(i);

            String dimStr = entry.method_10558("dim");
            // method_12829 gives null for a string it cannot parse, and that entry is skipped.
            class_2960 dimId = class_2960.method_12829(dimStr);
            if (dimId == null) {
                StrangerThingsMod.LOGGER.warn("[RiftConversion] Invalid dim key in backup: {}", dimStr);
                continue;
            }

            class_5321<class_1937> worldKey = class_5321.method_29179(
                    class_7924.field_41223,
                    dimId);
            // A dimension no longer present on the server also causes the entry to be skipped.
            class_3218 world = server.method_3847(worldKey);

            if (world == null) {
                StrangerThingsMod.LOGGER.warn("[RiftConversion] World not found for backup rift: {}", dimStr);
                continue;
            }

            class_2338 pos = new class_2338(
                    entry.method_10550("x"),
                    entry.method_10550("y"),
                    entry.method_10550("z"));
            double width = entry.method_10574("width");
            double height = entry.method_10574("height");
            boolean isWall = entry.method_10577("isWall");
            int facingId = entry.method_10550("facing");

            boolean success;
            if (isWall) {
                // facingId of -1, or any index outside the values array, falls back to
                // field_11043, so a wall rift saved without a facing is still rebuilt.
                class_2350 facing = (facingId >= 0 && facingId < class_2350.values().length)
                        ? class_2350.values()[facingId]
                        : class_2350.field_11043;
                success = FallbackRiftManager.createWallRift(world, pos, width, height, facing);
            } else {
                // Entries with isWall false are rebuilt as floor rifts at the stored block
                // position.
                success = FallbackRiftManager.createFloorRift(world, pos, width, height);
            }

            if (success) {
                converted++;
                StrangerThingsMod.LOGGER.info("[RiftConversion] Restored rift as fallback at {} in {}", pos, dimStr);
            } else {
                StrangerThingsMod.LOGGER.warn("[RiftConversion] Failed to restore rift at {} in {}", pos, dimStr);
            }
        }

        // Reports restored against total, for example "Restored 2 of 3" when one entry named an
        // unknown dimension.
        StrangerThingsMod.LOGGER.info("[RiftConversion] Restored {} of {} backup rift(s) as fallback", converted,
                backup.size());
    }

    /**
     * Convert fallback rifts to IP portals.
     */
    private static void convertFallbackToIP(MinecraftServer server) {
        // Live rifts are gathered first and converted afterwards, so discarding and spawning
        // entities happens outside the world's entity iteration.
        List<FallbackRiftPortalEntity> loadedFallbackRifts = new ArrayList<>();

        for (class_3218 world : server.method_3738()) {
            world.method_27909().forEach(entity -> {
                // Both ends of a pair are gathered; converting one discards its partner, whose
                // later call then returns NONE because it is no longer alive.
                if (entity instanceof FallbackRiftPortalEntity rift && rift.method_5805()) {
                    loadedFallbackRifts.add(rift);
                }
            });
        }

        int converted = 0;
        int cleanedStale = 0;

        for (FallbackRiftPortalEntity rift : loadedFallbackRifts) {
            ConversionOutcome outcome = convertLoadedFallbackRift(server, rift, "startup scan");
            if (outcome == ConversionOutcome.CONVERTED) {
                converted++;
            } else if (outcome == ConversionOutcome.CLEANED_STALE) {
                cleanedStale++;
            }
        }

        StrangerThingsMod.LOGGER.info(
                "[RiftConversion] Converted {} fallback rift(s) to IP portals, cleaned {} stale fallback rift(s)",
                converted,
                cleanedStale);
    }

    /**
     * Shared by the startup scan and the entity-load hook; source only labels the log lines.
     */
    private static ConversionOutcome convertLoadedFallbackRift(MinecraftServer server, FallbackRiftPortalEntity rift,
            String source) {
        // Returns NONE for rifts already discarded by an earlier conversion of their pair, so
        // repeated calls for the same pair do no harm.
        if (server == null || rift == null || !rift.method_5805()) {
            return ConversionOutcome.NONE;
        }

        if (!(rift.method_37908() instanceof class_3218 world)) {
            return ConversionOutcome.NONE;
        }
        // Without IP there is no portal to create, so the rift stays as it is.
        if (!ImmersivePortalsCompat.isLoaded()) {
            return ConversionOutcome.NONE;
        }

        class_2338 pos = rift.getRiftBlockPos();
        class_243 sourceCenter = rift.method_19538();

        // An IP rift portal already within STALE_IP_CHECK_RADIUS marks this spot as converted, so
        // both ends and their tagged debris are removed and no portal is made.
        if (hasNearbyIPRift(world, pos, STALE_IP_CHECK_RADIUS)) {
            discardFallbackPair(server, rift, true);
            StrangerThingsMod.LOGGER.info("[RiftConversion] Discarded stale fallback rift at {} ({})", pos, source);
            return ConversionOutcome.CLEANED_STALE;
        }

        double width = rift.getRiftWidth();
        double height = rift.getRiftHeight();
        boolean isWall = rift.isWallRift();
        class_2350 facing = rift.method_58149();
        // Resolved before anything is discarded, because resolveDestCenter may need the live
        // partner entity's position.
        class_243 destCenter = resolveDestCenter(server, rift);
        boolean success;

        // Wall rifts with no facing take the floor path.
        if (isWall && facing != null) {
            success = ImmersivePortalsCompatCore.createUpsideDownPortalExact(
                    world,
                    sourceCenter,
                    destCenter,
                    width,
                    height,
                    facing,
                    rift.getCreationTick());
        } else {
            success = ImmersivePortalsCompatCore.createFloorPortalExact(
                    world,
                    sourceCenter,
                    destCenter,
                    width,
                    height,
                    rift.getCreationTick());
        }

        // pruneConvertedFallbackDebris returns early once the rift is no longer alive and also
        // looks up the live partner, so the cleanup calls must run before discardFallbackPair
        // removes both.
        if (success) {
            resetConvertedRim(server, rift, sourceCenter, destCenter, width, height);
            pruneConvertedFallbackDebris(server, rift);
            // Marking portals at both ends keeps their own load events from starting a dedupe.
            markRecentlyConverted(world, pos);
            if (destCenter != null) {
                class_3218 destWorld = resolveDestWorld(world);
                if (destWorld != null) {
                    // The destination end is marked in the paired world; when destCenter is null
                    // or the source world has no pair, only the source end is marked.
                    markRecentlyConverted(destWorld, class_2338.method_49638(destCenter));
                }
            }
            // removeDebris is false because the debris near both ends was already handled by the
            // two cleanup calls above.
            discardFallbackPair(server, rift, false);
            StrangerThingsMod.LOGGER.info("[RiftConversion] Converted fallback rift at {} to IP portal ({})", pos,
                    source);
            return ConversionOutcome.CONVERTED;
        } else if (hasNearbyIPRift(world, pos, STALE_IP_CHECK_RADIUS)) {
            discardFallbackPair(server, rift, true);
            StrangerThingsMod.LOGGER.info(
                    "[RiftConversion] Cleaned fallback rift after duplicate conversion at {} ({})",
                    pos,
                    source);
            return ConversionOutcome.CLEANED_STALE;
        } else {
            StrangerThingsMod.LOGGER.warn("[RiftConversion] Failed to convert fallback rift at {} to IP ({})", pos,
                    source);
        }

        // A failed conversion leaves the fallback rift in place, so a later load of that entity
        // tries again.
        return ConversionOutcome.NONE;
    }

    /**
     * Gives false without calling into ImmersivePortalsCompatCore when IP is absent.
     */
    private static boolean hasNearbyIPRift(class_3218 world, class_2338 pos, double radius) {
        if (!ImmersivePortalsCompat.isLoaded()) {
            return false;
        }

        return hasNearbyIPRiftLoaded(world, pos, radius);
    }

    private static boolean hasNearbyIPRiftLoaded(class_3218 world, class_2338 pos, double radius) {
        return ImmersivePortalsCompatCore.hasRiftPortalNear(world, pos, radius);
    }

    /**
     * A null argument or missing IP makes this a no-op; otherwise ImmersivePortalsCompatCore
     * dedupes portals within RIFT_OVERLAP_DEDUPE_RADIUS of pos.
     */
    private static void dedupeIPRiftOverlaps(class_3218 world, class_2338 pos) {
        if (world == null || pos == null || !ImmersivePortalsCompat.isLoaded()) {
            return;
        }

        dedupeIPRiftOverlapsLoaded(world, pos);
    }

    private static void dedupeIPRiftOverlapsLoaded(class_3218 world, class_2338 pos) {
        ImmersivePortalsCompatCore.dedupeRiftPortalsNear(world, pos, RIFT_OVERLAP_DEDUPE_RADIUS);
    }

    /**
     * Records every rift portal UUID within RIFT_OVERLAP_DEDUPE_RADIUS of pos, not only the one
     * just created.
     */
    private static void markRecentlyConverted(class_3218 world, class_2338 pos) {
        if (world == null || pos == null || !ImmersivePortalsCompat.isLoaded()) {
            return;
        }
        List<UUID> uuids = ImmersivePortalsCompatCore.getRiftPortalUUIDsNear(world, pos, RIFT_OVERLAP_DEDUPE_RADIUS);
        recentlyConvertedUUIDs.addAll(uuids);
        // Cleared again by a task queued on the server
        world.method_8503().execute(() -> recentlyConvertedUUIDs.removeAll(uuids));
    }

    /**
     * Discards the given rift and then its partner, found by UUID across all worlds; the search
     * stops at the first world holding a fallback rift with that UUID.
     */
    private static void discardFallbackPair(MinecraftServer server, FallbackRiftPortalEntity primary,
            boolean removeDebris) {
        if (server == null || primary == null) {
            return;
        }

        // The primary goes first, so a partner that is absent or unknown still leaves the primary
        // discarded.
        discardFallbackSide(primary, removeDebris);

        java.util.UUID partnerUUID = primary.getPartnerUUID();
        if (partnerUUID != null) {
            for (class_3218 world : server.method_3738()) {
                class_1297 partnerEntity = world.method_14190(partnerUUID);
                if (partnerEntity instanceof FallbackRiftPortalEntity partner) {
                    discardFallbackSide(partner, removeDebris);
                    break;
                }
            }
        }
    }

    /**
     * Prefers the rift's stored destination, otherwise the position of a live partner in any
     * world; null when neither exists.
     */
    private static class_243 resolveDestCenter(MinecraftServer server, FallbackRiftPortalEntity rift) {
        if (rift == null) {
            return null;
        }
        if (rift.getDestPos() != null) {
            return rift.getDestPos();
        }
        java.util.UUID partnerUUID = rift.getPartnerUUID();
        if (partnerUUID == null || server == null) {
            return null;
        }
        for (class_3218 world : server.method_3738()) {
            class_1297 partnerEntity = world.method_14190(partnerUUID);
            if (partnerEntity instanceof FallbackRiftPortalEntity partner && partner.method_5805()) {
                return partner.method_19538();
            }
        }
        return null;
    }

    /**
     * Dead rifts are skipped, so discarding twice is harmless; debris removal keys on the rift's
     * own UUID, so only its tagged debris goes.
     */
    private static void discardFallbackSide(FallbackRiftPortalEntity rift, boolean removeDebris) {
        if (rift == null || !rift.method_5805()) {
            return;
        }
        if (removeDebris && rift.method_37908() instanceof class_3218 world) {
            removeFallbackDebrisForRift(world, rift.method_5667(), rift.getRiftBlockPos());
        }
        rift.method_31472();
    }

    /**
     * Removes only debris tagged "strangerthings:rift_debris:" plus this rift's UUID, inside a box
     * grown by FALLBACK_DEBRIS_PRUNE_RADIUS on x and z and 4 on y around center; debris of other
     * rifts is kept.
     */
    private static void removeFallbackDebrisForRift(class_3218 world, UUID riftUuid, class_2338 center) {
        if (world == null || riftUuid == null || center == null) {
            return;
        }

        String tag = "strangerthings:rift_debris:" + riftUuid;
        class_238 search = class_238.method_29968(class_243.method_24953(center))
                .method_1009(FALLBACK_DEBRIS_PRUNE_RADIUS, 4.0, FALLBACK_DEBRIS_PRUNE_RADIUS);

        List<class_8113.class_8115> tagged = world.method_8390(
                class_8113.class_8115.class,
                search,
                e -> e.method_5805() && e.method_5752().contains(tag));

        for (class_8113.class_8115 debris : tagged) {
            debris.method_31472();
        }

    }

    /**
     * Prunes debris at both ends of a rift being converted, keeping at each end only debris tagged
     * for that end's rift. The partner end is found as a live entity in any world, or else taken
     * from the primary's stored destination in the paired world.
     */
    private static void pruneConvertedFallbackDebris(MinecraftServer server, FallbackRiftPortalEntity primary) {
        if (server == null || primary == null || !primary.method_5805()) {
            return;
        }

        if (!(primary.method_37908() instanceof class_3218 primaryWorld)) {
            return;
        }

        // Example: debris near the primary tagged with another rift's UUID is discarded here,
        // while debris tagged with the primary's own UUID survives this step.
        pruneFallbackDebrisNearKeeping(primaryWorld, primary.getRiftBlockPos(), primary.method_5667());

        UUID partnerUuid = primary.getPartnerUUID();
        // Without a partner UUID only the primary end is pruned.
        if (partnerUuid == null) {
            return;
        }

        for (class_3218 world : server.method_3738()) {
            class_1297 partnerEntity = world.method_14190(partnerUuid);
            if (partnerEntity instanceof FallbackRiftPortalEntity partner && partner.method_5805()) {
                pruneFallbackDebrisNearKeeping(world, partner.getRiftBlockPos(), partnerUuid);
                return;
            }
        }

        // Reached only when no live partner was found; the destination end is pruned by position,
        // still keeping debris tagged with the partner's UUID.
        class_243 dest = primary.getDestPos();
        class_3218 destWorld = resolveDestWorld(primaryWorld);
        if (destWorld != null && dest != null) {
            pruneFallbackDebrisNearKeeping(destWorld, class_2338.method_49638(dest), partnerUuid);
        }
    }

    /**
     * Discards each live fallback-tagged debris entity in the box except those tagged for
     * keepUuid; a null keepUuid makes the call a no-op instead of discarding everything.
     */
    private static void pruneFallbackDebrisNearKeeping(class_3218 world, class_2338 center, UUID keepUuid) {
        if (world == null || center == null || keepUuid == null) {
            return;
        }

        String keepTag = "strangerthings:rift_debris:" + keepUuid;
        class_238 search = class_238.method_29968(class_243.method_24953(center))
                .method_1009(FALLBACK_DEBRIS_PRUNE_RADIUS, 4.0, FALLBACK_DEBRIS_PRUNE_RADIUS);

        List<class_8113.class_8115> nearby = world.method_8390(
                class_8113.class_8115.class,
                search,
                e -> e.method_5805() && hasFallbackDebrisTag(e));

        for (class_8113.class_8115 debris : nearby) {
            if (!debris.method_5752().contains(keepTag)) {
                debris.method_31472();
            }
        }
    }

    /**
     * True when any tag starts with the fallback debris prefix, whatever follows it.
     */
    private static boolean hasFallbackDebrisTag(class_8113.class_8115 display) {
        for (String tag : display.method_5752()) {
            if (tag.startsWith("strangerthings:rift_debris:")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by the load hook; a null or dead display counts as not debris.
     */
    private static boolean isLikelyFallbackRiftDebris(class_8113.class_8115 display) {
        return display != null && display.method_5805() && hasFallbackDebrisTag(display);
    }

    /**
     * Clears whatever RiftDebrisManager.findDebrisNear reports within CONVERSION_RIM_RESET_RADIUS
     * of both ends, with no tag filter here.
     */
    private static void resetConvertedRim(MinecraftServer server, FallbackRiftPortalEntity sourceRift,
            class_243 sourceCenter, class_243 destCenter, double width, double height) {
        if (server == null || sourceRift == null) {
            return;
        }

        if (!(sourceRift.method_37908() instanceof class_3218 sourceWorld)) {
            return;
        }

        class_3218 destWorld = resolveDestWorld(sourceWorld);

        // Uses the rift entity's position when sourceCenter is null.
        class_2338 sourcePos = class_2338.method_49638(sourceCenter != null ? sourceCenter : sourceRift.method_19538());
        // Without a destination center, the point is derived from sourcePos, so the same spot is
        // cleared in the paired world.
        class_2338 destPos = class_2338.method_49638(destCenter != null ? destCenter : sourcePos.method_46558());

        clearDebrisNear(sourceWorld, sourcePos, CONVERSION_RIM_RESET_RADIUS);
        if (destWorld != null) {
            clearDebrisNear(destWorld, destPos, CONVERSION_RIM_RESET_RADIUS);
        }
    }

    /**
     * Null and dead entries in the list are skipped; each remaining one is discarded.
     */
    private static void clearDebrisNear(class_3218 world, class_2338 center, double radius) {
        if (world == null || center == null) {
            return;
        }

        List<class_8113.class_8115> nearby = RiftDebrisManager.findDebrisNear(world, center, radius);
        for (class_8113.class_8115 debris : nearby) {
            if (debris != null && debris.method_5805()) {
                debris.method_31472();
            }
        }
    }

    /**
     * Returns the UUID from the first tag that has the debris prefix and parses as a UUID; tags
     * with bad UUID text are skipped, and null comes back for a null or empty set or when none
     * parse.
     */
    private static UUID extractRiftUuidFromDebrisTags(Set<String> tags) {
        if (tags == null || tags.isEmpty()) {
            return null;
        }

        for (String tag : tags) {
            if (tag == null || !tag.startsWith("strangerthings:rift_debris:")) {
                continue;
            }

            String raw = tag.substring("strangerthings:rift_debris:".length());
            try {
                return UUID.fromString(raw);
            } catch (IllegalArgumentException ignored) {
                // Ignore malformed tags.
            }
        }

        return null;
    }

    /**
     * Pairs the field_25179 world with UPSIDE_DOWN_LEVEL_KEY in both directions; any other world,
     * or one without a server, has no pair and yields null.
     */
    private static class_3218 resolveDestWorld(class_3218 sourceWorld) {
        if (sourceWorld == null || sourceWorld.method_8503() == null) {
            return null;
        }

        class_5321<class_1937> sourceKey = sourceWorld.method_27983();
        if (sourceKey == class_1937.field_25179) {
            return sourceWorld.method_8503().method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        }
        if (sourceKey == UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY) {
            return sourceWorld.method_8503().method_3847(class_1937.field_25179);
        }

        return null;
    }

    /**
     * Persistent state for tracking IP status across sessions and backing up rift
     * data.
     */
    public static class ConversionState extends class_18 {

        /**
         * Saved-data type built from the private constructor for fresh state and from fromNbt when
         * loading stored state.
         */
        static final class_18.class_8645<ConversionState> TYPE = new class_18.class_8645<>(
                ConversionState::new,
                ConversionState::fromNbt,
                null);

        // Whether IP was loaded in the last session
        boolean ipWasLoaded = false;

        // Backup of rift data (used when transitioning from IP to non-IP)
        class_2499 riftBackup = new class_2499();

        /**
         * Private, so instances come only from TYPE, fromNbt or the fallback in getOrCreate.
         */
        private ConversionState() {
        }

        /**
         * Get or create a conversion state from the overworld.
         */
        public static ConversionState getOrCreate(MinecraftServer server) {
            // The state lives in one world's saved data, so all dimensions share a single record.
            class_3218 overworld = server.method_3847(class_1937.field_25179);
            if (overworld == null) {
                StrangerThingsMod.LOGGER.error("[RiftConversion] Overworld not found!");
                // Without that world a fresh state detached from storage is returned, with
                // ipWasLoaded false and an empty backup.
                return new ConversionState();
            }
            // method_17924 returns the state stored under STATE_NAME or builds one through TYPE.
            return overworld.method_17983().method_17924(TYPE, STATE_NAME);
        }

        public static ConversionState fromNbt(class_2487 nbt, class_7225.class_7874 lookup) {
            ConversionState state = new ConversionState();
            // Keys IpWasLoaded and RiftBackup match what method_75 writes.
            state.ipWasLoaded = nbt.method_10577("IpWasLoaded");
            // An absent RiftBackup leaves the empty list from the field initializer.
            if (nbt.method_10545("RiftBackup")) {
                state.riftBackup = nbt.method_10554("RiftBackup", 10);
            }
            return state;
        }

        /**
         * Writes both fields under the keys fromNbt reads back.
         */
        public class_2487 method_75(class_2487 nbt, class_7225.class_7874 lookup) {
            nbt.method_10556("IpWasLoaded", ipWasLoaded);
            nbt.method_10566("RiftBackup", riftBackup);
            return nbt;
        }

    }
}
