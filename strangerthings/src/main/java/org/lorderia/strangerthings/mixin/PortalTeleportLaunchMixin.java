/*
 * After an entity passes through a portal whose portalTag is "strangerthings:rift_portal" on the
 * server, this hook checks how the portal is turned and reacts. If the normal is mostly vertical,
 * it moves the entity to a spot beside the destination point and gives it an upward and outward
 * velocity. In both cases it applies the rift cooldown. Helpers find the portal's point and normal
 * and a horizontal exit direction. They then search outward for a spot where solid ground sits
 * under an unobstructed box, using NaN to mean "no ground".
 */
package org.lorderia.strangerthings.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.portal.Portal;

/** Force an upward launch + horizontal fling after a server-side teleport through a floor rift portal. */
@Mixin(Portal.class)
public abstract class PortalTeleportLaunchMixin {

	/**
	 * Passed to method_51850 by the floor branch and the wall branch alike; at 20 ticks per second
	 * this is two seconds.
	 */
	private static final int RIFT_PORTAL_COOLDOWN_TICKS = 40;

	/** A portal whose normal has |y| above this value counts as a floor/ceiling portal. */
	private static final double FLOOR_PORTAL_Y_THRESHOLD = 0.70;

	/** Base distance along the normal used by findWallExitPosition, plus sideways jitters. */
	private static final double WALL_EXIT_DISTANCE = 0.60;
	/**
	 * Tried in this order, each first along axis W and then along axis H, so up to eight sideways
	 * candidates follow the straight-out one.
	 */
	private static final double[] WALL_EXIT_OFFSETS = {0.40, -0.40, 0.80, -0.80};

	/** Vertical offset above the portal center for the floor-portal exit. */
	private static final double FLOOR_EXIT_HEIGHT = 1.50;

	/** Horizontal distance from the portal center for the floor-portal exit. */
	private static final double FLOOR_EXIT_HORIZONTAL = 2.80;

	/** Launch velocity: upward component and horizontal component along the exit direction. */
	private static final double LAUNCH_UPWARD_SPEED = 0.85;
	private static final double LAUNCH_HORIZONTAL_SPEED = 0.40;

	/** Horizontal landing scan range and step used by findWallExitPosition / findSafeLanding. */
	private static final double FLOOR_EXIT_MARGIN = 1.80;
	private static final double FLOOR_EXIT_MAX_EXTRA = 2.50;
	private static final int FLOOR_EXIT_SAMPLE_COUNT = 16;
	private static final double SAFE_SCAN_STEP = 0.40;
	/**
	 * Added to the ground's top Y so the landing box starts just above the surface instead of
	 * touching it.
	 */
	private static final double LANDING_CLEARANCE = 0.05;

	/**
	 * Injected at TAIL, so everything below runs after the method's own teleport handling has
	 * finished.
	 */
	@Inject(method = "onEntityTeleportedOnServer(Lnet/minecraft/class_1297;)V", at = @At("TAIL"))
	private void strangerthings$launchFromRift(net.minecraft.class_1297 entity, CallbackInfo ci) {
		if (entity == null) return;

		final Portal portal = (Portal)(Object)this;
		// Calling equals on the literal also handles a null tag; any other portal returns here
		// unchanged.
		if (!"strangerthings:rift_portal".equals(portal.portalTag)) return;

		final net.minecraft.class_3218 serverWorld =
				(entity.method_37908() instanceof net.minecraft.class_3218 sw) ? sw : null;
		// Client-side or non-server worlds are skipped, since the landing checks need a
		// class_3218.
		if (serverWorld == null) return;

		final net.minecraft.class_243 base = getPortalCenter(portal);
		final net.minecraft.class_243 nrm = getPortalNormal(portal);
		// The normal is null only when both the axis cross product and the content direction are
		// near zero.
		if (base == null || nrm == null) return;

		// ── Floor portal branch ──
		boolean isFloor = Math.abs(nrm.field_1351) > FLOOR_PORTAL_Y_THRESHOLD;
		if (isFloor) {
			net.minecraft.class_243 dir = getHorizontalExitDirection(entity, base);

			// Move the entity beside the portal where it fits, then fling it up and outward.
			double exitX = base.field_1352 + dir.field_1352 * FLOOR_EXIT_HORIZONTAL;
			// Example: base (10, 64, 20) and dir (1, 0, 0) give a first exit of (12.8, 65.5, 20).
			double exitY = base.field_1351 + FLOOR_EXIT_HEIGHT;
			double exitZ = base.field_1350 + dir.field_1350 * FLOOR_EXIT_HORIZONTAL;
			net.minecraft.class_243 exit = new net.minecraft.class_243(exitX, exitY, exitZ);
			// If that spot's box is blocked, the ring search runs, and its null result leaves the
			// entity where the teleport put it. The launch velocity is still applied.
			if (!isLandingClear(serverWorld, entity, exitX, exitY, exitZ)) {
				// Example: a 3-wide, 2-high portal gives minR = 1.5 + 1.8 = 3.3 and a max of 5.8,
				// so samples fall at 3.3, 3.7 … 5.7.
				double minR = Math.max(portal.getWidth(), portal.getHeight()) / 2.0 + FLOOR_EXIT_MARGIN;
				exit = findSafeLanding(serverWorld, entity, base, dir, minR, minR + FLOOR_EXIT_MAX_EXTRA);
			}
			if (exit != null) entity.method_5814(exit.field_1352, exit.field_1351, exit.field_1350);

			// Example: dir (1, 0, 0) gives a velocity of (0.4, 0.85, 0).
			net.minecraft.class_243 launchVelocity = new net.minecraft.class_243(
				dir.field_1352 * LAUNCH_HORIZONTAL_SPEED,
				LAUNCH_UPWARD_SPEED,
				dir.field_1350 * LAUNCH_HORIZONTAL_SPEED
			);
			entity.method_18799(launchVelocity);
			entity.field_6037 = true;
			entity.method_51850(RIFT_PORTAL_COOLDOWN_TICKS);
			return;
		}
		// ── Wall portal branch ──
		entity.method_51850(RIFT_PORTAL_COOLDOWN_TICKS);
	}

