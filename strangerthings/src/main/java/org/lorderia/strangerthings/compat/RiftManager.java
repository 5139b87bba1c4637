package org.lorderia.strangerthings.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_8113;
import net.minecraft.server.MinecraftServer;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.config.StrangerThingsConfig;

import qouteall.imm_ptl.core.api.PortalAPI;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.portal.Portal;

/**
 * Manages the lifecycle of active rift portals.
 * Handles rift duration expiration, rift limit enforcement, and lazy scanning
 * of existing rifts on world/chunk load so pre-existing rifts are still tracked.
 */
public class RiftManager {
	
	private static final List<TrackedRift> activeRifts = new ArrayList<>();
	private static final List<TrackedRiftInfo> activeIPRifts = new ArrayList<>();
	private static long currentTick = 0;
	private static final String CREATION_TICK_TAG_PREFIX = "strangerthings:created:";
	private static boolean initialScanComplete = false;
	
	/** How often (ticks) to scan nearby players and update view chunk loaders. */
	private static final int RIFT_VIEW_SCAN_INTERVAL_TICKS = 20; // 1 second
	
	/** View-based chunk loaders: (playerUuid, portalUuid, destDim, destChunkX/Z) -> ChunkLoader */
	private static final Map<RiftViewKey, ChunkLoader> activeViewLoaders = new HashMap<>();
	
	/**
	 * Immutable-ish record for tracking a rift.
	 */
	private static class TrackedRift {
		final class_3218 world;
		final Portal portal;
		final long creationTick;
		
		TrackedRift(class_3218 world, Portal portal, long creationTick) {
			this.world = world;
			this.portal = portal;
			this.creationTick = creationTick;
		}
	}

	/**
	 * Key for one chunk loader per player, portal and destination chunk. equals and hashCode are
	 * needed so the HashMap lookups match keys built anew each scan.
	 */
	private static final class RiftViewKey {
		final UUID playerUuid;
		final UUID portalUuid;
		final class_5321<class_1937> destDim;
		final int chunkX;
		final int chunkZ;

