/*
 * Keeps client-only visuals for fallback rift portals while ImmersivePortalsCompat reports the
 * other portal mod absent: it tweens each portal entity's client size during open and close
 * animations and rings the jagged rift edge with spawned block display debris. Server payloads
 * start opening or closing animations, and a periodic scan near the player adds debris to portals
 * that were already open. The client tick handles scanning and orphan cleanup, while the
 * render-start hook advances animations each frame from wall-clock time. All state lives in static
 * maps keyed by portal entity id, which clearAll empties whenever the client world object changes.
 */
package org.lorderia.strangerthings.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1299;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4590;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_8113;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.compat.JaggedRiftProfile;
import org.lorderia.strangerthings.entity.FallbackRiftPortalEntity;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.network.RiftAnimationPayload;

/**
 * Client-side animation manager for fallback rift portals.
 * Tweens the portal size and surrounds the rift edge with client-only block display debris.
 */
@Environment(EnvType.CLIENT)
public final class FallbackRiftClientAnimationManager {
	/**
	 * Edge length both portal dimensions grow from at the start of an opening animation.
	 */
	private static final double START_SIZE = 0.1D;
	/**
	 * Edge length both dimensions shrink toward while closing.
	 */
	private static final double COLLAPSE_TARGET_SIZE = 0.1D;
	private static final float MIN_SCALE = 0.02F;
	private static final double BREATHING_AMPLITUDE = 0.04D;
	/**
	 * Used only by the breathing code, which hard-codes its own rates of 1.6 and 3.8 radians per
	 * second.
	 */
	private static final double BREATHING_SPEED = 0.08D;
	private static final double SECONDARY_BREATHING_AMPLITUDE = 0.015D;
	private static final double SECONDARY_BREATHING_SPEED = 0.19D;
	/**
	 * Spacing in blocks between debris pieces along the edge; a 0.3-block outline segment gives
	 * ceil(0.3 / 0.025) = 12 steps and so 13 pieces.
	 */
	private static final double DEBRIS_SPACING = 0.025D;
	private static final float MIN_DEBRIS_SCALE = 0.02F;
	/**
	 * Chance that a piece copies a sampled nearby block instead of one of the mod's two
	 * upside-down blocks.
	 */
	private static final float TERRAIN_BLOCK_CHANCE = 0.60F;
	/**
	 * Being negative, this makes the factor 1 - (-0.03) = 1.03, placing pieces 3% farther from the
	 * center than the outline point.
	 */
	private static final double INWARD_OFFSET_FACTOR = -0.03D;
	private static final double EDGE_JITTER = 0.03D;
	/**
	 * Portal size at which debris keeps its base scale of 0.10 to 0.26; a 6-block portal doubles
	 * it.
	 */
	private static final double REFERENCE_PORTAL_SIZE = 3.0D;
	private static final double PORTAL_SCAN_RADIUS = 64.0D;
	private static final double FLOOR_PORTAL_Y_THRESHOLD = 0.1D;
	/**
	 * Running animations keyed by portal entity id; a portal is in at most one of the opening and
	 * closing maps at a time, since starting one removes the other.
	 */
	private static final Map<Integer, RiftOpenAnimation> openingAnimations = new HashMap<>();
	private static final Map<Integer, RiftCloseAnimation> closingAnimations = new HashMap<>();
	private static final Map<Integer, BreathingPortal> breathingPortals = new HashMap<>();
	/**
	 * Debris per portal id; a present key is what stops ensureDebris and the scanner from spawning
	 * a second set.
	 */
	private static final Map<Integer, RiftDebrisSet> debrisByFallbackRiftPortalEntity = new HashMap<>();
	/**
	 * UUIDs of portals that have debris, so the scanner still skips a portal whose debris set was
	 * removed by an animation but whose UUID was kept.
	 */
	private static final Set<UUID> debrisUUIDs = new HashSet<>();
	private static final Map<Integer, UUID> debrisUUIDByPortalId = new HashMap<>();
	/**
	 * Portals that received an open payload; the scanner leaves them to the animation path.
	 */
	private static final Set<UUID> animatedFallbackRiftPortalEntityUUIDs = new HashSet<>();
	/**
	 * Ids for spawned debris displays, counting down so every display gets its own negative id.
	 */
	private static int nextClientEntityId = -10000;
	/**
	 * Ticks left during which every client tick forces a portal scan instead of every 40th.
	 */
	private static int fastRescanTicksRemaining = 0;
	/**
	 * World seen on the previous tick; a different instance triggers a full reset.
	 */
	private static class_638 lastWorld;
	private static int scanTickCounter;

	private FallbackRiftClientAnimationManager() {
	}

	/**
	 * Ticks run scanning and cleanup on the client tick, while animations advance at render start
	 * so size and debris move every frame rather than 20 times a second.
	 */
	public static void register() {
		ClientTickEvents.END_CLIENT_TICK.register((client) -> {
			onClientTick(client);
		});
		WorldRenderEvents.START.register((context) -> {
			onRenderTick(context.world());
		});
	}

	/**
	 * Action 0 starts opening and 1 starts closing; any other action and a missing world are
	 * ignored.
	 */
	public static void handlePayload(RiftAnimationPayload payload, class_310 client) {
		if (client != null && client.field_1687 != null) {
			if (payload.action() == 0) {
				startOpen(client, payload);
			} else if (payload.action() == 1) {
				startClose(client, payload);
			}

		}
	}

	/**
	 * Does nothing while ImmersivePortalsCompat.isLoaded() is true or client.method_1493() is
	 * true.
	 */
	private static void onClientTick(class_310 client) {
		if (!ImmersivePortalsCompat.isLoaded()) {
			class_638 world = client.field_1687;
			if (world == null || client.method_1493()) {
				return;
			}

			// Debris from the old world would be tied to dead entity ids, so everything is cleared
			// and 60 ticks of forced scans follow to pick up portals as the new world fills in.
			if (world != lastWorld) {
				clearAll();
				lastWorld = world;
				fastRescanTicksRemaining = 60;
			}

			// Cleanup runs before the scan so a portal whose debris was just dropped has its UUID
			// bookkeeping cleared first.
			cleanupOrphanDebris(world);
			boolean forceScan = fastRescanTicksRemaining > 0;
			scanForExistingPortals(client, world, forceScan);
			if (fastRescanTicksRemaining > 0) {
				--fastRescanTicksRemaining;
			}

		}
	}