	private static net.minecraft.class_243 getPortalCenter(Portal portal) {
		net.minecraft.class_243 c = portal.getDestination();
		// The destination is preferred; method_19538 is used only when getDestination returns
		// null.
		if (c == null) c = portal.method_19538();
		return c;
	}

	private static net.minecraft.class_243 getPortalNormal(Portal portal) {
		net.minecraft.class_243 w = portal.getAxisW();
		net.minecraft.class_243 h = portal.getAxisH();
		// Axis W crossed with axis H; the content direction is the fallback when those axes are
		// parallel or zero.
		net.minecraft.class_243 n = w.method_1036(h);
		if (n.method_1027() < 1.0E-6) n = portal.getContentDirection();
		if (n.method_1027() < 1.0E-6) return null;
		return n.method_1029();
	}

	/**
	 * Tries a point straight out along the normal, then sideways jitters, then a horizontal ring
	 * scan, and returns the first clear point or null.
	 */
	private static net.minecraft.class_243 findWallExitPosition(
			net.minecraft.class_3218 world,
			net.minecraft.class_1297 entity,
			Portal portal,
			net.minecraft.class_243 base,
			net.minecraft.class_243 nrm
	) {
		net.minecraft.class_243 dir = nrm;
		// Example: a method_17681 of 0.6 gives 0.60 + 0.3 = 0.9 along the normal.
		double dist = WALL_EXIT_DISTANCE + entity.method_17681() * 0.5;
		net.minecraft.class_243 candidate = base.method_1019(dir.method_1021(dist));
		if (isLandingClear(world, entity, candidate.field_1352, candidate.field_1351, candidate.field_1350)) return candidate;

		net.minecraft.class_243 dirW = safeNormalize(portal.getAxisW());
		net.minecraft.class_243 dirH = safeNormalize(portal.getAxisH());
		for (double off : WALL_EXIT_OFFSETS) {
			net.minecraft.class_243 c1 = candidate.method_1031(dirW.field_1352 * off, dirW.field_1351 * off, dirW.field_1350 * off);
			if (isLandingClear(world, entity, c1.field_1352, c1.field_1351, c1.field_1350)) return c1;
			net.minecraft.class_243 c2 = candidate.method_1031(dirH.field_1352 * off, dirH.field_1351 * off, dirH.field_1350 * off);
			if (isLandingClear(world, entity, c2.field_1352, c2.field_1351, c2.field_1350)) return c2;
		}

		net.minecraft.class_243 horiz = new net.minecraft.class_243(dir.field_1352, 0.0, dir.field_1350);
		// A purely vertical normal has no horizontal part, so the ring scan is skipped and null is
		// returned.
		if (horiz.method_1027() > 1.0E-6) {
			horiz = horiz.method_1029();
			double baseR = Math.max(portal.getWidth(), portal.getHeight()) / 2.0;
			double minR = baseR + FLOOR_EXIT_MARGIN;
			double maxR = minR + FLOOR_EXIT_MAX_EXTRA;
			net.minecraft.class_243 safeHoriz = findSafeLanding(world, entity, base, horiz, minR, maxR);
			if (safeHoriz != null) return safeHoriz;
		}

		return null;
	}

