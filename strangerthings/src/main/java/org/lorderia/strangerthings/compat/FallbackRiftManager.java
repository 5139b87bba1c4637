/*
 * Creates, links, opens and closes pairs of fallback rift portal entities between the
 * class_1937.field_25179 dimension and the Upside Down. Each create method looks up the paired
 * world and force-loads destination chunks around the position. It then spawns a primary rift in
 * the source world and a reverse rift in the destination, points each rift at the other's center,
 * links them by UUID and tag, and registers only the primary with RiftManager. The animated
 * variants also clear the rift site and spawn both rifts at 0.1 size with teleport off. They then
 * hand the growth, the callback and the chunk area to RiftAnimationManager. Closing finds the
 * nearest tagged rift, finds its partner by UUID or by a nearby search, and passes both to the
 * close animation.
 */
package org.lorderia.strangerthings.compat;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_8113;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

/**
 * Static-only helper; the private constructor prevents instances, and no fields hold state between
 * calls.
 */
public class FallbackRiftManager {
	/**
	 * Chunk radius force-loaded around the destination anchor while closing: radius 1 covers a 3x3
	 * square of chunks, against the 5x5 square (radius 2) used when creating. closeRift passes it
	 * on to the close animation, or 0 when nothing was loaded.
	 */
	private static final int CLOSE_DEST_CHUNK_RADIUS = 1;

	private FallbackRiftManager() {
	}

	/**
	 * Only writes a log line; nothing is registered or stored.
	 */
	public static void register() {
		StrangerThingsMod.LOGGER.info("[FallbackRiftManager] Registered fallback rift system (no Immersive Portals)");
	}

	// ==================== Helpers ====================

	private static class_5321<class_1937> resolveDestDim(class_3218 world) {
		// Keys are compared by reference. Any world other than the two paired dimensions yields
		// null, which makes every create method return false and makes closeRift skip destination
		// chunk loading.
		if (world.method_27983() == class_1937.field_25179) {
			return UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY;
		}
		if (world.method_27983() == UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY) {
			return class_1937.field_25179;
		}
		return null;
	}

	// ==================== Chunk Loading ====================

	/**
	 * Force-load chunks in a square radius around the given position in the
	 * destination world.
	 */
	public static void loadDestChunks(class_3218 destWorld, class_2338 pos, int radius) {
		// Shifting right by 4 turns a block coordinate into a chunk coordinate and floors
		// negatives: x = 35 gives chunk 2, x = -1 gives chunk -1.
		int chunkX = pos.method_10263() >> 4;
		int chunkZ = pos.method_10260() >> 4;
		// Covers (2 * radius + 1)^2 chunks; the create methods use radius 2, which is 25 chunks.
		for (int x = chunkX - radius; x <= chunkX + radius; x++) {
			for (int z = chunkZ - radius; z <= chunkZ + radius; z++) {
				destWorld.method_17988(x, z, true);
			}
		}
	}

	/**
	 * Checks only the one chunk that contains pos, not the whole radius loaded around it.
	 */
	private static boolean isDestChunkReady(class_3218 destWorld, class_2338 pos) {
		return destWorld.method_14178().method_12123(pos.method_10263() >> 4, pos.method_10260() >> 4);
	}

	/**
	 * Walks the same square as loadDestChunks with false, so calling it with the same pos and
	 * radius undoes exactly that load.
	 */
	public static void releaseDestChunks(class_3218 destWorld, class_2338 pos, int radius) {
		int chunkX = pos.method_10263() >> 4;
		int chunkZ = pos.method_10260() >> 4;
		for (int x = chunkX - radius; x <= chunkX + radius; x++) {
			for (int z = chunkZ - radius; z <= chunkZ + radius; z++) {
				destWorld.method_17988(x, z, false);
			}
		}
	}

	/**
	 * Moves up at most one block; it does not search upward for the first air block.
	 */
	private static class_2338 toSurface(class_3218 world, class_2338 pos) {
		return world.method_8320(pos).method_26215() ? pos : pos.method_10084();
	}