	/**
	 * Skips the same compat and method_1493 cases as the tick handler, so animations only advance
	 * while ticks run too; their wall-clock timing still moves on while skipped.
	 */
	private static void onRenderTick(class_638 world) {
		if (!ImmersivePortalsCompat.isLoaded()) {
			if (world != null) {
				class_310 client = class_310.method_1551();
				if (!client.method_1493()) {
					updateOpening(world);
					updateClosing(world);
				}
			}
		}
	}

	/**
	 * A repeated open payload for a portal already opening is ignored, so the animation does not
	 * restart.
	 */
	private static void startOpen(class_310 client, RiftAnimationPayload payload) {
		int portalId = payload.portalId();
		if (!openingAnimations.containsKey(portalId)) {
			// Cancels any close or breathing state so only one driver sets the portal size.
			closingAnimations.remove(portalId);
			breathingPortals.remove(portalId);
			if (client.field_1687 != null) {
				FallbackRiftPortalEntity portalEntity = getFallbackRiftPortalEntity(client.field_1687, portalId);
				if (portalEntity != null) {
					// Marking the UUID keeps the scanner from adding its own full-size debris to a
					// portal this animation manages.
					animatedFallbackRiftPortalEntityUUIDs.add(portalEntity.method_5667());
				}
			}

			class_2350 facing = payload.facing();
			openingAnimations.put(portalId, new RiftOpenAnimation(payload.centerPos(), payload.width(), payload.depth(), payload.durationTicks(), facing));
			// fullSize false spawns debris small at the center so updateDebrisOpen can push it
			// outward.
			ensureDebris(client, portalId, payload.centerPos(), payload.width(), payload.depth(), false, facing);
		}
	}

	private static void startClose(class_310 client, RiftAnimationPayload payload) {
		int portalId = payload.portalId();
		// Like startOpen, a repeated close payload is ignored while one is running.
		if (!closingAnimations.containsKey(portalId)) {
			openingAnimations.remove(portalId);
			breathingPortals.remove(portalId);
			class_2350 facing = payload.facing();
			closingAnimations.put(portalId, new RiftCloseAnimation(payload.centerPos(), payload.width(), payload.depth(), payload.durationTicks(), facing));
			// The portal is already open, so any new debris starts at full size; debris left from
			// opening or scanning is kept as is.
			ensureDebris(client, portalId, payload.centerPos(), payload.width(), payload.depth(), true, facing);
		}
	}

	/**
	 * Opening animation: grows the portal size and moves the block display debris outward.
	 */
	private static void updateOpening(class_638 world) {
		// Progress comes from milliseconds since the payload, with ticks converted at 50 ms each;
		// 40 ticks is 2000 ms, so at 1000 ms rawProgress is 0.5 and easeOutQuart gives 1 - 0.5^4 =
		// 0.9375.
		if (!openingAnimations.isEmpty()) {
			List<Integer> completed = new ArrayList<>();

			for (Map.Entry<Integer, RiftOpenAnimation> entry : openingAnimations.entrySet()) {
				int portalId = entry.getKey();
				RiftOpenAnimation anim = entry.getValue();
				long elapsedMs = System.currentTimeMillis() - anim.startMs;
				double rawProgress = Math.min(1.0D, (double) elapsedMs / ((double) anim.totalTicks * 50.0D));
				double progress = easeOutQuart(rawProgress);
				double targetSize = Math.max(anim.targetWidth, anim.targetDepth);
				FallbackRiftPortalEntity portal = getFallbackRiftPortalEntity(world, portalId);
				if (portal != null && portal.method_5805()) {
					anim.missingTicks = 0;
					double currentWidth = START_SIZE + (anim.targetWidth - START_SIZE) * progress;
					double currentDepth = START_SIZE + (anim.targetDepth - START_SIZE) * progress;
					// Math.max keeps the shown size from dropping below the size the entity
					// already reports.
					double smoothW = Math.max(currentWidth, portal.getRiftWidth());
					double smoothH = Math.max(currentDepth, portal.getRiftHeight());
					updateFallbackRiftPortalEntitySize(portal, smoothW, smoothH);
					// Debris follows the tween size, not the clamped smoothW and smoothH: with
					// targets 3 by 2 at progress 0.5, width is 0.1 + 2.9 * 0.5 = 1.55, so the
					// factor is 1.55 / 3 ≈ 0.517.
					double actualSize = Math.max(currentWidth, currentDepth);
					double portalScaleFactor = targetSize > 0.0D ? actualSize / targetSize : progress;
					RiftDebrisSet debrisSet = debrisByFallbackRiftPortalEntity.get(portalId);
					if (debrisSet != null) {
						updateDebrisOpen(debrisSet, portalScaleFactor, rawProgress);
					}
					if (rawProgress >= 1.0D) {
						completed.add(portalId);
					}
				} else {
					// The entity may not have arrived on the client yet, so debris keeps animating
					// from the expected size instead of stopping.
					++anim.missingTicks;
					double portalScaleFactor = targetSize > 0.0D ? (START_SIZE + (targetSize - START_SIZE) * progress) / targetSize : progress;
					RiftDebrisSet debrisSet = debrisByFallbackRiftPortalEntity.get(portalId);
					if (debrisSet != null) {
						updateDebrisOpen(debrisSet, portalScaleFactor, rawProgress);
					}
					// missingTicks counts render frames here; after 40 frames without the entity
					// the debris is dropped and the animation ends.
					if (anim.missingTicks > 40) {
						discardDebris(portalId);
						completed.add(portalId);
					}
					if (rawProgress >= 1.0D) {
						completed.add(portalId);
					}
				}
			}

			// Finished entries are removed after the loop, since removing during the entry
			// iteration would break the iterator; an id added twice is harmless.
			for (Integer id : completed) {
				openingAnimations.remove(id);
			}

		}
	}