	private static net.minecraft.class_243 getHorizontalExitDirection(net.minecraft.class_1297 entity, net.minecraft.class_243 portalCenter) {
		net.minecraft.class_243 v = entity.method_18798();
		net.minecraft.class_243 horiz = new net.minecraft.class_243(v.field_1352, 0.0, v.field_1350);
		// Horizontal movement wins; the 1.0E-4 squared-length cutoff ignores tiny drift.
		if (horiz.method_1027() > 1.0E-4) return horiz.method_1029();

		net.minecraft.class_243 toPlayer = entity.method_19538().method_1020(portalCenter);
		net.minecraft.class_243 toPlayerHoriz = new net.minecraft.class_243(toPlayer.field_1352, 0.0, toPlayer.field_1350);
		// Next, the direction from the portal point out to the entity is used.
		if (toPlayerHoriz.method_1027() > 1.0E-4) return toPlayerHoriz.method_1029();

		// Final fallback: use yaw
		double yaw = Math.toRadians(entity.method_36454());
		// Example: a yaw of 90° gives (-1, 0, ~0).
		return new net.minecraft.class_243(-Math.sin(yaw), 0.0, Math.cos(yaw));
	}

	private static net.minecraft.class_243 safeNormalize(net.minecraft.class_243 v) {
		double l2 = v.method_1027();
		// Returns field_1353 instead of dividing by a near-zero length.
		if (l2 < 1.0E-6) return net.minecraft.class_243.field_1353;
		return v.method_1021(1.0 / Math.sqrt(l2));
	}

	private static net.minecraft.class_243 findSafeLanding(
			net.minecraft.class_3218 world,
			net.minecraft.class_1297 entity,
			net.minecraft.class_243 base,
			net.minecraft.class_243 dir,
			double minR,
			double maxR
	) {
		// Walks outward from minR to maxR in 0.4 steps along the horizontal dir, and returns the
		// first column whose landing is clear.
		for (double d = minR; d <= maxR; d += SAFE_SCAN_STEP) {
			net.minecraft.class_243 c = base.method_1031(dir.field_1352 * d, 0.0, dir.field_1350 * d);

			net.minecraft.class_2338 bp = net.minecraft.class_2338.method_49637(c.field_1352, c.field_1351, c.field_1350);
			double groundTopY = findSolidGround(world, bp);
			if (Double.isNaN(groundTopY)) continue;

			// The candidate is snapped to the centre of the block column, not the exact sample
			// point.
			double px = bp.method_10263() + 0.5;
			double py = groundTopY + LANDING_CLEARANCE;
			double pz = bp.method_10260() + 0.5;

			if (isLandingClear(world, entity, px, py, pz)) {
				return new net.minecraft.class_243(px, py, pz);
			}
		}
		return null;
	}

	private static boolean isLandingClear(net.minecraft.class_3218 world, net.minecraft.class_1297 entity, double px, double py, double pz) {
		net.minecraft.class_243 delta = new net.minecraft.class_243(
				px - entity.method_23317(),
				py - entity.method_23318(),
				pz - entity.method_23321()
		);
		// The entity's current box is shifted by the offset from its own coordinates, so the world
		// test is made as if it already stood at the target.
		net.minecraft.class_238 nextBox = entity.method_5829().method_997(delta);
		return world.method_8587(entity, nextBox);
	}

	/** Scans down up to 10 blocks, then up to 5 blocks, for the top of a solid surface. */
	private static double findSolidGround(net.minecraft.class_3218 world, net.minecraft.class_2338 startAtBasePos) {
		// Searches downward first, from the sample block to 10 below (11 blocks), and takes the
		// first block with a top surface.
		for (int y = 0; y >= -10; y--) {
			net.minecraft.class_2338 check = startAtBasePos.method_10069(0, y, 0);
			double fixed = getGroundSurfaceTopY(world, check);
			if (!Double.isNaN(fixed)) return fixed;
		}
		for (int y = 1; y <= 5; y++) {
			net.minecraft.class_2338 check = startAtBasePos.method_10069(0, y, 0);
			// Upward, a level counts only if its block passes isSpaceClear; the surface is then
			// read from the block given by method_10074.
			if (!isSpaceClear(world, check)) continue;
			double fixed = getGroundSurfaceTopY(world, check.method_10074());
			if (!Double.isNaN(fixed)) return fixed;
		}
		return Double.NaN;
	}

	private static double getGroundSurfaceTopY(net.minecraft.class_3218 world, net.minecraft.class_2338 pos) {
		net.minecraft.class_2680 state = world.method_8320(pos);
		if (state.method_26215()) return Double.NaN;
		net.minecraft.class_265 shape = state.method_26220(world, pos);
		if (shape.method_1110()) return Double.NaN;
		double maxY = shape.method_1105(net.minecraft.class_2350.class_2351.field_11052);
		// Example: a block at y = 63 with shape top 1.0 yields 64.0, and findSafeLanding then
		// places the entity at 64.05.
		if (maxY <= 0.0) return Double.NaN;
		return (double) pos.method_10264() + maxY;
	}

	private static boolean isSpaceClear(net.minecraft.class_3218 world, net.minecraft.class_2338 pos) {
		net.minecraft.class_2680 state = world.method_8320(pos);
		// The block must pass method_15769 on its method_26227 state and also have an empty shape.
		if (!state.method_26227().method_15769()) return false;
		net.minecraft.class_265 shape = state.method_26220(world, pos);
		return shape.method_1110();
	}

}