	// ==================== Create Rifts ====================

	/**
	 * Create a fallback floor rift at the given position.
	 * 
	 * @param world The source server world
	 * @param pos Center block position (the rift surface is at it if air, otherwise just above it)
	 * @param width Rift width
	 * @param depth Rift depth (Z)
	 * @return true if rift was created
	 */
	public static boolean createFloorRift(class_3218 world, class_2338 pos, double width, double depth) {
		if (world.method_8608()) return false;
		class_5321<class_1937> destKey = resolveDestDim(world);
		// A null key means the world is not one of the two paired dimensions.
		if (destKey == null) return false;
		class_3218 destWorld = world.method_8503().method_3847(destKey);
		if (destWorld == null) return false;

		// Ensure chunks loaded at destination before spawning rifts
		int chunkRadius = 2;
		// Loaded before toSurface reads the destination block and before the reverse rift is
		// spawned there.
		loadDestChunks(destWorld, pos, chunkRadius);

		class_2338 surfacePos = toSurface(world, pos);
		// Uses the same pos in the destination world, so X and Z match the source and only Y can
		// differ, by at most one block.
		class_2338 destSurfacePos = toSurface(destWorld, pos);

		// Adding 0.5 centers the rift on the block and 0.01 lifts it just above the block's base.
		// Example: surface (10, 64, -3) gives (10.5, 64.01, -2.5).
		class_243 center = new class_243(
			surfacePos.method_10263() + 0.5,
			surfacePos.method_10264() + 0.01,
			surfacePos.method_10260() + 0.5
		);
		class_243 destCenter = new class_243(
			destSurfacePos.method_10263() + 0.5,
			destSurfacePos.method_10264() + 0.01,
			destSurfacePos.method_10260() + 0.5
		);

		// Spawn primary rift in the source world
		FallbackRiftPortalEntity primary = spawnFloorRift(world, center, width, depth, true, RiftManager.getCurrentTick());
		// Spawn reverse rift at destination dimension same horizontal position
		FallbackRiftPortalEntity reverse = spawnFloorRift(destWorld, destCenter, width, depth, false, RiftManager.getCurrentTick());

		// Point primary rift to destination location
		primary.setDestPos(destCenter);
		// Each rift targets the other's center, so travel in either direction lands at the
		// partner.
		reverse.setDestPos(center);
		// Runs only after both rifts are spawned, because it needs both UUIDs.
		linkPair(primary, reverse);

		// Non-animated rifts are usable at once, unlike the animated variants, which start with
		// teleport off.
		primary.setTeleportable(true);
		reverse.setTeleportable(true);

		// Generate rift profile for this position
		ImmersivePortalsCompat.createJaggedRiftProfileForSeed(pos.method_10063());

		// Only the primary is registered, keyed by the source surface position and the current
		// tick.
		RiftManager.registerRiftFallback(world, primary.method_5667(), surfacePos, RiftManager.getCurrentTick());

		// Chunks are released as soon as both rifts exist, with the same pos and radius used to
		// load them.
		releaseDestChunks(destWorld, pos, chunkRadius);

		return true;
	}