	/**
	 * Closing animation: shrinks the portal size and pulls the block display debris back in.
	 */
	private static void updateClosing(class_638 world) {
		if (!closingAnimations.isEmpty()) {
			List<Integer> completed = new ArrayList<>();

			for (Map.Entry<Integer, RiftCloseAnimation> entry : closingAnimations.entrySet()) {
				int portalId = entry.getKey();
				RiftCloseAnimation anim = entry.getValue();
				long elapsedMs = System.currentTimeMillis() - anim.startMs;
				double rawProgress = Math.min(1.0D, (double) elapsedMs / ((double) anim.totalTicks * 50.0D));
				// Easing the reversed progress keeps the rift large for most of the time and
				// shrinks it fast at the end: at rawProgress 0.5 it is still at 0.9375 of its
				// start size.
				double reverseEase = easeOutQuart(1.0D - rawProgress);
				FallbackRiftPortalEntity portal = getFallbackRiftPortalEntity(world, portalId);
				if (portal != null && portal.method_5805()) {
					double currentWidth = COLLAPSE_TARGET_SIZE + (anim.startWidth - COLLAPSE_TARGET_SIZE) * reverseEase;
					double currentDepth = COLLAPSE_TARGET_SIZE + (anim.startDepth - COLLAPSE_TARGET_SIZE) * reverseEase;
					updateFallbackRiftPortalEntitySize(portal, currentWidth, currentDepth);
					if (rawProgress >= 1.0D) {
						// When progress reaches 1 the portal entity itself gets method_31472 on
						// the client.
						portal.method_31472();
					}
				}

				// Debris is animated even when the portal entity is gone, so it still collapses
				// visually.
				RiftDebrisSet debrisSet = debrisByFallbackRiftPortalEntity.get(portalId);
				if (debrisSet != null) {
					updateDebrisClose(debrisSet, rawProgress);
				}

				if (rawProgress >= 1.0D) {
					discardDebris(portalId);
					completed.add(portalId);
				}
			}

			for (Integer id : completed) {
				closingAnimations.remove(id);
			}

		}
	}

	/**
	 * Scales each tracked portal by a slow and a fast sine wave with a random phase; breathFactor
	 * is capped at 1, so with amplitudes 0.04 and 0.015 the size swings between 0.945 and 1 times
	 * its base.
	 */
	private static void updateBreathing() {
		if (!breathingPortals.isEmpty()) {
			List<Integer> remove = new ArrayList<>();

			for (Map.Entry<Integer, BreathingPortal> entry : breathingPortals.entrySet()) {
				BreathingPortal bp = entry.getValue();
				// Entries whose portal is null or fails method_5805 are collected and dropped
				// after the loop.
				if (bp.portal != null && bp.portal.method_5805()) {
					long elapsedMs = System.currentTimeMillis() - bp.startMs;
					double time = (double) elapsedMs / 1000.0D * 1.6D + bp.phaseOffset;
					double secondaryTime = (double) elapsedMs / 1000.0D * 3.8D + bp.phaseOffset * 1.7D;
					double primaryBreath = Math.sin(time) * BREATHING_AMPLITUDE;
					double secondaryBreath = Math.sin(secondaryTime) * SECONDARY_BREATHING_AMPLITUDE;
					double breathFactor = Math.min(1.0D, 1.0D + primaryBreath + secondaryBreath);
					double currentWidth = bp.baseWidth * breathFactor;
					double currentDepth = bp.baseDepth * breathFactor;
					updateFallbackRiftPortalEntitySize(bp.portal, currentWidth, currentDepth);
				} else {
					remove.add(entry.getKey());
				}
			}

			for (Integer id : remove) {
				breathingPortals.remove(id);
			}

		}
	}

