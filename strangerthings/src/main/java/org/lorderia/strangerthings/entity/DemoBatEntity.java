/*
 * Runs a flying mob that drifts as a loose flock, circles and dives at a target, and scatters then
 * circles in place for a while whenever any one of them takes damage. Server-side tick logic in
 * method_6007 runs the flee timer, a height floor and a one-shot extra-bat spawn, while
 * SwarmAttackGoal (priority 1) and WanderGoal (priority 2) hand target points to
 * DemoBatMoveControl, which turns them into a straight velocity. The synced IS_ATTACKING and
 * IS_FLEEING flags are shared with the GeckoLib animation controller, and the inner goals read and
 * write the orbit, cooldown and diving fields directly. A player passenger steers the bat and
 * bypasses all of that AI tick logic.
 */
package org.lorderia.strangerthings.entity;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1335;
import net.minecraft.class_1352;
import net.minecraft.class_1400;
import net.minecraft.class_1420;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.mixin.LivingEntityJumpAccessor;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DemoBatEntity extends class_1420 implements class_1569, GeoEntity {

	/**
	 * Used twice: as the box around the bat for finding flockmates in WanderGoal, and for counting
	 * existing bats before spawnNaturalSwarm adds more.
	 */
	private static final double FLOCK_RADIUS = 28.0;
	/**
	 * The extra-bat target is 2 + method_43048(4 - 2 + 1), so between 2 and 4 including neighbours
	 * already present.
	 */
	private static final int NATURAL_SWARM_MIN_EXTRA_BATS = 2;
	private static final int NATURAL_SWARM_MAX_EXTRA_BATS = 4;
	/**
	 * Each candidate position blocked by a non-empty block still uses up one of these attempts, so
	 * fewer bats than desired can appear.
	 */
	private static final int NATURAL_SWARM_SPAWN_ATTEMPTS = 14;
	private static final double NATURAL_SWARM_RADIUS = 7.0;
	/**
	 * Heights are counted from getSurfaceY; below surface + 4 keepAboveGround forces upward
	 * motion, 8 is the goal height and 16 the cap.
	 */
	private static final int MIN_FLIGHT_HEIGHT_ABOVE_SURFACE = 4;
	private static final int PREFERRED_FLIGHT_HEIGHT_ABOVE_SURFACE = 8;
	private static final int MAX_FLIGHT_HEIGHT_ABOVE_SURFACE = 16;
	private static final double FLEE_SCATTER_RADIUS = 24.0;
	/**
	 * A flee lasts 40 + 80 = 120 ticks in total; tickFlee uses the last 80 for circling and the
	 * rest for the straight scatter.
	 */
	private static final int FLEE_SCATTER_TICKS = 40;
	private static final int FLEE_REGROUP_TICKS = 80;
	/**
	 * Outlasts the 120-tick flee by 40 ticks, so after circling ends the bat still refuses new
	 * targets in method_5980 and SwarmAttackGoal cannot start.
	 */
	private static final int FLEE_AGGRO_COOLDOWN = 160;
	/**
	 * These are passed as move-control speeds, which DemoBatMoveControl applies as the velocity
	 * length per tick, e.g. 0.12 blocks per tick while wandering.
	 */
	private static final double WANDER_SPEED = 0.12;
	private static final double ATTACK_DIVE_SPEED = 0.35;
	private static final double ATTACK_ORBIT_SPEED = 0.22;
	private static final double FLEE_SPEED = 0.4;

	/**
	 * Both flags default to false in method_5693; they carry the attack and flee state that the
	 * animation controller reads.
	 */
	private static final class_2940<Boolean> IS_ATTACKING = class_2945.method_12791(DemoBatEntity.class, class_2943.field_13323);
	private static final class_2940<Boolean> IS_FLEEING = class_2945.method_12791(DemoBatEntity.class, class_2943.field_13323);

	/**
	 * Set to 120 by startFleeing and decremented once per server tick by tickFlee.
	 */
	private int fleeTicksRemaining = 0;
	private boolean regrouping = false;
	/**
	 * Decremented each server tick in method_6007 until it reaches 0.
	 */
	private int aggroCooldown = 0;
	/**
	 * Unit vector chosen once per flee in startFleeing and reused for every scatter tick.
	 */
	private class_243 fleeDirection = class_243.field_1353;
	/**
	 * Set by method_5943 for two spawn reasons; method_6007 clears it and runs spawnNaturalSwarm
	 * once.
	 */
	private boolean pendingNaturalSwarm = false;
	/**
	 * Marks bats created by spawnNaturalSwarm so that they never start a swarm of their own.
	 */
	private boolean spawnedFromNaturalSwarm = false;

	// Orbit state
	private double orbitAngle;
	/**
	 * Random per bat: radius between 3.5 and 7.5 blocks, height offset between 0 and 3 blocks
	 * above the target's top.
	 */
	private double orbitRadius;
	private double orbitYOffset;
	/**
	 * Ticks left before the next dive may start; counted down in SwarmAttackGoal's tick.
	 */
	private int attackCooldown = 0;
	/**
	 * Picks between diveAtTarget (true) and orbitTarget (false) on each attack tick.
	 */
	private boolean diving = false;

	// GeckoLib
	private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
	/**
	 * Between 0 and 10 ticks, added in adjustTick so bats spawned together don't flap in step.
	 */
	private double animTickOffset;

	protected static final RawAnimation FLY_ANIM = RawAnimation.begin().thenLoop("animation.demobat.fly");
	protected static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.demobat.idle");
	/**
	 * Unlike the looping animations, the attack plays through once.
	 */
	protected static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("animation.demobat.attack");
	protected static final RawAnimation FLEE_ANIM = RawAnimation.begin().thenLoop("animation.demobat.flee");

	/**
	 * Installs DemoBatMoveControl, which both goals rely on, and randomises the orbit so a group
	 * spreads around a target; e.g. a random 0.5 gives orbitRadius 3.5 + 2 = 5.5.
	 */
	public DemoBatEntity(class_1299<? extends class_1420> type, class_1937 world) {
		super(type, world);
		this.field_6207 = new DemoBatMoveControl(this);
		this.field_6194 = 5;
		this.orbitAngle = this.field_5974.method_43058() * Math.PI * 2.0;
		this.orbitRadius = 3.5 + this.field_5974.method_43058() * 4;
		this.orbitYOffset = this.field_5974.method_43058() * 3.0;
		this.animTickOffset = this.field_5974.method_43058() * 10.0;
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(IS_ATTACKING, false);
		builder.method_56912(IS_FLEEING, false);
	}

	public boolean method_6510() {
		return this.field_6011.method_12789(IS_ATTACKING);
	}

	@Override
	public void method_19540(boolean attacking) {
		this.field_6011.method_12778(IS_ATTACKING, attacking);
	}

	public boolean isFleeing() {
		return this.field_6011.method_12789(IS_FLEEING);
	}

	private void setFleeing(boolean fleeing) {
		this.field_6011.method_12778(IS_FLEEING, fleeing);
	}

	public static class_5132.class_5133 createAttributes() {
		return class_1420.method_26878()
			.method_26868(class_5134.field_23721, 2.0)
			.method_26868(class_5134.field_23716, 10.0)
			.method_26868(class_5134.field_23717, 32.0);
	}

	/**
	 * Attack goal has priority 1 over wander at 2, so a bat with a target orbits instead of
	 * wandering; the target goal chooses class_1657 targets.
	 */
	@Override
	protected void method_5959() {
		this.field_6201.method_6277(1, new SwarmAttackGoal(this));
		this.field_6201.method_6277(2, new WanderGoal(this));
		this.field_6185.method_6277(1, new class_1400(this, class_1657.class, true));
	}

	@Override
	@Nullable
	public class_1315 method_5943(class_5425 world, class_1266 difficulty, class_3730 spawnReason, @Nullable class_1315 entityData) {
		class_1315 data = super.method_5943(world, difficulty, spawnReason, entityData);
		this.method_6449(false);
		// Defers the extra-bat spawn to the next server tick of method_6007; bats made by
		// spawnNaturalSwarm already have spawnedFromNaturalSwarm set, so this stays false for
		// them.
		this.pendingNaturalSwarm = !this.spawnedFromNaturalSwarm
			&& (spawnReason == class_3730.field_16459 || spawnReason == class_3730.field_16472);
		return data;
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		boolean result = super.method_5643(source, amount);
		// Only a successful hit on the server side starts a flee.
		if (result && !this.method_37908().field_9236 && this.method_37908() instanceof class_3218 serverWorld) {
			// With no source from method_5529 the threat is the bat's own position, which makes
			// startFleeing pick a random direction.
			class_243 threatPos = source.method_5529() != null
				? source.method_5529().method_19538()
				: this.method_19538();

			class_238 area = this.method_5829().method_1014(FLEE_SCATTER_RADIUS);
			// The predicate doesn't exclude this bat, so the damaged bat flees too, along with
			// every live bat within 24 blocks.
			List<DemoBatEntity> nearby = serverWorld.method_18023(
				ModEntities.DEMO_BAT,
				area,
				candidate -> candidate.method_5805()
			);

			for (DemoBatEntity bat : nearby) {
				bat.startFleeing(threatPos);
			}
		}
		return result;
	}

	public void startFleeing(class_243 threatPos) {
		this.setFleeing(true);
		this.regrouping = false;
		this.fleeTicksRemaining = FLEE_SCATTER_TICKS + FLEE_REGROUP_TICKS;
		this.aggroCooldown = FLEE_AGGRO_COOLDOWN;
		// Null always passes the method_5980 guard, so this clears any current target.
		this.method_5980(null);
		this.method_19540(false);
		this.diving = false;

		class_243 away = this.method_19538().method_1020(threatPos);
		// A squared length below 0.01 means the threat is within 0.1 blocks; a random direction
		// with a fixed 0.3 upward part is used instead.
		if (away.method_37268() < 0.01) {
			away = new class_243(this.method_59922().method_43058() - 0.5, 0.3, this.method_59922().method_43058() - 0.5);
		}
		away = away.method_1029();

		// Adds up to ±0.2 sideways jitter and 0.2 to 0.5 upward before normalising again, so each
		// bat scatters slightly upward and on its own line.
		double spread = 0.4;
		this.fleeDirection = away.method_1031(
			(this.method_59922().method_43058() - 0.5) * spread,
			0.2 + this.method_59922().method_43058() * 0.3,
			(this.method_59922().method_43058() - 0.5) * spread
		).method_1029();
	}

	/**
	 * Ridden bats take the rider branch and return early, so flee, cooldown, height and swarm
	 * logic are all skipped while a player controls it.
	 */
	@Override
	public void method_6007() {
		super.method_6007();
		if (this.method_6450()) {
			this.method_6449(false);
		}

		class_1309 rider = this.method_5642();
		if (rider instanceof class_1657 controller) {
			this.method_19540(false);
			this.setFleeing(false);
			this.method_5980(null);
			this.field_6017 = 0.0f;
			this.method_5875(true);

			this.method_36456(controller.method_36454());
			this.field_5982 = this.method_36454();
			this.method_36457(controller.method_36455());
			this.field_6004 = this.method_36455();
			this.field_6283 = this.method_36454();
			this.field_6241 = this.method_36454();

			// Reverse input is cut to a quarter, e.g. -1 becomes -0.25.
			float forward = controller.field_6250;
			float sideways = controller.field_6212;
			if (forward <= 0.0F) {
				forward *= 0.25F;
			}

			// Builds a unit look vector from yaw and pitch in radians; strafe stays horizontal,
			// and jump/sneak add ±1 vertical through the mixin accessor.
			float yawRad = this.method_36454() * ((float) Math.PI / 180F);
			float pitchRad = this.method_36455() * ((float) Math.PI / 180F);
			class_243 forwardVec = new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad)).method_1029();
			class_243 strafeVec = new class_243(Math.cos(yawRad), 0.0, Math.sin(yawRad));
			double vertical = 0.0;
			if (((LivingEntityJumpAccessor) controller).strangerthings$isJumping()) {
				vertical += 1.0;
			}
			if (controller.method_5715()) {
				vertical -= 1.0;
			}

			// E.g. forward 1 with jump held gives 0.4 along the look vector plus 0.3 upward.
			double speed = 0.4;
			class_243 desiredVelocity = forwardVec.method_1021((double) forward * speed)
				.method_1019(strafeVec.method_1021((double) sideways * speed * 0.7))
				.method_1031(0.0, vertical * 0.3, 0.0);

			// With no input the bat coasts, keeping 88% of its previous velocity each tick.
			if (forward == 0.0F && sideways == 0.0F && vertical == 0.0) {
				desiredVelocity = this.method_18798().method_1021(0.88);
			}

			this.method_18799(desiredVelocity);
			this.field_6037 = true;
			return;
		}
		if (!this.method_37908().field_9236) {
			if (this.aggroCooldown > 0) {
				this.aggroCooldown--;
			}

			if (this.isFleeing()) {
				this.tickFlee();
			}

			// The height floor is skipped while fleeing or targeting, so scatters and dives aren't
			// pushed upward.
			if (!this.isFleeing() && this.method_5968() == null) {
				this.keepAboveGround();
			}

			// Cleared before spawning so the swarm is attempted at most once.
			if (this.pendingNaturalSwarm) {
				this.pendingNaturalSwarm = false;
				this.spawnNaturalSwarm();
			}
		}
	}

	/**
	 * Decrements first, so from 120 the values 119–81 scatter (39 ticks), 80–1 circle (80 ticks)
	 * and 0 ends the flee.
	 */
	private void tickFlee() {
		this.fleeTicksRemaining--;

		if (this.fleeTicksRemaining > FLEE_REGROUP_TICKS) {
			class_243 vel = this.fleeDirection.method_1021(FLEE_SPEED);
			this.method_18799(vel);
			this.field_6037 = true;
		} else if (this.fleeTicksRemaining > 0) {
			if (!this.regrouping) {
				this.regrouping = true;
			}

			// The offset (cos, sin)·0.15 is normalised back to (cos a, sin a) then scaled to 0.06,
			// so the bat traces a circle of radius about 0.06/0.08 = 0.75 blocks, about one loop
			// in 78 ticks, with ±0.01 vertical jitter.
			this.orbitAngle += 0.08;
			double circleX = this.method_23317() + Math.cos(this.orbitAngle) * 0.15;
			double circleZ = this.method_23321() + Math.sin(this.orbitAngle) * 0.15;
			class_243 drift = new class_243(circleX - this.method_23317(), 0.0, circleZ - this.method_23321())
				.method_1029()
				.method_1021(0.06);
			this.method_18800(drift.field_1352, (this.method_59922().method_43058() - 0.5) * 0.02, drift.field_1350);
			this.field_6037 = true;
		} else {
			this.setFleeing(false);
			this.regrouping = false;
		}

		// Faces the direction of travel; 57.2957763671875 converts radians to degrees, and
		// near-zero speeds are skipped so the facing doesn't jump about.
		class_243 vel = this.method_18798();
		if (vel.method_37268() > 0.001) {
			float yaw = (float)(class_3532.method_15349(vel.field_1350, vel.field_1352) * 57.2957763671875) - 90.0f;
			this.method_36456(yaw);
			this.field_6283 = yaw;
		}
	}

	@Override
	public void method_5773() {
		super.method_5773();
		// Only where field_9236 is set, the side the server branches skip; adds 0.15 upward each
		// tick while method_24828 reports true.
		if (this.method_37908().field_9236 && this.method_24828()) {
			this.method_18799(this.method_18798().method_1031(0.0, 0.15, 0.0));
		}
	}

	@Override
	public void method_5980(@Nullable class_1309 target) {
		// Refuses any new target while fleeing or until aggroCooldown runs out.
		if (target != null && (this.isFleeing() || this.aggroCooldown > 0)) {
			return;
		}
		super.method_5980(target);
	}

	/**
	 * Flee animation wins over attack, attack over flight; the controller blends changes over 3
	 * ticks.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		AnimationController<DemoBatEntity> controller = new AnimationController<>(this, "flight_controller", 3, state -> {
			if (this.isFleeing()) {
				return state.setAndContinue(FLEE_ANIM);
			}
			if (this.method_6510()) {
				return state.setAndContinue(ATTACK_ANIM);
			}
			return state.setAndContinue(FLY_ANIM);
		}) {
			@Override
			protected double adjustTick(double tick) {
				return super.adjustTick(tick + DemoBatEntity.this.animTickOffset);
			}
		};
		controllers.add(controller);
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.geoCache;
	}

	/**
	 * A player passenger counts as controller, which is what method_6007 checks to hand over
	 * steering.
	 */
	@Nullable
	@Override
	public class_1309 method_5642() {
		class_1297 passenger = this.method_31483();
		if (passenger instanceof class_1657 player) {
			return player;
		}
		return super.method_5642();
	}

	@Override
	protected boolean method_5818(class_1297 passenger) {
		// Accepts a player only when method_5685() is empty.
		if (passenger instanceof class_1657) {
			return this.method_5685().isEmpty();
		}
		return super.method_5818(passenger);
	}

	// Flying move control
	class DemoBatMoveControl extends class_1335 {

		public DemoBatMoveControl(DemoBatEntity owner) {
			super(owner);
		}

		@Override
		public void method_6240() {
			// Under 0.8 blocks away it leaves the field_6378 state and brakes to 60%; otherwise
			// its velocity points at the target with length field_6372.
			if (this.field_6374 == class_1335.class_1336.field_6378) {
				class_243 direction = new class_243(this.field_6370 - DemoBatEntity.this.method_23317(), this.field_6369 - DemoBatEntity.this.method_23318(), this.field_6367 - DemoBatEntity.this.method_23321());
				double dist = direction.method_1033();
				if (dist < 0.8) {
					this.field_6374 = class_1335.class_1336.field_6377;
					DemoBatEntity.this.method_18799(DemoBatEntity.this.method_18798().method_1021(0.6));
				} else {
					double speed = this.field_6372;
					class_243 vel = direction.method_1029().method_1021(speed);
					DemoBatEntity.this.method_18799(vel);
					DemoBatEntity.this.field_6037 = true;

					float yaw = (float)(class_3532.method_15349(direction.field_1350, direction.field_1352) * 57.2957763671875) - 90.0f;
					// Turning is capped at 90 degrees per tick.
					DemoBatEntity.this.method_36456(this.rotlerp(DemoBatEntity.this.method_36454(), yaw, 90.0f));
					DemoBatEntity.this.field_6283 = DemoBatEntity.this.method_36454();
				}
			} else {
				// Outside the moving state velocity decays to 92% each tick, so a bat that reached
				// its point slows to a hover.
				DemoBatEntity.this.method_18799(DemoBatEntity.this.method_18798().method_1021(0.92));
			}
		}

		/**
		 * Clamps the difference from method_15393 to ±maxChange before adding it to current.
		 */
		private float rotlerp(float current, float target, float maxChange) {
			float f = class_3532.method_15393(target - current);
			if (f > maxChange) f = maxChange;
			if (f < -maxChange) f = -maxChange;
			return current + f;
		}
	}

	// Wandering goal - idle peacefully
	class WanderGoal extends class_1352 {
		private final DemoBatEntity bat;

		WanderGoal(DemoBatEntity bat) {
			this.bat = bat;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
		}

		/**
		 * Starts on about one check in 15, and only with no target and no flee.
		 */
		@Override
		public boolean method_6264() {
			return !this.bat.method_6450() && !this.bat.isFleeing() && this.bat.method_5968() == null
				&& this.bat.method_59922().method_43048(15) == 0;
		}

		@Override
		public boolean method_6266() {
			return false;
		}

		@Override
		public void method_6269() {
			class_243 pos = this.getRandomLocation();
			if (pos != null) {
				this.bat.field_6207.method_6239(pos.field_1352, pos.field_1351, pos.field_1350, WANDER_SPEED);
			}
		}

		@Nullable
		private class_243 getRandomLocation() {
			java.util.List<DemoBatEntity> nearbyBats = this.bat.method_37908().method_8390(
				DemoBatEntity.class,
				this.bat.method_5829().method_1014(FLOCK_RADIUS),
				b -> b != this.bat && !b.isFleeing()
			);

			// With flockmates in range, 60% of picks aim near the group's centre, e.g. self at x 0
			// and one mate at x 10 give centre 5 and a point between 0 and 10.
			if (!nearbyBats.isEmpty() && this.bat.method_59922().method_43057() < 0.6f) {
				double centerX = this.bat.method_23317();
				double centerY = this.bat.method_23318();
				double centerZ = this.bat.method_23321();
				for (DemoBatEntity other : nearbyBats) {
					centerX += other.method_23317();
					centerY += other.method_23318();
					centerZ += other.method_23321();
				}
				int count = nearbyBats.size() + 1;
				centerX /= count;
				centerY /= count;
				centerZ /= count;

				double x = centerX + (this.bat.method_59922().method_43058() - 0.5) * 10.0;
				double z = centerZ + (this.bat.method_59922().method_43058() - 0.5) * 10.0;
				double y = centerY + (this.bat.method_59922().method_43058() - 0.5) * 4.0;
				// Never below the preferred flight height at the chosen column.
				y = Math.max(y, this.bat.getPreferredFlightY(x, z));
				return new class_243(x, y, z);
			}

			// Solo pick: up to ±7 blocks around the bat, height from 2.1 below to 3.9 above the
			// preferred height.
			double x = this.bat.method_23317() + (this.bat.method_59922().method_43058() - 0.5) * 14.0;
			double z = this.bat.method_23321() + (this.bat.method_59922().method_43058() - 0.5) * 14.0;
			double y = this.bat.getPreferredFlightY(x, z) + (this.bat.method_59922().method_43058() - 0.35) * 6.0;
			return new class_243(x, y, z);
		}
	}

	// Swarm attack goal - orbits target then dives
	class SwarmAttackGoal extends class_1352 {
		private final DemoBatEntity bat;
		private static final double DIVE_RANGE = 2.5;

		SwarmAttackGoal(DemoBatEntity bat) {
			this.bat = bat;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			// Keeps running while these hold, so a flee, aggro cooldown or lost target ends it.
			return !this.bat.method_6450() && !this.bat.isFleeing() && this.bat.aggroCooldown <= 0 && this.bat.method_5968() != null;
		}

		@Override
		public boolean method_6266() {
			return this.method_6264();
		}

		@Override
		public void method_6269() {
			// A random 0 to 14 tick delay keeps bats that get a target together from diving at
			// once.
			this.bat.attackCooldown = this.bat.method_59922().method_43048(15);
			this.bat.diving = false;
		}

		@Override
		public void method_6270() {
			this.bat.method_19540(false);
			this.bat.diving = false;
		}

		@Override
		public void method_6268() {
			class_1309 target = this.bat.method_5968();
			if (target == null) return;

			// The cooldown ticks down in both modes, but only orbitTarget reads it to start a
			// dive.
			double dist = this.bat.method_5739(target);

			if (this.bat.attackCooldown > 0) {
				this.bat.attackCooldown--;
			}

			if (this.bat.diving) {
				this.diveAtTarget(target, dist);
			} else {
				this.orbitTarget(target, dist);
			}
		}

		private void diveAtTarget(class_1309 target, double dist) {
			// Within 2.5 blocks it strikes via method_6121, waits 25 to 45 ticks for the next dive
			// and pulls back 0.3 horizontally and 0.15 to 0.25 upward.
			if (dist < DIVE_RANGE) {
				this.bat.method_19540(true);
				this.bat.method_6121(target);
				this.bat.diving = false;
				this.bat.attackCooldown = 25 + this.bat.method_59922().method_43048(21);

				class_243 away = this.bat.method_19538().method_1020(target.method_19538()).method_1029();
				double pullBackSpeed = 0.3;
				this.bat.method_18800(
					away.field_1352 * pullBackSpeed,
					0.15 + this.bat.method_59922().method_43058() * 0.1,
					away.field_1350 * pullBackSpeed
				);
				this.bat.field_6037 = true;
			} else {
				// Aims at 60% of the target's height rather than its feet, at 0.35 per tick.
				class_243 toTarget = target.method_19538().method_1031(0, target.method_17682() * 0.6, 0)
					.method_1020(this.bat.method_19538()).method_1029();
				class_243 vel = toTarget.method_1021(ATTACK_DIVE_SPEED);
				this.bat.method_18799(vel);
				this.bat.field_6037 = true;

				float yaw = (float)(class_3532.method_15349(toTarget.field_1350, toTarget.field_1352) * 57.2957763671875) - 90.0f;
				this.bat.method_36456(yaw);
				this.bat.field_6283 = yaw;
			}
		}

		private void orbitTarget(class_1309 target, double dist) {
			this.bat.method_19540(false);

			// Wider orbits circle faster: radius 3.5 gives 0.05 rad per tick, radius 7.5 gives
			// 0.082.
			this.bat.orbitAngle += 0.05 + (this.bat.orbitRadius - 3.5) * 0.008;

			double orbitX = target.method_23317() + Math.cos(this.bat.orbitAngle) * this.bat.orbitRadius;
			double orbitZ = target.method_23321() + Math.sin(this.bat.orbitAngle) * this.bat.orbitRadius;
			// Stays above the target's top by orbitYOffset, bobbing ±1 block at 1.7 times the
			// orbit rate.
			double orbitY = target.method_23318() + target.method_17682() + this.bat.orbitYOffset
				+ Math.sin(this.bat.orbitAngle * 1.7) * 1.0;

			this.bat.field_6207.method_6239(orbitX, orbitY, orbitZ, ATTACK_ORBIT_SPEED);

			// A dive starts only when ready and within orbit radius + 4 blocks of the target.
			if (this.bat.attackCooldown <= 0 && dist < this.bat.orbitRadius + 4.0) {
				this.bat.diving = true;
				this.bat.method_19540(true);
			}
		}
	}

	private void keepAboveGround() {
		// Triggers when method_24828 reports true or the bat is less than 4 blocks above the
		// surface.
		if (this.method_24828() || this.method_23318() < this.getSurfaceY(this.method_23317(), this.method_23321()) + MIN_FLIGHT_HEIGHT_ABOVE_SURFACE) {
			class_243 vel = this.method_18798();
			// Keeps horizontal motion but raises vertical speed to at least 0.2.
			this.method_18800(vel.field_1352, Math.max(vel.field_1351, 0.2), vel.field_1350);
			this.field_6037 = true;

			// Only when the move control isn't already busy, a new point up to ±4 blocks away is
			// set at preferred height.
			if (!this.field_6207.method_6241()) {
				double x = this.method_23317() + (this.method_59922().method_43058() - 0.5) * 8.0;
				double z = this.method_23321() + (this.method_59922().method_43058() - 0.5) * 8.0;
				this.field_6207.method_6239(x, this.getPreferredFlightY(x, z), z, WANDER_SPEED);
			}
		}
	}

	private double getPreferredFlightY(double x, double z) {
		int surfaceY = this.getSurfaceY(x, z);
		int preferredY = surfaceY + PREFERRED_FLIGHT_HEIGHT_ABOVE_SURFACE;
		// E.g. surface 64 gives preferred 72 and a cap of 80 unless method_31607() + comp_652() -
		// 8 is lower; the result is then clamped up to at least method_31607() + 12.
		int maxY = Math.min(this.method_37908().method_31607() + this.method_37908().method_8597().comp_652() - 8, surfaceY + MAX_FLIGHT_HEIGHT_ABOVE_SURFACE);
		return class_3532.method_15340(preferredY, this.method_37908().method_31607() + 12, maxY);
	}

	private int getSurfaceY(double x, double z) {
		// The result depends only on the block column holding x and z; the bat's own Y just fills
		// the block position.
		class_2338 pos = class_2338.method_49637(x, this.method_23318(), z);
		return this.method_37908().method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260());
	}

	private void spawnNaturalSwarm() {
		if (!(this.method_37908() instanceof class_3218 serverWorld) || this.spawnedFromNaturalSwarm) {
			return;
		}

		class_238 area = this.method_5829().method_1014(FLOCK_RADIUS);
		List<DemoBatEntity> nearbyBats = serverWorld.method_18023(
			ModEntities.DEMO_BAT,
			area,
			candidate -> candidate.method_5805() && candidate != this
		);

		// A bat with two or more living neighbours already forms a swarm and adds nobody.
		if (nearbyBats.size() >= 2) {
			return;
		}

		int desired = NATURAL_SWARM_MIN_EXTRA_BATS + this.method_59922().method_43048(NATURAL_SWARM_MAX_EXTRA_BATS - NATURAL_SWARM_MIN_EXTRA_BATS + 1);
		// Counts existing neighbours toward the goal: one neighbour and desired 3 means at most 2
		// new bats.
		int spawned = nearbyBats.size();

		for (int attempt = 0; attempt < NATURAL_SWARM_SPAWN_ATTEMPTS && spawned < desired; attempt++) {
			double tx = this.method_23317() + (this.method_59922().method_43058() - 0.5) * NATURAL_SWARM_RADIUS * 2.0;
			double tz = this.method_23321() + (this.method_59922().method_43058() - 0.5) * NATURAL_SWARM_RADIUS * 2.0;
			double ty = this.getPreferredFlightY(tx, tz) + (this.method_59922().method_43058() - 0.5) * 4.0;
			class_2338 spawnPos = class_2338.method_49637(tx, ty, tz);

			// Needs both the chosen block and the one above to pass method_26215.
			if (!serverWorld.method_8320(spawnPos).method_26215() || !serverWorld.method_8320(spawnPos.method_10084()).method_26215()) {
				continue;
			}

			DemoBatEntity bat = ModEntities.DEMO_BAT.method_5883(serverWorld);
			if (bat == null) {
				continue;
			}

			// Set before method_5943 so the new bat doesn't queue a swarm of its own.
			bat.spawnedFromNaturalSwarm = true;
			bat.method_5808(tx + 0.5, ty, tz + 0.5, this.method_59922().method_43057() * 360.0F, 0.0F);
			bat.method_6449(false);
			bat.method_5943(serverWorld, serverWorld.method_8404(spawnPos), class_3730.field_16467, null);

			// Only bats that method_8649 accepts count toward the total.
			if (serverWorld.method_8649(bat)) {
				spawned++;
			}
		}
	}
}