	/**
	 * Create a fallback wall rift at the given position and direction.
	 * @param world The source server world
	 * @param baseCenter Bottom-center block position of the rift surface
	 * @param width Rift width in horizontal direction
	 * @param height Rift height in vertical direction
	 * @param facing Direction the wall faces toward
	 * @return true if rift was created
	 */
	public static boolean createWallRift(class_3218 world, class_2338 baseCenter, double width, double height, class_2350 facing) {
		if (world.method_8608()) return false;
		class_5321<class_1937> destKey = resolveDestDim(world);
		// Same checks as createFloorRift: the world must be one of the pair and the destination
		// world must exist.
		if (destKey == null) return false;
		class_3218 destWorld = world.method_8503().method_3847(destKey);
		if (destWorld == null) return false;

		// Ensure chunks loaded at destination before spawning rifts
		int chunkRadius = 2;
		loadDestChunks(destWorld, baseCenter, chunkRadius);

		// No toSurface step here: the wall center comes only from baseCenter, facing and height.
		class_243 center = wallRiftCenter(baseCenter, facing, height);
		// The destination rift uses the very same coordinates, so both walls line up exactly.
		class_243 destCenter = center;

		// Spawn primary rift in the source world
		FallbackRiftPortalEntity primary = spawnWallRift(world, center, width, height, facing, true, RiftManager.getCurrentTick());
		// Spawn reverse rift at destination same horizontal position
		FallbackRiftPortalEntity reverse = spawnWallRift(destWorld, destCenter, width, height, facing, false, RiftManager.getCurrentTick());

		// Point primary rift to destination location
		primary.setDestPos(destCenter);
		reverse.setDestPos(center);
		linkPair(primary, reverse);

		primary.setTeleportable(true);
		reverse.setTeleportable(true);

		// Generate rift profile for this position
		ImmersivePortalsCompat.createJaggedRiftProfileForSeed(baseCenter.method_10063());

		// Registered by baseCenter rather than by the shifted wall center.
		RiftManager.registerRiftFallback(world, primary.method_5667(), baseCenter, RiftManager.getCurrentTick());

		// Releases the same 5x5 chunk square loaded above.
		releaseDestChunks(destWorld, baseCenter, chunkRadius);

		return true;
	}

	/**
	 * Create an animated floor rift (plays the opening animation in both source and destination worlds).
	 */
	public static boolean createAnimatedFloorRift(class_3218 world, class_2338 pos, double width, double depth, Runnable onComplete) {
		if (world.method_8608()) return false;

		class_5321<class_1937> destKey = resolveDestDim(world);
		if (destKey == null) return false;
		class_3218 destWorld = world.method_8503().method_3847(destKey);
		if (destWorld == null) return false;

		int chunkRadius = 2;
		// One profile is used for both sites, so the holes cut in the source and destination share
		// the same jagged outline.
		JaggedRiftProfile jaggedProfile = ImmersivePortalsCompat.createJaggedRiftProfileForSeed(pos.method_10063());
		class_2338 surfacePos = toSurface(world, pos);
		loadDestChunks(destWorld, pos, chunkRadius);
		class_2338 destSurfacePos;
		// If the destination chunk is loaded, the destination surface is read there and that site
		// is cleared. Otherwise the source world's surface Y is reused and the destination site is
		// left as it is.
		if (isDestChunkReady(destWorld, pos)) {
			destSurfacePos = toSurface(destWorld, pos);
			prepareFloorRiftSite(destWorld, destSurfacePos, width, depth, jaggedProfile);
		} else {
			destSurfacePos = toSurface(world, pos);
		}
		// The source site is always cleared, after the destination site.
		prepareFloorRiftSite(world, surfacePos, width, depth, jaggedProfile);

		class_243 center = new class_243(
			surfacePos.method_10263() + 0.5,
			surfacePos.method_10264() + 0.01,
			surfacePos.method_10260() + 0.5
		);
		class_243 destCenter = new class_243(
			destSurfacePos.method_10263() + 0.5,
			destSurfacePos.method_10264() + 0.01,
			destSurfacePos.method_10260() + 0.5
		);

		// Create rifts at 0.1 size for animation start
		double startSize = 0.1;
		long tick = RiftManager.getCurrentTick();
		// Both rifts start at 0.1 x 0.1 with the same tick; the final width and depth are passed
		// on to the animation.
		FallbackRiftPortalEntity primary = spawnFloorRift(world, center, startSize, startSize, true, tick);
		FallbackRiftPortalEntity reverse = spawnFloorRift(destWorld, destCenter, startSize, startSize, false, tick);

		primary.setDestPos(destCenter);
		reverse.setDestPos(center);
		linkPair(primary, reverse);
		primary.setTeleportable(false); // Disable teleport during animation
		reverse.setTeleportable(false);

		// The sound plays in both worlds, each at its own surface position.
		playRiftOpenSound(world, surfacePos);
		playRiftOpenSound(destWorld, destSurfacePos);

		// Registered with the same tick given to both rifts.
		RiftManager.registerRiftFallback(world, primary.method_5667(), surfacePos, tick);

		// Unlike createFloorRift, this method does not release the destination chunks. It passes
		// the same pos and chunkRadius used for loading, together with both UUIDs, both worlds,
		// the target size and onComplete.
		RiftAnimationManager.startClientSideOpenFallback(
			world, primary.method_5667(), reverse.method_5667(),
			surfacePos,
			destWorld, destSurfacePos,
			width, depth, 70,
			onComplete,
			null,
			null,
			pos,
			chunkRadius
		);

		StrangerThingsMod.LOGGER.info("[FallbackRiftManager] Created animated floor rift at {} ({}x{})", pos, width, depth);

		return true;
	}