	private static void scanForExistingPortals(class_310 client, class_638 world, boolean force) {
		// Needs client.field_1724 for the scan position; without it the counter does not advance
		// either.
		if (client.field_1724 != null) {
			++scanTickCounter;
			// Outside the forced window a scan happens once every 40 calls.
			if (force || scanTickCounter % 40 == 0) {
				class_243 playerPos = client.field_1724.method_19538();
				class_238 searchBox = class_238.method_29968(playerPos).method_1014(PORTAL_SCAN_RADIUS);
				List<FallbackRiftPortalEntity> portals = world.method_8390(FallbackRiftPortalEntity.class, searchBox, (portal) -> {
					return portal.method_5805();
				});

				for (FallbackRiftPortalEntity portal : portals) {
					if (shouldShowDebrisForFallbackRiftPortalEntity(portal)) {
						int portalId = portal.method_5628();
						// Skips any portal that an animation, an existing debris set or earlier
						// bookkeeping already covers, so each portal gets debris at most once from
						// here.
						if (!openingAnimations.containsKey(portalId) && !closingAnimations.containsKey(portalId) && !debrisByFallbackRiftPortalEntity.containsKey(portalId) && !debrisUUIDs.contains(portal.method_5667()) && !animatedFallbackRiftPortalEntityUUIDs.contains(portal.method_5667())) {
							// Taking the larger of current and target dimensions gives a portal
							// caught mid-growth debris sized for its final shape.
							double w = Math.max(portal.getRiftWidth(), portal.getAnimTargetW());
							double h = Math.max(portal.getRiftHeight(), portal.getAnimTargetH());
							double size = w * h;
							// Very small rifts get no debris: 0.5 by 0.9 gives 0.45 and is
							// skipped.
							if (!(size < 0.5D)) {
								class_2350 portalFacing = isFloorFallbackRiftPortalEntity(portal) ? null : portal.method_58149();
								if (portalFacing != null) {
									// The entity's facing is checked against nearby solid blocks
									// before use.
									portalFacing = resolveClientWallFacing(world, portal.method_19538(), portalFacing);
								}
								class_2338 centerPos = portalFacing == null ? class_2338.method_49638(portal.method_19538()) : wallBaseCenterFromFallbackRiftPortalEntity(portal, portalFacing);
								// Wall debris is centered on the entity position itself; floor
								// debris uses the block center of centerPos.
								class_243 portalPos = portalFacing != null ? portal.method_19538() : null;
								ensureDebris(client, portalId, centerPos, w, h, true, portalFacing, portalPos);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Only portals with no running animation are checked, since animations discard their own
	 * debris when they finish.
	 */
	private static void cleanupOrphanDebris(class_638 world) {
		if (!debrisByFallbackRiftPortalEntity.isEmpty()) {
			List<Integer> remove = new ArrayList<>();

			for (Map.Entry<Integer, RiftDebrisSet> entry : debrisByFallbackRiftPortalEntity.entrySet()) {
				int portalId = entry.getKey();
				if (!openingAnimations.containsKey(portalId) && !closingAnimations.containsKey(portalId)) {
					FallbackRiftPortalEntity portal = getFallbackRiftPortalEntity(world, portalId);
					// Debris goes when the entity is gone, fails method_5805, or no longer
					// qualifies through shouldShowDebrisForFallbackRiftPortalEntity.
					if (portal == null || !portal.method_5805() || !shouldShowDebrisForFallbackRiftPortalEntity(portal)) {
						RiftDebrisSet set = entry.getValue();
						if (set != null) {
							for (RiftDebrisPiece piece : set.pieces) {
								if (piece.display != null && piece.display.method_5805()) {
									piece.display.method_31472();
								}
							}
						}

						remove.add(portalId);
					}
				}
			}

			for (Integer id : remove) {
				debrisByFallbackRiftPortalEntity.remove(id);
				// Clearing both UUID sets lets a later scan add debris again if the portal
				// reappears and qualifies.
				UUID uuid = debrisUUIDByPortalId.remove(id);
				if (uuid != null) {
					debrisUUIDs.remove(uuid);
					animatedFallbackRiftPortalEntityUUIDs.remove(uuid);
				}
			}

		}
	}

	private static void ensureDebris(class_310 client, int portalId, class_2338 centerPos, double width, double depth, boolean fullSize, class_2350 facing) {
		ensureDebris(client, portalId, centerPos, width, depth, fullSize, facing, null);
	}

	private static void ensureDebris(class_310 client, int portalId, class_2338 centerPos, double width, double depth, boolean fullSize, class_2350 facing, class_243 portalPos) {
		// An existing set for this id is kept unchanged, whatever size or facing the caller
		// passes.
		if (!debrisByFallbackRiftPortalEntity.containsKey(portalId)) {
			class_638 world = client.field_1687;
			if (world != null) {
				FallbackRiftPortalEntity portal = getFallbackRiftPortalEntity(world, portalId);
				// With no entity on the client the UUID is not recorded and the seed falls back to
				// the position.
				if (portal != null) {
					debrisUUIDs.add(portal.method_5667());
					debrisUUIDByPortalId.put(portalId, portal.method_5667());
				}

				long seed = getDebrisSeed(portal, centerPos);
				// The outline shape is seeded by position while piece randomness is seeded by the
				// portal UUID, so two portals at one spot share an outline but not their debris.
				JaggedRiftProfile profile = ImmersivePortalsCompat.createJaggedRiftProfileForSeed(centerPos.method_10063());
				float initialScaleMultiplier = fullSize ? 1.0F : 0.0F;
				List<RiftDebrisPiece> pieces;
				// A non-null facing selects the wall layout; null means a floor rift.
				if (facing != null) {
					pieces = spawnWallDebrisClient(world, centerPos, width, depth, profile, seed, initialScaleMultiplier, facing, portalPos);
				} else {
					pieces = spawnDebrisClient(world, centerPos, width, depth, profile, seed, initialScaleMultiplier);
				}

				debrisByFallbackRiftPortalEntity.put(portalId, new RiftDebrisSet(centerPos, width, depth, pieces, facing));
			}
		}
	}

	/**
	 * Folds the UUID halves together with XOR so one portal always reproduces the same debris
	 * layout, given the same sampled blocks.
	 */
	private static long getDebrisSeed(FallbackRiftPortalEntity portal, class_2338 centerPos) {
		if (portal != null) {
			UUID id = portal.method_5667();
			return id.getMostSignificantBits() ^ id.getLeastSignificantBits();
		} else {
			return centerPos.method_10063();
		}
	}

	private static FallbackRiftPortalEntity getFallbackRiftPortalEntity(class_638 world, int portalId) {
		if (world == null) {
			return null;
		} else {
			// An id of -1 is treated as no portal; any entity that is not a
			// FallbackRiftPortalEntity also yields null.
			return portalId == -1 ? null : world.method_8469(portalId) instanceof FallbackRiftPortalEntity portal ? portal : null;
		}
	}

	/**
	 * Converts the portal's center into the block at the bottom middle of the rift, shifted 0.49
	 * toward the wall: at x 10.5 with the wall toward +x, floor(10.5 - 0.5 - 0.49 + 0.0001) = 9.
	 */
	private static class_2338 wallBaseCenterFromFallbackRiftPortalEntity(FallbackRiftPortalEntity portal, class_2350 facing) {
		if (portal != null && facing != null) {
			class_243 portalPos = portal.method_19538();
			class_2350 wallDir = facing.method_10153();
			double halfHeight = (double)portal.method_17682() / 2.0D;
			// The 1.0E-4 nudge stops a value that should land exactly on a block boundary from
			// flooring one block low after rounding error.
			int baseX = (int)Math.floor(portalPos.field_1352 - 0.5D - (double)wallDir.method_10148() * 0.49D + 1.0E-4D);
			int baseY = (int)Math.floor(portalPos.field_1351 - halfHeight + 1.0E-4D);
			int baseZ = (int)Math.floor(portalPos.field_1350 - 0.5D - (double)wallDir.method_10165() * 0.49D + 1.0E-4D);
			return new class_2338(baseX, baseY, baseZ);
		} else {
			// Without portal or facing it falls back to class_2338.field_10980.
			return class_2338.field_10980;
		}
	}

	/**
	 * Points the facing away from the solid side: if only the block behind (opposite the normal)
	 * passes method_26212 the normal stays, if only the one in front does it flips, and a tie
	 * keeps the normal.
	 */
	private static class_2350 resolveClientWallFacing(class_638 world, class_243 portalPos, class_2350 normalFacing) {
		class_2338 portalBlock = class_2338.method_49638(portalPos);
		class_2350 candidateA = normalFacing;
		class_2350 candidateB = normalFacing.method_10153();
		class_2338 blockA = portalBlock.method_10093(candidateA);
		class_2338 blockB = portalBlock.method_10093(candidateB);
		boolean solidA = world.method_8320(blockA).method_26212(world, blockA);
		boolean solidB = world.method_8320(blockB).method_26212(world, blockB);
		if (solidB && !solidA) {
			return candidateA;
		} else if (solidA && !solidB) {
			return candidateB;
		} else {
			return normalFacing;
		}
	}

	/**
	 * Perfect-circle portals and any that are null or fail method_5805 get no debris.
	 */
	private static boolean shouldShowDebrisForFallbackRiftPortalEntity(FallbackRiftPortalEntity portal) {
		if (portal != null && portal.method_5805()) {
			if (portal.isPerfectCircle()) {
				return false;
			}

			return true;
		} else {
			return false;
		}
	}

	private static boolean isFloorFallbackRiftPortalEntity(FallbackRiftPortalEntity portal) {
		// A null portal counts as a floor rift.
		if (portal == null) {
			return true;
		} else {
			return !portal.isWallRift();
		}
	}

	private static void updateFallbackRiftPortalEntitySize(FallbackRiftPortalEntity portal, double width, double depth) {
		if (portal != null) {
			portal.setClientSize(width, depth);
		}
	}

	/**
	 * Position follows the portal's size ratio, while scale follows easeOutBack of time, which
	 * overshoots: at rawProgress 0.8 it gives about 1.046, so pieces pop slightly past their final
	 * size before settling.
	 */
	private static void updateDebrisOpen(RiftDebrisSet debrisSet, double portalScaleFactor, double rawProgress) {
		double debrisPosProgress = portalScaleFactor;
		double debrisScaleProgress = easeOutBack(Math.min(1.0D, rawProgress));

		float wobble;
		for (RiftDebrisPiece piece : debrisSet.pieces) {
			if (piece.display != null && piece.display.method_5805()) {
				double x = piece.centerX + piece.offsetX * debrisPosProgress;
				double z = piece.centerZ + piece.offsetZ * debrisPosProgress;
				// Floor pieces keep their fixed height; only wall pieces move vertically with the
				// offset.
				double y = piece.isWallDebris() ? piece.centerY + piece.offsetY * debrisPosProgress : piece.baseY;
				float minVisibleScale = piece.targetScale * 0.2F;
				// Scale runs from 20% of the target at the start up to the target, never below
				// MIN_DEBRIS_SCALE.
				float currentScale = (float) ((double) minVisibleScale + (double)(piece.targetScale - minVisibleScale) * debrisScaleProgress);
				currentScale = Math.max(MIN_DEBRIS_SCALE, currentScale);
				piece.display.method_5814(x, y, z);
				// The rotation is copied each frame so the wobble never builds up in the stored
				// base rotation.
				Quaternionf rotation = new Quaternionf(piece.rotation);
				if (rawProgress < 1.0D) {
					// Wobble amplitude starts at 0.15 radians and fades to zero as the animation
					// completes.
					wobble = (float) ((1.0D - rawProgress) * 0.15D);
					rotation.rotateZ(wobble * (float) Math.sin(rawProgress * Math.PI * 12.0D));
					rotation.rotateX(wobble * (float) Math.cos(rawProgress * Math.PI * 10.0D));
				}

				piece.display.method_52524(2);
				piece.display.method_48849(new class_4590(null, rotation, new Vector3f(currentScale, currentScale, currentScale), null));
			}
		}

	}

	private static void updateDebrisClose(RiftDebrisSet debrisSet, double rawProgress) {
		double reverseProgress = 1.0D - rawProgress;
		double portalEase = easeOutQuart(reverseProgress);
		double debrisPosProgress = portalEase;
		// Multiplying by 1.1 and clamping keeps pieces at full scale until rawProgress reaches
		// about 0.09 (1/11) before they shrink.
		double debrisScaleProgress = easeOutQuart(Math.min(1.0D, reverseProgress * 1.1D));

		float wobble;
		for (RiftDebrisPiece piece : debrisSet.pieces) {
			if (piece.display != null && piece.display.method_5805()) {
				double x = piece.centerX + piece.offsetX * debrisPosProgress;
				double z = piece.centerZ + piece.offsetZ * debrisPosProgress;
				double y = piece.isWallDebris() ? piece.centerY + piece.offsetY * debrisPosProgress : piece.baseY;
				// Clamped again because the float cast feeds the scale straight into the
				// transform.
				float normalizedScaleProgress = (float) Math.max(0.0D, Math.min(1.0D, debrisScaleProgress));
				float minVisibleScale = piece.targetScale * 0.2F;
				float currentScale = minVisibleScale + (piece.targetScale - minVisibleScale) * normalizedScaleProgress;
				currentScale = Math.max(MIN_DEBRIS_SCALE, currentScale);
				piece.display.method_5814(x, y, z);
				Quaternionf rotation = new Quaternionf(piece.rotation);
				// No wobble at exactly 0 or 1, so the first and final frames show the stored
				// rotation.
				if (rawProgress > 0.0D && rawProgress < 1.0D) {
					wobble = (float) (reverseProgress * 0.1D);
					rotation.rotateZ(wobble * (float) Math.sin((1.0D - reverseProgress) * Math.PI * 6.0D));
				}

				piece.display.method_52524(2);
				piece.display.method_48849(new class_4590(null, rotation, new Vector3f(currentScale, currentScale, currentScale), null));
			}
		}

	}

	/**
	 * Removes the set and gives every live display method_31472; the UUID bookkeeping is left in
	 * place.
	 */
	private static void discardDebris(int portalId) {
		RiftDebrisSet set = debrisByFallbackRiftPortalEntity.remove(portalId);
		if (set != null) {
			for (RiftDebrisPiece piece : set.pieces) {
				if (piece.display != null && piece.display.method_5805()) {
					piece.display.method_31472();
				}
			}

		}
	}

	private static void clearAll() {
		// Iterates over a copy of the keys because discardDebris removes entries from the map
		// being walked.
		for (Integer id : new ArrayList<>(debrisByFallbackRiftPortalEntity.keySet())) {
			discardDebris(id);
		}

		openingAnimations.clear();
		closingAnimations.clear();
		breathingPortals.clear();
		debrisByFallbackRiftPortalEntity.clear();
		debrisUUIDs.clear();
		debrisUUIDByPortalId.clear();
		animatedFallbackRiftPortalEntityUUIDs.clear();
		// Resetting the counter restarts the 40-tick scan phase.
		scanTickCounter = 0;
		fastRescanTicksRemaining = 0;
	}

	// Places one ring of block display debris along the jagged floor rift edge
	private static List<RiftDebrisPiece> spawnDebrisClient(class_638 world, class_2338 centerPos, double width, double depth, JaggedRiftProfile jaggedProfile, long seed, float initialScaleMultiplier) {
		// An absent profile yields an empty list, and the portal still gets a debris set with no
		// pieces.
		List<RiftDebrisPiece> debrisPieces = new ArrayList<>();
		if (jaggedProfile == null) {
			return debrisPieces;
		} else {
			// A random seeded from the portal gives the same jitter, heights, scales, rotations
			// and block picks each time the draws happen in the same order.
			class_5819 random = class_5819.method_43049(seed);
			double radiusX = width / 2.0D;
			double radiusZ = depth / 2.0D;
			double centerX = (double)centerPos.method_10263() + 0.5D;
			double centerZ = (double)centerPos.method_10260() + 0.5D;
			double yBase = (double)centerPos.method_10264() + 0.02D;
			// Samples a cross of blocks one larger than the X radius: a width of 3 gives radius
			// 1.5, rounded up to 2, plus 1, so offsets -3 to 3.
			List<class_2680> terrainBlocks = sampleTerrainBlocks(world, centerPos, (int)Math.ceil(radiusX) + 1);

		for (int i = 0; i < jaggedProfile.xs.length; ++i) {
			// The modulo closes the outline by joining the last profile point back to the first;
			// shared endpoints get a piece from each segment.
			int next = (i + 1) % jaggedProfile.xs.length;
			double x1 = jaggedProfile.xs[i] * radiusX;
			double z1 = jaggedProfile.ys[i] * radiusZ;
			double x2 = jaggedProfile.xs[next] * radiusX;
			double z2 = jaggedProfile.ys[next] * radiusZ;
			double dx = x2 - x1;
			double dz = z2 - z1;
			double distance = Math.sqrt(dx * dx + dz * dz);
			int steps = (int)Math.ceil(distance / DEBRIS_SPACING);

			for (int j = 0; j <= steps; ++j) {
				double t = (double)j / (double) steps;
				double targetOffsetX = x1 + dx * t;
				double targetOffsetZ = z1 + dz * t;
				double distFromCenter = Math.sqrt(targetOffsetX * targetOffsetX + targetOffsetZ * targetOffsetZ);
				if (distFromCenter > 0.01D) {
					double inwardScale = 1.0D - INWARD_OFFSET_FACTOR;
					targetOffsetX *= inwardScale;
					targetOffsetZ *= inwardScale;
				}

				// Jitter moves each piece up to 0.03 blocks either way on both axes.
				double jitterX = (random.method_43058() - 0.5D) * EDGE_JITTER * 2.0D;
				double jitterZ = (random.method_43058() - 0.5D) * EDGE_JITTER * 2.0D;
				targetOffsetX += jitterX;
				targetOffsetZ += jitterZ;

				class_8113.class_8115 display = new class_8113.class_8115(class_1299.field_42460, world);
				assignClientEntityIdentity(display);
				// Pieces sit 0.10 to 0.16 blocks above the floor surface so they rest just above
				// it.
				double yOffset = 0.08D + random.method_43058() * 0.06D;
				double pieceY = yBase + yOffset;
				double spawnX = centerX;
				double spawnZ = centerZ;
				// Full-size sets start at their edge spot; small ones start at the center for the
				// opening animation to push out.
				if (initialScaleMultiplier >= 0.9F) {
					spawnX = centerX + targetOffsetX;
					spawnZ = centerZ + targetOffsetZ;
				}

				display.method_5814(spawnX, pieceY, spawnZ);
				float sizeRatio = (float)(Math.max(width, depth) / REFERENCE_PORTAL_SIZE);
				// Scale is picked per piece and grows with portal size: a 3-block portal gives
				// 0.10 to 0.26.
				float targetScale = (0.10F + random.method_43057() * 0.16F) * sizeRatio;
				float animatedStartScale = initialScaleMultiplier < 0.5F ? targetScale * 0.2F : targetScale * initialScaleMultiplier;
				float startScale = Math.max(MIN_DEBRIS_SCALE, animatedStartScale);
				class_2680 displayState = chooseDebrisBlock(random, terrainBlocks);
				display.method_48883(displayState);
				Quaternionf rotation = new Quaternionf().rotateXYZ(random.method_43057() * 3.1415927F * 2.0F, random.method_43057() * 3.1415927F * 2.0F, random.method_43057() * 3.1415927F * 2.0F);
				display.method_48849(new class_4590(null, rotation, new Vector3f(startScale, startScale, startScale), null));
				world.method_53875(display);
				// The floor constructor records centerY as -1, which marks the piece as floor
				// debris.
				debrisPieces.add(new RiftDebrisPiece(display, targetScale, rotation, centerX, centerZ, targetOffsetX, targetOffsetZ, pieceY));
			}
		}

		return debrisPieces;
		}
	}

	private static List<RiftDebrisPiece> spawnWallDebrisClient(class_638 world, class_2338 baseCenter, double width, double height, JaggedRiftProfile jaggedProfile, long seed, float initialScaleMultiplier, class_2350 facing) {
		return spawnWallDebrisClient(world, baseCenter, width, height, jaggedProfile, seed, initialScaleMultiplier, facing, null);
	}

	/**
	 * Lays the outline on a vertical plane: profile x runs along rightDir and profile y runs up,
	 * centered halfway up the rift.
	 */
	private static List<RiftDebrisPiece> spawnWallDebrisClient(class_638 world, class_2338 baseCenter, double width, double height, JaggedRiftProfile jaggedProfile, long seed, float initialScaleMultiplier, class_2350 facing, class_243 portalPos) {
		List<RiftDebrisPiece> debrisPieces = new ArrayList<>();
		if (jaggedProfile != null && facing != null) {
			class_5819 random = class_5819.method_43049(seed);
			double radiusW = width / 2.0D;
			double radiusH = height / 2.0D;
			double centerX;
			double centerY;
			double centerZ;
			// A known entity position is used as the exact center; otherwise it is rebuilt from
			// the base block pushed 0.49 toward the wall and raised half the height.
			if (portalPos != null) {
				centerX = portalPos.field_1352;
				centerY = portalPos.field_1351;
				centerZ = portalPos.field_1350;
			} else {
				class_2350 wallDir = facing.method_10153();
				centerX = (double)baseCenter.method_10263() + 0.5D + (double)wallDir.method_10148() * 0.49D;
				centerY = (double)baseCenter.method_10264() + height / 2.0D;
				centerZ = (double)baseCenter.method_10260() + 0.5D + (double)wallDir.method_10165() * 0.49D;
			}
			class_2350 rightDir = facing.method_10170();
			double rightX = (double)rightDir.method_10148();
			double rightZ = (double)rightDir.method_10165();
			List<class_2680> terrainBlocks = sampleWallBlocksClient(world, baseCenter, facing, (int)Math.ceil(radiusW) + 1, (int)Math.ceil(radiusH) + 1);

		for (int i = 0; i < jaggedProfile.xs.length; ++i) {
			int next = (i + 1) % jaggedProfile.xs.length;
			double h1 = jaggedProfile.xs[i] * radiusW;
			double v1 = jaggedProfile.ys[i] * radiusH;
			double h2 = jaggedProfile.xs[next] * radiusW;
			double v2 = jaggedProfile.ys[next] * radiusH;
			double dh = h2 - h1;
			double dv = v2 - v1;
			double distance = Math.sqrt(dh * dh + dv * dv);
			int steps = (int)Math.ceil(distance / DEBRIS_SPACING);

			for (int j = 0; j <= steps; ++j) {
				double t = (double)j / (double) steps;
				double targetH = h1 + dh * t;
				double targetV = v1 + dv * t;
				double distFromCenter = Math.sqrt(targetH * targetH + targetV * targetV);
				if (distFromCenter > 0.01D) {
					double inwardScale = 1.0D - INWARD_OFFSET_FACTOR;
					targetH *= inwardScale;
					targetV *= inwardScale;
				}

				targetH += (random.method_43058() - 0.5D) * EDGE_JITTER * 2.0D;
				targetV += (random.method_43058() - 0.5D) * EDGE_JITTER * 2.0D;
				double worldOffsetX = targetH * rightX;
				double worldOffsetY = targetV;
				double worldOffsetZ = targetH * rightZ;
				// Each piece stands out from the wall along facing by 0.08 to 0.14 blocks.
				double depthOffset = 0.08D + random.method_43058() * 0.06D;

				double spawnX;
				double spawnY;
				double spawnZ;
				// As on the floor, only full-size sets spawn in place; others start at the rift
				// center.
				if (initialScaleMultiplier >= 0.9F) {
					spawnX = centerX + worldOffsetX + (double)facing.method_10148() * depthOffset;
					spawnY = centerY + worldOffsetY;
					spawnZ = centerZ + worldOffsetZ + (double)facing.method_10165() * depthOffset;
				} else {
					spawnX = centerX;
					spawnY = centerY;
					spawnZ = centerZ;
				}

				class_8113.class_8115 display = new class_8113.class_8115(class_1299.field_42460, world);
				assignClientEntityIdentity(display);
				display.method_5814(spawnX, spawnY, spawnZ);
				float sizeRatio = (float)(Math.max(width, height) / REFERENCE_PORTAL_SIZE);
				float targetScale = (0.10F + random.method_43057() * 0.16F) * sizeRatio;
				float animatedStartScale = initialScaleMultiplier < 0.5F ? targetScale * 0.2F : targetScale * initialScaleMultiplier;
				float startScale = Math.max(MIN_DEBRIS_SCALE, animatedStartScale);
				class_2680 displayState = chooseDebrisBlock(random, terrainBlocks);
				display.method_48883(displayState);
				Quaternionf rotation = new Quaternionf().rotateXYZ(random.method_43057() * 3.1415927F * 2.0F, random.method_43057() * 3.1415927F * 2.0F, random.method_43057() * 3.1415927F * 2.0F);
				display.method_48849(new class_4590(null, rotation, new Vector3f(startScale, startScale, startScale), null));
				world.method_53875(display);
				// The facing push is folded into the stored offsets, so it scales toward the
				// center during animations like the rest of the offset.
				double xOffset = worldOffsetX + (double)facing.method_10148() * depthOffset;
				double zOffset = worldOffsetZ + (double)facing.method_10165() * depthOffset;
				debrisPieces.add(new RiftDebrisPiece(display, targetScale, rotation, centerX, centerZ, xOffset, zOffset, centerY + worldOffsetY, centerY, worldOffsetY));
			}
		}

		return debrisPieces;
		} else {
			return debrisPieces;
		}
	}

	/**
	 * Reads the wall face one block behind the base along wallDir, rows from the base up to 2 *
	 * halfH - 1 and columns from -halfW to halfW along rightDir.
	 */
	private static List<class_2680> sampleWallBlocksClient(class_638 world, class_2338 baseCenter, class_2350 facing, int halfW, int halfH) {
		List<class_2680> blocks = new ArrayList<>();
		class_2350 wallDir = facing.method_10153();
		class_2350 rightDir = facing.method_10170();

		for (int h = 0; h < halfH * 2; ++h) {
			for (int w = -halfW; w <= halfW; ++w) {
				class_2338 wallBlock = baseCenter.method_10079(wallDir, 1).method_10079(rightDir, w).method_10086(h);
				class_2680 state = world.method_8320(wallBlock);
				if (isValidTerrainBlock(state)) {
					blocks.add(state);
				}
			}
		}

		// Falls back to two fixed block states so chooseDebrisBlock always has terrain to pick
		// from.
		if (blocks.isEmpty()) {
			blocks.add(class_2246.field_10340.method_9564());
			blocks.add(class_2246.field_10566.method_9564());
		}

		return blocks;
	}

	private static void assignClientEntityIdentity(class_8113.class_8115 display) {
		// The UUID is random per display, so debris UUIDs never match portal UUIDs in the tracking
		// sets.
		display.method_5838(nextClientEntityId--);
		display.method_5826(UUID.randomUUID());
	}

	private static List<class_2680> sampleTerrainBlocks(class_638 world, class_2338 centerPos, int radius) {
		List<class_2680> blocks = new ArrayList<>();
		// Samples one layer below centerPos along a plus shape through it; the center block is
		// read once for each arm, so it appears twice and is picked more often.
		int surfaceY = centerPos.method_10264() - 1;

		for (int offset = -radius; offset <= radius; ++offset) {
			class_2338 posX = new class_2338(centerPos.method_10263() + offset, surfaceY, centerPos.method_10260());
			class_2680 stateX = world.method_8320(posX);
			if (isValidTerrainBlock(stateX)) {
				blocks.add(stateX);
			}

			class_2338 posZ = new class_2338(centerPos.method_10263(), surfaceY, centerPos.method_10260() + offset);
			class_2680 stateZ = world.method_8320(posZ);
			if (isValidTerrainBlock(stateZ)) {
				blocks.add(stateZ);
			}
		}

		if (blocks.isEmpty()) {
			blocks.add(class_2246.field_10566.method_9564());
			blocks.add(class_2246.field_10219.method_9564());
		}

		return blocks;
	}

	private static boolean isValidTerrainBlock(class_2680 state) {
		// States passing method_26215 are rejected first; then a state counts if method_26212
		// holds with a null world at class_2338.field_10980, or if it is one of the listed block
		// types.
		if (state.method_26215()) {
			return false;
		} else {
			return state.method_26212(null, class_2338.field_10980) || state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566) || state.method_27852(class_2246.field_10340) || state.method_27852(class_2246.field_10445) || state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10255) || state.method_27852(class_2246.field_10460) || state.method_27852(class_2246.field_10520) || state.method_27852(class_2246.field_10253) || state.method_27852(class_2246.field_10402);
		}
	}

	private static class_2680 chooseDebrisBlock(class_5819 random, List<class_2680> terrainBlocks) {
		// The random draw always happens before the emptiness check, so the draw order and thus
		// the layout for a seed stay the same.
		if (random.method_43057() < TERRAIN_BLOCK_CHANCE && !terrainBlocks.isEmpty()) {
			return (class_2680)terrainBlocks.get(random.method_43048(terrainBlocks.size()));
		} else{
			// Of the non-terrain picks, 70% are upside-down dirt and 30% upside-down grass.
			return random.method_43057() < 0.7F ? ModBlocks.UPSIDE_DOWN_DIRT.method_9564() : ModBlocks.UPSIDE_DOWN_GRASS.method_9564();
		}
	}

	/**
	 * Maps 0 to 0 and 1 to 1, rising fast then flattening: 0.5 gives 0.9375.
	 */
	private static double easeOutQuart(double t) {
		return 1.0D - Math.pow(1.0D - t, 4.0D);
	}

	/**
	 * Standard ease-out-back with c1 1.70158: 0 maps to 0 and 1 to 1, with an overshoot above 1 in
	 * between.
	 */
	private static double easeOutBack(double t) {
		double c1 = 1.70158D;
		double c3 = c1 + 1.0D;
		double f = t - 1.0D;
		return 1.0D + c3 * Math.pow(f, 3.0D) + c1 * Math.pow(f, 2.0D);
	}

	/**
	 * Opening parameters from the payload; totalTicks is clamped to at least 1 so the progress
	 * division never divides by zero, and startMs is taken when the payload is handled.
	 */
	@Environment(EnvType.CLIENT)
	private static class RiftOpenAnimation {
		final class_2338 centerPos;
		final double targetWidth;
		final double targetDepth;
		final int totalTicks;
		final class_2350 facing;
		final long startMs;
		int missingTicks = 0;

		RiftOpenAnimation(class_2338 centerPos, double targetWidth, double targetDepth, int totalTicks, class_2350 facing) {
			this.centerPos = centerPos;
			this.targetWidth = targetWidth;
			this.targetDepth = targetDepth;
			this.totalTicks = Math.max(1, totalTicks);
			this.facing = facing;
			this.startMs = System.currentTimeMillis();
		}
	}

	/**
	 * Closing counterpart of RiftOpenAnimation, storing the sizes the portal shrinks from.
	 */
	@Environment(EnvType.CLIENT)
	private static class RiftCloseAnimation {
		final class_2338 centerPos;
		final double startWidth;
		final double startDepth;
		final int totalTicks;
		final class_2350 facing;
		final long startMs;
		int missingTicks = 0;

		RiftCloseAnimation(class_2338 centerPos, double startWidth, double startDepth, int totalTicks, class_2350 facing) {
			this.centerPos = centerPos;
			this.startWidth = startWidth;
			this.startDepth = startDepth;
			this.totalTicks = Math.max(1, totalTicks);
			this.facing = facing;
			this.startMs = System.currentTimeMillis();
		}
	}

	/**
	 * Breathing state for one portal; phaseOffset is random so several portals do not pulse in
	 * step.
	 */
	@Environment(EnvType.CLIENT)
	private static class BreathingPortal {
		final FallbackRiftPortalEntity portal;
		final double baseWidth;
		final double baseDepth;
		final long startMs;
		final double phaseOffset = Math.random() * Math.PI * 2.0D;

		BreathingPortal(FallbackRiftPortalEntity portal, double baseWidth, double baseDepth) {
			this.portal = portal;
			this.baseWidth = baseWidth;
			this.baseDepth = baseDepth;
			this.startMs = System.currentTimeMillis();
		}
	}

	/**
	 * One portal's spawned debris, kept as it was when spawned.
	 */
	@Environment(EnvType.CLIENT)
	private static class RiftDebrisSet {
		final class_2338 centerPos;
		final double width;
		final double depth;
		final List<RiftDebrisPiece> pieces;
		final class_2350 facing;

		RiftDebrisSet(class_2338 centerPos, double width, double depth, List<RiftDebrisPiece> pieces, class_2350 facing) {
			this.centerPos = centerPos;
			this.width = width;
			this.depth = depth;
			this.pieces = pieces;
			this.facing = facing;
		}
	}

	/**
	 * One debris display and the data to place it at any progress: position is center plus offset
	 * times the progress factor.
	 */
	@Environment(EnvType.CLIENT)
	private static class RiftDebrisPiece {
		final class_8113.class_8115 display;
		final float targetScale;
		final Quaternionf rotation;
		final double centerX;
		final double centerZ;
		final double offsetX;
		final double offsetZ;
		final double baseY;
		final double centerY;
		final double offsetY;

		RiftDebrisPiece(class_8113.class_8115 display, float targetScale, Quaternionf rotation, double centerX, double centerZ, double offsetX, double offsetZ, double baseY) {
			this(display, targetScale, rotation, centerX, centerZ, offsetX, offsetZ, baseY, -1.0D, 0.0D);
		}

		RiftDebrisPiece(class_8113.class_8115 display, float targetScale, Quaternionf rotation, double centerX, double centerZ, double offsetX, double offsetZ, double baseY, double centerY, double offsetY) {
			this.display = display;
			this.targetScale = targetScale;
			this.rotation = rotation;
			this.centerX = centerX;
			this.centerZ = centerZ;
			this.offsetX = offsetX;
			this.offsetZ = offsetZ;
			this.baseY = baseY;
			this.centerY = centerY;
			this.offsetY = offsetY;
		}

		boolean isWallDebris() {
			// Floor pieces store -1 here, so any non-negative center height marks wall debris.
			return this.centerY >= 0.0D;
		}
	}
}