		private RiftViewKey(UUID playerUuid, UUID portalUuid, class_5321<class_1937> destDim, int chunkX, int chunkZ) {
			this.playerUuid = playerUuid;
			this.portalUuid = portalUuid;
			this.destDim = destDim;
			this.chunkX = chunkX;
			this.chunkZ = chunkZ;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof RiftViewKey that)) return false;
			return chunkX == that.chunkX
				&& chunkZ == that.chunkZ
				&& Objects.equals(playerUuid, that.playerUuid)
				&& Objects.equals(portalUuid, that.portalUuid)
				&& Objects.equals(destDim, that.destDim);
		}

		@Override
		public int hashCode() {
			return Objects.hash(playerUuid, portalUuid, destDim, chunkX, chunkZ);
		}
	}

	/**
	 * Registers the rift manager with server tick and lifecycle events.
	 */
	public static void register() {
		// Track server ticks (increment counter and enforce rift duration)
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			currentTick++;
			
			// On first tick, scan for any rifts that might have loaded before we gained control
			if (!initialScanComplete) {
				// Set before scanning, so the scan runs once even if it throws. Worlds already
				// scanned on LOAD are skipped per portal by the identity check.
				initialScanComplete = true;
				for (class_3218 world : server.method_3738()) {
					discoverExistingRifts(world);
				}
			}
			
			tickRifts(server);
		});
		
		// Scan for existing rifts when a dimension loads
		ServerWorldEvents.LOAD.register((server, world) -> {
			StrangerThingsMod.LOGGER.info("[RiftManager] Scanning world {} for existing rifts", world.method_27983().method_29177());
			discoverExistingRifts(world);
		});
		
		// Clear rifts when a dimension unloads
		ServerWorldEvents.UNLOAD.register((server, world) -> {
			// Remove all rifts in this world from tracking
			activeRifts.removeIf(r -> r.world == world);
			// Entity rifts are matched by world identity, and records by world key.
			activeIPRifts.removeIf(r -> r.worldKey().equals(world.method_27983()));
			StrangerThingsMod.LOGGER.debug("[RiftManager] Cleared rifts for unloaded world {}", world.method_27983().method_29177());
		});
		
		// Scan for rifts when chunks load (lazy discovery)
		ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
			// Only run on server
			if (world.method_8608()) return;
			
			discoverRiftsInChunk(world, chunk);
		});
		
		StrangerThingsMod.LOGGER.info("[RiftManager] Registered rift lifecycle manager");
	}
	
	/**
	 * Scans a world for existing rift portals that were not tracked during gameplay.
	 * Called when a world loads or the server starts.
	 * 
	 * @param world The world to scan
	 */
	private static void discoverExistingRifts(class_3218 world) {
		if (world.method_8608() || !ImmersivePortalsCompat.isLoaded()) {
			return;
		}
		
		// Get all portal entities in this world and deduplicate linked pairs.
		List<Portal> riftPortals = new ArrayList<>();
		world.method_27909().forEach(entity -> {
			if (entity instanceof Portal portal) {
				if ("strangerthings:rift_portal".equals(portal.portalTag) &&
					isPrimaryRiftPortal(world, portal)) {
					riftPortals.add(portal);
				}
			}
		});

		int discovered = 0;
		
		for (Portal portal : riftPortals) {
			// Check if already tracked
			if (activeRifts.stream().anyMatch(r -> r.portal == portal)) {
				// Tracking is by object identity. The same entity seen by both the world and chunk
				// scans is added once.
				continue;
			}
			
			long creationTick = normalizeCreationTick(portal);
			TrackedRift trackedRift = new TrackedRift(world, portal, creationTick);
			activeRifts.add(trackedRift);
			discovered++;
			StrangerThingsMod.LOGGER.debug("[RiftManager] Discovered existing rift at {} (age: {} ticks)", 
				portal.method_24515(), 
				currentTick - creationTick
			);
		}
		
		if (discovered > 0) {
			StrangerThingsMod.LOGGER.info("[RiftManager] Discovered {} existing rifts in world {} (total tracked: {})", 
				discovered, 
				world.method_27983().method_29177(),
				activeRifts.size()
			);
			
			// Enforce rift limit after discovery
			enforceRiftLimit();
		}
	}
	
	/**
	 * Scans a specific chunk for rifts when it loads.
	 * Provides lazy discovery even if world-load scan missed rifts.
	 * 
	 * @param world The world containing the chunk
	 * @param chunk The chunk that just loaded
	 */
	private static void discoverRiftsInChunk(class_3218 world, class_2818 chunk) {
		if (world.method_8608() || !ImmersivePortalsCompat.isLoaded()) {
			return;
		}
		
		// Get chunk bounds
		int chunkX = chunk.method_12004().field_9181;
		int chunkZ = chunk.method_12004().field_9180;
		// The shift also works for negative chunks. Chunk -3 gives minX -48 and maxX -32, and the
		// upper bound is exclusive.
		int minX = chunkX << 4; // chunkX * 16
		int minZ = chunkZ << 4;
		int maxX = minX + 16;
		int maxZ = minZ + 16;
		
		// Find portals in this chunk
		List<Portal> foundRifts = new ArrayList<>();
		// Every entity in the world is walked and filtered by block position, not only the
		// entities of this chunk.
		world.method_27909().forEach(entity -> {
			if (entity instanceof Portal portal) {
				class_2338 pos = portal.method_24515();
				if (pos.method_10263() >= minX && pos.method_10263() < maxX &&
					pos.method_10260() >= minZ && pos.method_10260() < maxZ) {
					if ("strangerthings:rift_portal".equals(portal.portalTag) &&
						isPrimaryRiftPortal(world, portal)) {
						foundRifts.add(portal);
					}
				}
			}
		});
		
		if (foundRifts.isEmpty()) {
			return;
		}
		
		int discovered = 0;
		
		for (Portal portal : foundRifts) {
			// Check if already tracked
			if (activeRifts.stream().anyMatch(r -> r.portal == portal)) {
				continue;
			}
			
			long creationTick = normalizeCreationTick(portal);
			TrackedRift trackedRift = new TrackedRift(world, portal, creationTick);
			activeRifts.add(trackedRift);
			discovered++;
			StrangerThingsMod.LOGGER.info("[RiftManager] Discovered rift in loaded chunk at {} (age: {} ticks)", 
				portal.method_24515(), 
				currentTick - creationTick
			);
		}
		
		if (discovered > 0) {
			StrangerThingsMod.LOGGER.info("[RiftManager] Found {} rifts in chunk at {}, {} (total tracked: {})", 
				discovered,
				chunk.method_12004().field_9181,
				chunk.method_12004().field_9180,
				activeRifts.size()
			);

			// Enforce rift limit after discovery
			enforceRiftLimit();
		}
	}
	
	// Attempts to read a rift creation tag from portal metadata, returning -1 when unavailable.
	private static long getCreationTickFromPortal(Portal portal) {
		// If portal was spawned by this mod, it may have creation tick stored as tag.
		// Check entity tags for "strangerthings:created:<tick>"
		for (String tag : portal.method_5752()) {
			// The first tag with the prefix decides. A malformed one yields -1 even if a later tag
			// is valid.
			if (tag.startsWith(CREATION_TICK_TAG_PREFIX)) {
				try {
					return Long.parseLong(tag.substring(CREATION_TICK_TAG_PREFIX.length()));
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1; // Unknown creation time
	}

	/**
	 * This has a side effect. An untagged portal is tagged primary or secondary through
	 * markRiftPrimary on first sight, so later scans take the tag branches. Only primary portals
	 * are tracked, so a linked pair counts as one rift.
	 */
	private static boolean isPrimaryRiftPortal(class_3218 world, Portal portal) {
		if (portal.method_5752().contains("strangerthings:rift_primary")) {
			return true;
		}
		if (portal.method_5752().contains("strangerthings:rift_secondary")) {
			return false;
		}

		// No role tag: treat overworld portals as primary and tag the portal accordingly.
		boolean primary = class_1937.field_25179.equals(world.method_27983());
		ImmersivePortalsCompatCore.markRiftPrimary(portal, primary);
		return primary;
	}

	private static long normalizeCreationTick(Portal portal) {
		long creationTick = getCreationTickFromPortal(portal);
		// If invalid or in future (server restart scenario), treat as "now"
		if (creationTick < 0 || creationTick > currentTick) {
			creationTick = currentTick;
			setCreationTickOnPortal(portal, creationTick);
		}
		return creationTick;
	}

	private static void setCreationTickOnPortal(Portal portal, long creationTick) {
		// All older creation tags are removed first, so at most one remains.
		portal.method_5752().removeIf(t -> t.startsWith(CREATION_TICK_TAG_PREFIX));
		portal.method_5780(CREATION_TICK_TAG_PREFIX + creationTick);
	}
	
	/**
	 * Registers a newly created rift portal for tracking.
	 * Should be called whenever a rift is spawned.
	 * 
	 * @param world The world containing the portal
	 * @param portal The portal entity
	 */
	public static void registerRift(class_3218 world, Portal portal) {
		// The tag is overwritten with now, even if the portal already carried one.
		if (world.method_8608() || portal == null) return;

		if (activeRifts.stream().anyMatch(r -> r.portal == portal)) {
			return;
		}

		setCreationTickOnPortal(portal, currentTick);

		TrackedRift trackedRift = new TrackedRift(world, portal, currentTick);
		activeRifts.add(trackedRift);

		StrangerThingsMod.LOGGER.info("[RiftManager] Registered new rift at {} (total: {})", portal.method_24515(), activeRifts.size());

		// Enforce rift limit immediately after registration
		enforceRiftLimit();
	}

	/**
	 * Fallback registration: register a rift by world + uuid + pos when no Portal entity is available.
	 * This stores a lightweight record that can be queried later.
	 */
	public static boolean registerRiftFallback(class_3218 world, UUID uuid, class_2338 pos, long creationTick) {
		return registerRiftIP(world, uuid, pos, creationTick);
	}

	public static boolean registerRiftIP(class_3218 world, UUID uuid, class_2338 pos, long creationTick) {
		if (world == null || uuid == null) return false;
		boolean exists = activeIPRifts.stream().anyMatch(r -> r.uuid().equals(uuid));
		// A UUID already present is rejected, and false is returned.
		if (exists) return false;
		// A creation tick below 0 or ahead of currentTick is clamped to now, as for entity-tracked
		// rifts.
		long tick = creationTick >= 0 && creationTick <= currentTick ? creationTick : currentTick;
		activeIPRifts.add(new TrackedRiftInfo(world.method_27983(), uuid, pos, tick));
		return true;
	}

	public static long getCurrentTick() {
		return currentTick;
	}

	public static List<TrackedRiftInfo> getActiveIPRifts() {
		return Collections.unmodifiableList(activeIPRifts);
	}

	public static void unregisterRiftIP(UUID uuid) {
		if (uuid == null) return;
		activeIPRifts.removeIf(r -> r.uuid().equals(uuid));
	}
	
	/**
	 * Enforces the configured rift limit by removing oldest rifts when the cap is exceeded.
	 * Should be called periodically and after spawning new rifts.
	 */
	private static void enforceRiftLimit() {
		int maxRifts = StrangerThingsConfig.getMaxSimultaneousRifts();
		
		while (activeRifts.size() > maxRifts) {
			// Find the oldest rift
			TrackedRift oldest = activeRifts.stream()
				.min((a, b) -> Long.compare(a.creationTick, b.creationTick))
				.orElse(null);
			
			// Guards a limit below zero. Once the list is empty, min yields nothing and the loop
			// stops instead of spinning.
			if (oldest == null) break;
			
			StrangerThingsMod.LOGGER.info("[RiftManager] Closing oldest rift at {} to enforce limit (max: {})", 
				oldest.portal.method_24515(), 
				maxRifts
			);
			
			closeRift(oldest, "rift limit exceeded");
			activeRifts.remove(oldest);
		}
	}
	
	/**
	 * Ticks all active rifts and handles expirations.
	 * Removes rifts from tracking when they've been closed externally.
	 * 
	 * @param server The Minecraft server
	 */
	private static void tickRifts(MinecraftServer server) {
		// Keep near-rift destination chunks loaded for nearby players.
		if (currentTick % RIFT_VIEW_SCAN_INTERVAL_TICKS == 0) {
			updateViewChunkLoaders(server);
		}

		// Apply config limit tweaks quickly when config changes mid-session.
		if (currentTick % RIFT_VIEW_SCAN_INTERVAL_TICKS == 0) {
			int maxRifts = StrangerThingsConfig.getMaxSimultaneousRifts();
			if (activeRifts.size() > maxRifts) {
				StrangerThingsMod.LOGGER.info("[RiftManager] Config changed: rift limit reduced to {}. Closing excess rifts.", maxRifts);
				enforceRiftLimit();
			}
		}

		// Sweep for stray reverse/secondary portal entities that should not exist.
		if (currentTick % 100 == 50) {
			scanForOrphanedPortals(server);
		}

		tickRegisteredRifts(server);

		if (activeRifts.isEmpty()) return;

		long maxDuration = StrangerThingsConfig.getRiftDurationTicks();
		Iterator<TrackedRift> iterator = activeRifts.iterator();
		
		while (iterator.hasNext()) {
			TrackedRift rift = iterator.next();
			
			// Check if portal still exists and world is still valid
			if (rift.portal.method_31481() || !rift.world.method_8503().method_3806()) {
				StrangerThingsMod.LOGGER.debug("[RiftManager] Removing invalid rift from tracking");
				iterator.remove();
				continue;
			}
			
			long age = currentTick - rift.creationTick;
			
			// Check for expiration
			if (age >= maxDuration) {
				StrangerThingsMod.LOGGER.info("[RiftManager] Rift at {} expired after {} ticks (max: {})", 
					rift.portal.method_24515(), 
					age, 
					maxDuration
				);
				
				closeRift(rift, "duration expired");
				iterator.remove();
			}
		}
	}

	/**
	 * Applies the rift duration and the rift limit to the rifts registered by world, UUID and position
	 * (the rifts opened in play, with or without Immersive Portals), oldest first, closing each as closeRift does.
	 * Rifts closed externally (their chunk is loaded and the rift entity is gone) are only untracked.
	 */
	private static void tickRegisteredRifts(MinecraftServer server) {
		long maxDuration = StrangerThingsConfig.getRiftDurationTicks();
		int maxRifts = StrangerThingsConfig.getMaxSimultaneousRifts();
		// This list and activeRifts are capped separately. Each may hold up to
		// getMaxSimultaneousRifts entries.
		List<TrackedRiftInfo> oldestFirst = new ArrayList<>(activeIPRifts);
		oldestFirst.sort((a, b) -> Long.compare(a.creationTick(), b.creationTick()));
		int open = oldestFirst.size();

		for (TrackedRiftInfo rift : oldestFirst) {
			class_3218 world = server.method_3847(rift.worldKey());
			long age = currentTick - rift.creationTick();
			// Sorted oldest first with open counting the rifts still tracked, the limit closes the
			// oldest until open <= maxRifts. With 5 rifts and a limit of 3, the first two close.
			// Expiry takes priority as the logged reason.
			String reason = age >= maxDuration ? "duration expired" : open > maxRifts ? "rift limit exceeded" : null;
			// A rift whose chunk is unloaded is kept even if its entity is absent. It is only
			// dropped as closed externally when the chunk is loaded and no entity with that UUID
			// exists, or when its world is gone.
			if (world == null || (world.method_22340(rift.pos()) && world.method_14190(rift.uuid()) == null)) {
				activeIPRifts.remove(rift);
				open--;
			} else if (reason != null) {
				boolean closed = ImmersivePortalsCompat.closeRiftPortal(world, rift.pos(), 8.0);
				StrangerThingsMod.LOGGER.info("[RiftManager] {} rift at {} (reason: {}, age {} ticks)",
					closed ? "Closed" : "Failed to close", rift.pos(), reason, age);
				// The record is dropped even when closeRiftPortal reports failure, so a failed
				// close is not retried. Removing from activeIPRifts is fine here because the loop
				// walks the sorted copy.
				activeIPRifts.remove(rift);
				open--;
			}
		}
	}

	/**
	 * Discards secondary rift portals whose linked primary portal is missing or dead,
	 * together with debris displays near them.
	 */
	private static void scanForOrphanedPortals(MinecraftServer server) {
		if (server == null || !ImmersivePortalsCompat.isLoaded()) {
			return;
		}

		// Only worlds holding a tracked rift or a tracked rift's destination are swept. A
		// secondary portal elsewhere is not checked.
		Set<class_5321<class_1937>> worldsToScan = new HashSet<>();
		for (TrackedRift rift : activeRifts) {
			if (rift.portal != null && rift.portal.getDestDim() != null) {
				worldsToScan.add(rift.portal.getDestDim());
			}
			worldsToScan.add(rift.world.method_27983());
		}

		for (class_5321<class_1937> worldKey : worldsToScan) {
			class_3218 world = server.method_3847(worldKey);
			if (world == null) continue;

			List<Portal> orphans = new ArrayList<>();

			world.method_27909().forEach(entity -> {
				if (!(entity instanceof Portal portal)) return;
				if (!"strangerthings:rift_portal".equals(portal.portalTag)) return;
				if (!portal.method_5752().contains("strangerthings:rift_secondary")) return;

				class_3218 destWorld = server.method_3847(portal.getDestDim());
				class_243 primaryPos = portal.getDestination();
				// The primary portal may only be unloaded with its chunk: keep the reverse portal then
				if (destWorld != null && primaryPos != null && !destWorld.method_22340(class_2338.method_49638(primaryPos))) return;
				Portal primary = ImmersivePortalsCompatCore.getLinkedPartner(destWorld, portal);

				if (primary == null || !primary.method_5805()) {
					orphans.add(portal);
				}
			});

			// Orphans are gathered first and discarded after the entity iteration, not inside
			// forEach.
			for (Portal orphan : orphans) {
				StrangerThingsMod.LOGGER.info("[RiftManager] Discarding orphaned reverse portal at {}", orphan.method_24515());
				List<class_8113.class_8115> debris = RiftDebrisManager.findDebrisNear(
					world,
					orphan.method_24515(),
					8.0
				);
				for (class_8113.class_8115 display : debris) {
					if (display != null && display.method_5805()) {
						display.method_31472();
					}
				}
				orphan.method_31472();
			}
		}
	}

	private static void updateViewChunkLoaders(MinecraftServer server) {
		if (server == null || !ImmersivePortalsCompat.isLoaded()) {
			return;
		}

		// Distances are compared squared below, which avoids a square root per player.
		double viewDistance = Math.max(8.0, StrangerThingsConfig.getRiftRenderDistance());
		double viewDistanceSq = viewDistance * viewDistance;
		// A radius in chunks around the destination, at least 2. For example, a view distance of
		// 40 gives ceil(2.5) = 3, and the floor of 8 gives 2.
		int chunkRadius = Math.max(2, (int) Math.ceil(viewDistance / 16.0));

		Map<RiftViewKey, ChunkLoader> needed = new HashMap<>();

		for (TrackedRift rift : activeRifts) {
			Portal portal = rift.portal;
			if (portal == null || portal.method_31481()) {
				continue;
			}

			addViewLoadersForPortal(rift.world, portal, viewDistanceSq, chunkRadius, needed);

			// At least one endpoint can be chunk-present while the paired one is not.
			Portal reversePortal = findReversePortal(server, portal);
			if (reversePortal != null && reversePortal.method_5805()) {
				class_3218 reverseWorld = server.method_3847(reversePortal.method_37908().method_27983());
				if (reverseWorld != null) {
					addViewLoadersForPortal(reverseWorld, reversePortal, viewDistanceSq, chunkRadius, needed);
				}
			}
		}

		Iterator<Map.Entry<RiftViewKey, ChunkLoader>> it =
			activeViewLoaders.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<RiftViewKey, ChunkLoader> entry = it.next();
			if (needed.containsKey(entry.getKey())) {
				continue;
			}

			class_3222 player = server.method_3760().method_14602(entry.getKey().playerUuid);
			// For a player no longer online, the entry is only forgotten, since there is nobody to
			// remove the loader from.
			if (player != null) {
				PortalAPI.removeChunkLoaderForPlayer(player, entry.getValue());
			}
			it.remove();
		}

		activeViewLoaders.putAll(needed);
	}

	private static void addViewLoadersForPortal(
		class_3218 world,
		Portal portal,
		double viewDistanceSq,
		int chunkRadius,
		Map<RiftViewKey, ChunkLoader> needed
	) {
		if (world == null || portal == null || portal.method_31481()) {
			return;
		}

		class_243 portalPos = portal.method_19538();
		class_5321<class_1937> destDim = portal.getDestDim();
		class_243 destPos = portal.getDestination();
		if (destDim == null || destPos == null) {
			return;
		}

		class_1923 destChunk = new class_1923(class_2338.method_49638(destPos));
		for (class_3222 player : world.method_18456()) {
			if (player == null) {
				continue;
			}
			if (player.method_19538().method_1025(portalPos) > viewDistanceSq) {
				continue;
			}

			RiftViewKey key = new RiftViewKey(player.method_5667(), portal.method_5667(), destDim, destChunk.field_9181, destChunk.field_9180);
			// An existing loader is reused so it is not added to the player a second time. Because
			// the key holds the destination chunk, a moved destination gets a new loader and the
			// old one is dropped.
			if (activeViewLoaders.containsKey(key)) {
				needed.put(key, activeViewLoaders.get(key));
				continue;
			}

			ChunkLoader loader = new ChunkLoader(
				destDim,
				destChunk.field_9181,
				destChunk.field_9180,
				chunkRadius
			);
			PortalAPI.addChunkLoaderForPlayer(player, loader);
			needed.put(key, loader);
		}
	}

	private static Portal findReversePortal(MinecraftServer server, Portal portal) {
		if (server == null || portal == null) {
			return null;
		}

		class_5321<class_1937> destDim = portal.getDestDim();
		class_243 destPos = portal.getDestination();
		if (destDim == null || destPos == null) {
			return null;
		}

		class_3218 destWorld = server.method_3847(destDim);
		if (destWorld == null) {
			return null;
		}

		Portal linked = ImmersivePortalsCompatCore.getLinkedPartner(destWorld, portal);
		if (linked != null) {
			return linked;
		}

		// Fallback when no linked partner is known. It searches near the destination with margins
		// of 6, 8 and 6 blocks and takes the first match in list order.
		class_238 destBox = class_238.method_29968(destPos).method_1009(6.0, 8.0, 6.0);
		List<Portal> destPortals = destWorld.method_8390(
			Portal.class,
			destBox,
			p -> "strangerthings:rift_portal".equals(p.portalTag)
		);
		if (destPortals.isEmpty()) {
			return null;
		}

		return destPortals.get(0);
	}
	
	/**
	 * Closes a rift portal and its paired destination portal.
	 * 
	 * @param rift The tracked rift to close
	 * @param reason Reason for closure (for logging)
	 */
	private static void closeRift(TrackedRift rift, String reason) {
		class_2338 pos = rift.portal.method_24515();
		boolean closed = ImmersivePortalsCompat.closeRiftPortal(rift.world, pos, 8.0);

		if (closed) {
			StrangerThingsMod.LOGGER.info("[RiftManager] Closed rift at {} (reason: {})", pos, reason);
		} else {
			StrangerThingsMod.LOGGER.warn("[RiftManager] Failed to close rift at {} (reason: {})", pos, reason);
			// If the position-based close finds nothing, the tracked entity is discarded directly
			// so it cannot linger untracked.
			rift.portal.method_31472();
		}
	}
	
	/**
	 * Removes a rift from tracking without closing it.
	 * 
	 * @param portal The portal to untrack
	 */
	public static void unregisterRift(Portal portal) {
		activeRifts.removeIf(r -> r.portal == portal);
	}
	
	/**
	 * Manually closes and removes a rift from tracking.
	 * 
	 * @param world The world containing the rift
	 * @param pos Position near the rift to close
	 * @param searchRadius Search radius for finding the rift
	 * @return true if a rift was closed, false otherwise
	 */
	public static boolean closeAndUnregisterRift(class_3218 world, class_2338 pos, double searchRadius) {
		// Try tracked rifts first
		TrackedRift tracked = activeRifts.stream()
			.filter(r -> r.world == world && r.portal.method_24515().method_19771(pos, searchRadius))
			.findFirst()
			.orElse(null);
		
		if (tracked != null) {
			closeRift(tracked, "manually closed");
			activeRifts.remove(tracked);
			return true;
		}
		
		// Fall back to a position-based portal search
		return ImmersivePortalsCompat.closeRiftPortal(world, pos, searchRadius);
	}
	
	/**
	 * Gets the count of active rifts being tracked.
	 * 
	 * @return Number of active rifts
	 */
	public static int getActiveRiftCount() {
		return activeRifts.size();
	}
	
	/**
	 * Gets detailed information about all active rifts.
	 * 
	 * @return List of formatted rift information strings
	 */
	public static List<String> getActiveRiftInfo() {
		List<String> info = new ArrayList<>();
		long maxDuration = StrangerThingsConfig.getRiftDurationTicks();
		
		for (TrackedRift rift : activeRifts) {
			long age = currentTick - rift.creationTick;
			// Clamped so an overdue rift shows 0 remaining, not a negative number.
			long remaining = Math.max(0, maxDuration - age);
			class_2338 pos = rift.portal.method_24515();
			String worldName = rift.world.method_27983().method_29177().toString();
			
			info.add(String.format("Rift at %d, %d, %d in %s - Age: %d ticks, Remaining: %d ticks", 
				pos.method_10263(), pos.method_10264(), pos.method_10260(), 
				worldName, 
				age, 
				remaining
			));
		}
		
		return info;
	}
	
	/**
	 * Clears all tracked rifts without closing them.
	 */
	public static void clearAllRifts() {
		// Only entity-tracked rifts are cleared. activeIPRifts and view loaders are left as they
		// are.
		activeRifts.clear();
	}

	/**
	 * Lightweight info record for rifts registered by world key, UUID and position.
	 */
	public static record TrackedRiftInfo(class_5321<class_1937> worldKey, UUID uuid, class_2338 pos, long creationTick) {}
}