	/**
	 * Create an animated wall rift (plays the opening animation in both source and destination worlds).
	 */
	public static boolean createAnimatedWallRift(class_3218 world, class_2338 baseCenter, double width, double height, class_2350 facing, Runnable onComplete) {
		if (world.method_8608()) return false;

		class_5321<class_1937> destKey = resolveDestDim(world);
		if (destKey == null) return false;
		class_3218 destWorld = world.method_8503().method_3847(destKey);
		if (destWorld == null) return false;

		int chunkRadius = 2;
		ImmersivePortalsCompat.createJaggedRiftProfileForSeed(baseCenter.method_10063());
		loadDestChunks(destWorld, baseCenter, chunkRadius);
		// The source wall is cleared unconditionally; the destination wall only when its chunk at
		// baseCenter is loaded.
		prepareWallRiftSite(world, baseCenter, facing, width, height);
		if (isDestChunkReady(destWorld, baseCenter)) {
			prepareWallRiftSite(destWorld, baseCenter, facing, width, height);
		}

		class_243 center = wallRiftCenter(baseCenter, facing, height);
		// Same center in both worlds, as in createWallRift.
		class_243 destCenter = center;

		// Create rifts at 0.1 size for animation start
		double startSize = 0.1;
		long tick = RiftManager.getCurrentTick();
		FallbackRiftPortalEntity primary = spawnWallRift(world, center, startSize, startSize, facing, true, tick);
		FallbackRiftPortalEntity reverse = spawnWallRift(destWorld, destCenter, startSize, startSize, facing, false, tick);

		primary.setDestPos(destCenter);
		reverse.setDestPos(center);
		linkPair(primary, reverse);
		primary.setTeleportable(false); // Disable teleport during animation
		reverse.setTeleportable(false);

		// Both sounds play at baseCenter, since wall rifts use identical positions in the two
		// worlds.
		playRiftOpenSound(world, baseCenter);
		playRiftOpenSound(destWorld, baseCenter);

		RiftManager.registerRiftFallback(world, primary.method_5667(), baseCenter, tick);

		// As with the floor variant, the destination chunks stay loaded here, and the same
		// baseCenter and chunkRadius are handed on.
		RiftAnimationManager.startClientSideOpenFallback(
			world, primary.method_5667(), reverse.method_5667(),
			baseCenter,
			destWorld, baseCenter,
			width, height, 70,
			onComplete,
			facing,
			null,
			null,
			baseCenter,
			chunkRadius
		);

		StrangerThingsMod.LOGGER.info("[FallbackRiftManager] Created animated wall rift at {} facing {} ({}x{})", baseCenter, facing, width, height);

		return true;
	}

	// ==================== Close Rifts ====================

	/**
	 * Close the nearest fallback rift to the given position.
	 * Starts the collapse animation on both worlds.
	 * @param world Current server world
	 * @param pos Position to search from
	 * @param searchRadius Search radius to find nearest rift
	 * @return true if a rift was found and close animation started
	 */
	public static boolean closeRift(class_3218 world, class_2338 pos, double searchRadius) {
		// Returns false only when no tagged rift is near; once one is found it returns true, even
		// if no partner is found.
		FallbackRiftPortalEntity closest = findNearestFallbackRift(world, pos, searchRadius);
		if (closest == null) return false;

		// The source world is read from the found rift itself.
		class_3218 sourceWorld = (class_3218) closest.method_37908();
		class_2338 riftCenter = closest.getRiftBlockPos();
		class_5321<class_1937> expectedDestKey = resolveDestDim(sourceWorld);
		class_3218 expectedDestWorld = expectedDestKey != null ? sourceWorld.method_8503().method_3847(expectedDestKey) : null;
		// The anchor is the stored destination rounded to a block position, or the rift's own
		// block when no destination is stored.
		class_2338 destAnchorPos = closest.getDestPos() != null ? class_2338.method_49638(closest.getDestPos()) : riftCenter;
		if (expectedDestWorld != null) {
			// Loads a 3x3 chunk square around the anchor before the partner is looked up there.
			loadDestChunks(expectedDestWorld, destAnchorPos, CLOSE_DEST_CHUNK_RADIUS);
		}

		FallbackRiftPortalEntity reverse = null;
		class_3218 reverseWorld = null;
		class_2338 destCenter = null;
		UUID primaryUuid = closest.method_5667();

		UUID partnerUUID = closest.getPartnerUUID();
		// First attempt: look up the partner UUID in the expected destination world and accept it
		// only if it is an alive FallbackRiftPortalEntity.
		if (partnerUUID != null && expectedDestWorld != null) {
			class_1297 partnerEntity = expectedDestWorld.method_14190(partnerUUID);
			if (partnerEntity instanceof FallbackRiftPortalEntity r && r.method_5805()) {
				reverse = r;
				reverseWorld = expectedDestWorld;
				destCenter = r.getRiftBlockPos();
			}
		}

		// Second attempt: scan every server world for the partner UUID; the first alive match
		// wins.
		if (partnerUUID != null && reverse == null) {
			for (class_3218 candidateWorld : sourceWorld.method_8503().method_3738()) {
				class_1297 partnerEntity = candidateWorld.method_14190(partnerUUID);
				if (partnerEntity instanceof FallbackRiftPortalEntity r && r.method_5805()) {
					reverse = r;
					reverseWorld = candidateWorld;
					destCenter = r.getRiftBlockPos();
					break;
				}
			}
		}

		// Fallback for cases where partner tracking is missing/mismatched.
		if (reverse == null && expectedDestWorld != null && destAnchorPos != null) {
			// Third attempt: take the nearest tagged rift within 3.5 of the anchor, accepted only
			// if its own partner UUID points back to this primary.
			reverse = findNearestFallbackRift(expectedDestWorld, destAnchorPos, 3.5);
			if (reverse != null && reverse.method_5805() && primaryUuid.equals(reverse.getPartnerUUID())) {
				reverseWorld = expectedDestWorld;
				destCenter = reverse.getRiftBlockPos();
			} else {
				reverse = null;
			}
		}

		// Fall back to the stored destination position when no partner was found.
		if (destCenter == null && closest.getDestPos() != null) {
			destCenter = class_2338.method_49638(closest.getDestPos());
		}
		// The world where the partner was found wins; otherwise the expected world is used, which
		// is null when the source is not a paired dimension.
		class_3218 closeDestWorld = reverseWorld != null ? reverseWorld : expectedDestWorld;

		// The reverse rift and destCenter may both be null here. The chunk radius is 0 when no
		// destination chunks were loaded.
		RiftAnimationManager.startClientSideCloseFallback(
			sourceWorld, closest, reverse,
			riftCenter,
			closeDestWorld, destCenter,
			destAnchorPos,
			expectedDestWorld != null ? CLOSE_DEST_CHUNK_RADIUS : 0
		);

		StrangerThingsMod.LOGGER.info("[FallbackRiftManager] Closing fallback rift near {}", pos);
		return true;
	}

	/**
	 * Close all fallback rifts within a radius and return how many were closed.
	 */
	public static int removeRiftsInRadius(class_3218 world, class_2338 pos, double radius) {
		// The search area is an axis-aligned box grown by radius, so it reaches corners farther
		// than radius.
		class_238 box = class_238.method_29968(class_243.method_24954(pos)).method_1014(radius);
		List<FallbackRiftPortalEntity> rifts = world.method_8390(FallbackRiftPortalEntity.class, box,
			r -> r.method_5752().contains("strangerthings:rift_portal"));
		// Holds the UUIDs already handled; the partner is added too, because closeRift closes both
		// sides of a pair.
		Set<UUID> handled = new HashSet<>();
		int count = 0;
		for (FallbackRiftPortalEntity rift : rifts) {
			if (!rift.method_5805()) {
				continue;
			}
			UUID uuid = rift.method_5667();
			// Set.add returns false for a UUID already seen, which skips rifts whose partner was
			// closed earlier in this loop.
			if (!handled.add(uuid)) {
				continue;
			}
			UUID partnerUUID = rift.getPartnerUUID();
			if (partnerUUID != null) {
				handled.add(partnerUUID);
			}
			// closeRift searches again within 2.5 of this rift's block, so it closes the nearest
			// tagged rift there. The count grows only when closeRift returns true.
			if (closeRift((class_3218) rift.method_37908(), rift.getRiftBlockPos(), 2.5)) {
				count++;
			}
		}
		return count;
	}

	// ==================== Entity Sync Methods ====================

	public static void setRiftSize(java.util.UUID uuid, class_3218 world, double width, double height) {
		// Does nothing if the UUID is not found in this world or is not a fallback rift.
		var entity = world.method_14190(uuid);
		if (entity instanceof FallbackRiftPortalEntity rift) {
			rift.setRiftSize(width, height);
		}
	}

	/**
	 * Same lookup as setRiftSize; missing or other entities are ignored.
	 */
	public static void setRiftTeleportable(java.util.UUID uuid, class_3218 world, boolean teleportable) {
		var entity = world.method_14190(uuid);
		if (entity instanceof FallbackRiftPortalEntity rift) {
			rift.setTeleportable(teleportable);
		}
	}

	/**
	 * Safe with null arguments; false for a missing entity, another type, or a dead entity.
	 */
	public static boolean isAlive(java.util.UUID uuid, class_3218 world) {
		if (uuid == null || world == null) return false;
		var entity = world.method_14190(uuid);
		return entity instanceof FallbackRiftPortalEntity && entity.method_5805();
	}

	/**
	 * Returns null for null arguments, a missing entity or another entity type.
	 */
	public static class_2338 getRiftPos(java.util.UUID uuid, class_3218 world) {
		if (uuid == null || world == null) return null;
		var entity = world.method_14190(uuid);
		if (entity instanceof FallbackRiftPortalEntity rift) {
			return rift.getRiftBlockPos();
		}
		return null;
	}

	// ==================== Entity creation ====================

	private static FallbackRiftPortalEntity spawnFloorRift(class_3218 world, class_243 center, double width, double depth, boolean primary, long tick) {
		FallbackRiftPortalEntity rift = ModEntities.FALLBACK_RIFT.method_5883(world);
		// A null entity becomes an exception, so callers never receive a null rift.
		if (rift == null) {
			throw new IllegalStateException("Failed to create FallbackRiftPortalEntity");
		}
		// The position, size, kind, role and tick are all set before the entity is added to the
		// world.
		rift.method_33574(center);
		rift.setRiftSize(width, depth);
		// A floor rift is marked as not a wall, with no facing.
		rift.setWallRift(false, null);
		rift.setPrimary(primary);
		rift.setCreationTick(tick);
		// Without this tag, findNearestFallbackRift and removeRiftsInRadius would never see the
		// rift.
		addRiftTag(rift);
		world.method_8649(rift);
		return rift;
	}

	private static FallbackRiftPortalEntity spawnWallRift(class_3218 world, class_243 center, double width, double height, class_2350 facing, boolean primary, long tick) {
		FallbackRiftPortalEntity rift = ModEntities.FALLBACK_RIFT.method_5883(world);
		if (rift == null) {
			throw new IllegalStateException("Failed to create FallbackRiftPortalEntity");
		}
		rift.method_33574(center);
		rift.setRiftSize(width, height);
		// Differs from spawnFloorRift only in marking the rift as a wall with the given facing.
		rift.setWallRift(true, facing);
		rift.setPrimary(primary);
		rift.setCreationTick(tick);
		addRiftTag(rift);
		world.method_8649(rift);
		return rift;
	}

	private static void addRiftTag(FallbackRiftPortalEntity rift) {
		// The same literal is used as the filter in findNearestFallbackRift and
		// removeRiftsInRadius, so the two must stay equal.
		rift.method_5780("strangerthings:rift_portal");
	}

	/**
	 * Removes only debris that is alive and whose owning rift no longer exists anywhere.
	 */
	private static void clearDebrisNear(class_3218 world, class_2338 pos, double radius) {
		if (world == null || pos == null) {
			return;
		}
		java.util.List<class_8113.class_8115> debris =
			RiftDebrisManager.findDebrisNear(world, pos, radius);
		for (class_8113.class_8115 d : debris) {
			if (d != null && d.method_5805() && isDebrisOrphaned(d, world)) {
				d.method_31472();
			}
		}
	}

	/**
	 * Reads the first tag with a parsable UUID and returns false if a live fallback rift with that
	 * UUID exists in any server world. Tags that fail to parse are skipped, and debris with no
	 * usable tag counts as orphaned.
	 */
	private static boolean isDebrisOrphaned(class_8113.class_8115 d, class_3218 world) {
		for (String tag : d.method_5752()) {
			if (!tag.startsWith("strangerthings:rift_debris:")) {
				continue;
			}
			String uuidStr = tag.substring("strangerthings:rift_debris:".length());
			try {
				UUID riftUuid = UUID.fromString(uuidStr);
				for (class_3218 w : world.method_8503().method_3738()) {
					var e = w.method_14190(riftUuid);
					if (e instanceof FallbackRiftPortalEntity && e.method_5805()) {
						return false;
					}
				}
				return true;
			} catch (IllegalArgumentException ignored) {
			}
		}
		return true;
	}

	private static void tagDebrisForRift(UUID riftUuid, java.util.List<RiftDebrisManager.RiftDebrisPiece> debrisPieces) {
		if (riftUuid == null || debrisPieces == null || debrisPieces.isEmpty()) {
			return;
		}
		// Writes the prefix-plus-UUID form that isDebrisOrphaned parses back with UUID.fromString.
		String tag = "strangerthings:rift_debris:" + riftUuid;
		for (RiftDebrisManager.RiftDebrisPiece piece : debrisPieces) {
			if (piece != null && piece.display != null && piece.display.method_5805()) {
				piece.display.method_5780(tag);
			}
		}
	}

	/**
	 * Does nothing if either rift is null. Otherwise each rift stores the other's UUID and gets a
	 * partner tag built from the other's method_5845 value.
	 */
	private static void linkPair(FallbackRiftPortalEntity primary, FallbackRiftPortalEntity reverse) {
		if (primary == null || reverse == null) {
			return;
		}
		primary.setPartnerUUID(reverse.method_5667());
		reverse.setPartnerUUID(primary.method_5667());
		primary.method_5780("strangerthings:partner:" + reverse.method_5845());
		reverse.method_5780("strangerthings:partner:" + primary.method_5845());
	}

	/**
	 * The center is moved 0.495 from the block center toward the wall (the direction opposite
	 * facing) and raised by half the height. Example: baseCenter (0, 64, 0), a wall direction with
	 * x offset 1 and z offset 0, and height 3 give (0.995, 65.5, 0.5).
	 */
	private static class_243 wallRiftCenter(class_2338 baseCenter, class_2350 facing, double height) {
		class_2350 wallDir = facing.method_10153();
		return new class_243(
			baseCenter.method_10263() + 0.5 + wallDir.method_10148() * 0.495,
			baseCenter.method_10264() + height / 2.0,
			baseCenter.method_10260() + 0.5 + wallDir.method_10165() * 0.495
		);
	}

	/**
	 * Filters by the rift tag and returns null on an empty result. Otherwise it keeps the rift
	 * with the smallest method_5707 distance to class_243.method_24953(pos).
	 */
	private static FallbackRiftPortalEntity findNearestFallbackRift(class_3218 world, class_2338 pos, double radius) {
		class_238 box = class_238.method_29968(class_243.method_24954(pos)).method_1014(radius);
		List<FallbackRiftPortalEntity> rifts = world.method_8390(FallbackRiftPortalEntity.class, box,
			r -> r.method_5752().contains("strangerthings:rift_portal"));
		if (rifts.isEmpty()) {
			return null;
		}
		class_243 target = class_243.method_24953(pos);
		return rifts.stream()
			.min(Comparator.comparingDouble(r -> r.method_5707(target)))
			.orElse(null);
	}

	private static void prepareFloorRiftSite(class_3218 world, class_2338 centerPos, double width, double depth, JaggedRiftProfile jaggedProfile) {
		// The mask is centered on centerPos, with even sizes leaning negative. Width 5 gives x
		// from -2 to 2; width 4 gives x from -2 to 1.
		int minX = -(int) Math.floor(width / 2.0);
		int maxX = (int) Math.ceil(width / 2.0) - 1;
		int minZ = -(int) Math.floor(depth / 2.0);
		int maxZ = (int) Math.ceil(depth / 2.0) - 1;

		class_2338.class_2339 mutable = new class_2338.class_2339();
		for (int x = minX; x <= maxX; x++) {
			for (int z = minZ; z <= maxZ; z++) {
				if (!ImmersivePortalsCompat.isWithinRiftMask(jaggedProfile, x, z, width, depth)) {
					continue;
				}
				// Only the single layer at centerPos's Y is touched.
				mutable.method_10103(centerPos.method_10263() + x, centerPos.method_10264(), centerPos.method_10260() + z);
				if (world.method_8320(mutable).method_26215()) {
					continue;
				}
				// A block is replaced with class_2246.field_10124's default state only when it
				// lies inside the jagged mask, is not air and passes isClearForRift.
				if (ImmersivePortalsCompat.isClearForRift(world, mutable)) {
					world.method_8501(mutable, class_2246.field_10124.method_9564());
				}
			}
		}
	}

	private static void prepareWallRiftSite(class_3218 world, class_2338 baseCenter, class_2350 facing, double width, double height) {
		// Columns run from -halfW to halfW, which is 2 * halfW + 1 columns. Width 3 gives halfW 2
		// and 5 columns; height 2.5 gives 3 rows upward from baseCenter.
		int halfW = (int) Math.ceil(width / 2.0);
		int fullH = (int) Math.ceil(height);
		class_2350 rightDir = facing.method_10170();

		class_2338.class_2339 mutable = new class_2338.class_2339();
		for (int h = 0; h < fullH; h++) {
			for (int w = -halfW; w <= halfW; w++) {
				// Steps w blocks along the direction from facing.method_10170() and h blocks up
				// from baseCenter, in the plane of baseCenter itself.
				mutable.method_10101(baseCenter.method_10079(rightDir, w).method_10086(h));
				class_2680 state = world.method_8320(mutable);
				if (state.method_26215()) {
					continue;
				}
				// Clear replaceable or non-solid blocks in the rift area
				if (state.method_45474() || !state.method_26212(world, mutable)) {
					world.method_8501(mutable, class_2246.field_10124.method_9564());
				}
			}
		}
	}

	private static void playRiftOpenSound(class_3218 world, class_2338 pos) {
		// Plays to everyone nearby (null player) with volume 2.0 and pitch 0.5.
		world.method_8396(
			null,
			pos,
			class_3417.field_38066,
			class_3419.field_15251,
			2.0f,
			0.5f
		);
	}
}
