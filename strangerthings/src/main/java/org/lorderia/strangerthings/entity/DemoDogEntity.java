/*
 * Defines a tameable, rideable pack monster whose server tick runs an animation-phase state
 * machine (IDLE, CHASING, LEAPING, FLEEING, CIRCLING). The nested goals read that phase and also
 * write it, and tracked data fields carry it to the client-side GeckoLib controllers. Untamed dogs
 * share player sightings, pain and fire panic through HivemindManager. SimpleChasingGoal and
 * DemoDogLeapGoal ask the same manager for an attack slot before they strike. Tamed dogs switch
 * between sit, follow and guard when their owner interacts with them, follow the owner across
 * dimensions, and drain or refill vitality each tick depending on the dimension. While a player
 * rides or possesses the dog, method_6091 steers it from the rider's view and input, and synced
 * counters record jump, attack and movement state so clients and replays can choose animations.
 */
package org.lorderia.strangerthings.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1347;
import net.minecraft.class_1350;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1386;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1924;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5454;
import net.minecraft.class_7;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.compat.FlashbackReplayCompat;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.entity.ai.goal.GuardAreaGoal;
import org.lorderia.strangerthings.entity.ai.goal.PackCoordinationGoal;
import org.lorderia.strangerthings.entity.ai.goal.RiftUtilizationGoal;
import org.lorderia.strangerthings.entity.ai.goal.SceneCirclingGoal;
import org.lorderia.strangerthings.entity.ai.goal.UnifiedFirePanicGoal;
import org.lorderia.strangerthings.init.ModItems;
import org.lorderia.strangerthings.mixin.LivingEntityJumpAccessor;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The DemoDog - a tameable Upside Down creature.
 * 
 * - Hunts in packs, sharing sightings through the hivemind
 * - Leaps at targets instead of teleporting
 * - Flees from fire
 * - Can be tamed, ridden while possessed, and set to sit, follow or guard
 */
public class DemoDogEntity extends class_1321 implements GeoEntity, HivemindMember, FirePanicEntity {
    
    /**
     * Holds the ordinal of an AnimationPhase, so getAnimationPhase indexes values() with it. The
     * server writes it and the client animation controllers read it.
     */
    private static final class_2940<Integer> ANIMATION_PHASE = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13327);
    /**
     * Set to true in DemoDogLeapGoal.method_6269 and cleared in its method_6270.
     */
    private static final class_2940<Boolean> IS_LEAPING = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13323);
    /**
     * Written only through setPossessed. While true, the tick takes the possession branch and the
     * animation controllers take their possession paths.
     */
    private static final class_2940<Boolean> IS_POSSESSED = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13323);
    /**
     * Set to POSSESSED_JUMP_TRIGGER_TICKS when a ridden jump launches, then lowered by one per
     * server tick. While above zero, movement_controller holds LEAP_HOLD_ANIM. On the client, a
     * rise in this value is how a replay detects a new jump.
     */
    private static final class_2940<Integer> POSSESSED_JUMP_ANIM_TICKS = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13327);
    /**
     * Set to POSSESSED_ATTACK_TRIGGER_TICKS by startPossessedAttackAnimation and lowered by one
     * per server tick. syncReplayPossessedAnimations treats any rise as a fresh attack.
     */
    private static final class_2940<Integer> POSSESSED_ATTACK_ANIM_TICKS = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13327);
    /**
     * Holds one of the POSSESSION_MOVE_* values. Only the server writes it, in
     * updatePossessedMovementTracking and resetPossessedAnimationTracking.
     */
    private static final class_2940<Integer> POSSESSED_MOVEMENT_STATE = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13327);
    /**
     * Mirrors !method_24828() while possessed, so clients hold the leap pose even if their own
     * value differs.
     */
    private static final class_2940<Boolean> POSSESSED_AIRBORNE = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13323);
    /**
     * Server copy of landingTicks, pushed by updatePossessedAirTracking, so movement_controller
     * can show WALK_ANIM for a few ticks after touchdown.
     */
    private static final class_2940<Integer> POSSESSED_LANDING_TICKS = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13327);
    /**
     * Written to NBT as "ForcedImmobile". When true, a priority-0 goal and an early return in the
     * tick keep the dog stopped and targetless.
     */
    private static final class_2940<Boolean> FORCED_IMMOBILE = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13323);
    /**
     * Movement states compared by both animation controllers and by the replay fallback; 0 also
     * serves as the "no information" value in getEffectivePossessedMovementState.
     */
    private static final int POSSESSION_MOVE_IDLE = 0;
    private static final int POSSESSION_MOVE_WALK = 1;
    private static final int POSSESSION_MOVE_RUN = 2;
    /**
     * A ridden jump keeps the leap pose for 12 server ticks, or 0.6 seconds at 20 ticks per
     * second.
     */
    private static final int POSSESSED_JUMP_TRIGGER_TICKS = 12;
    /**
     * An attack counter of 8 ticks gives a client or a replay 8 ticks to observe the rise.
     */
    private static final int POSSESSED_ATTACK_TRIGGER_TICKS = 8;
    
    /**
     * Identifies entities that should be treated as reinforcements.
     * DemoDogs carrying this tag cannot call for reinforcements themselves.
     */
    private static final String REINFORCEMENT_TAG = "strangerthings:reinforcement";

    /**
     * When true, forces the entity to render with its mouth open.
     */
    private static final class_2940<Boolean> FORCED_MOUTH_OPEN = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13323);
    
    /**
     * Vitality system for tamed DemoDogs: starts at 36000 (30 min), depletes 1 per tick outside the Upside Down.
     * At 18000 (15 min): enter Angered mode (particles, status effect).
     * At 9000 (7.5 min): enter Enraged mode (more particles, stronger status effects).
     * At 0 (0 min): DemoDog dies.
     * Inside the Upside Down it refills by 3 points per tick.
     */
    private static final int MAX_VITALITY = 36000;
    /**
     * Synced copy of the vitality counter. It is saved as "Vitality" and starts at MAX_VITALITY
     * when the entity is created or loaded without that key.
     */
    private static final class_2940<Integer> VITALITY = class_2945.method_12791(DemoDogEntity.class, class_2943.field_13327);
    
    /**
     * Per-instance GeckoLib cache returned by getAnimatableInstanceCache; each entity keeps its
     * own animation state in it.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    
    // Animation definitions
    protected static final RawAnimation FACE_OPEN_ANIM = RawAnimation.begin().thenPlay("animation.DemoDog.faceopen");
    /**
     * Looped face pose used for chasing, for leaping and whenever FORCED_MOUTH_OPEN is set.
     */
    protected static final RawAnimation FACE_OPEN_HOLD_CHASE_ANIM = RawAnimation.begin().thenLoop("animation.DemoDog.faceopen_hold_chase");
    /**
     * The two mouth-only loops are used only while possessed or ridden, chosen by the effective
     * movement state (run opens the mouth).
     */
    protected static final RawAnimation FACE_OPEN_MOUTH_ONLY = RawAnimation.begin().thenLoop("animation.DemoDog.face_open_mouth_only");
    protected static final RawAnimation FACE_CLOSED_MOUTH_ONLY = RawAnimation.begin().thenLoop("animation.DemoDog.face_closed_mouth_only");
    protected static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("animation.DemoDog.walk");
    protected static final RawAnimation RUN_ANIM = RawAnimation.begin().thenLoop("animation.DemoDog.run");
    protected static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.DemoDog.idle");
    /**
     * LEAP_ANIM plays once through the "leap" trigger. LEAP_HOLD_ANIM loops the same clip so a
     * ridden dog can stay in the leap pose for as long as it is airborne.
     */
    protected static final RawAnimation LEAP_ANIM = RawAnimation.begin().thenPlay("animation.DemoDog.leap");
    protected static final RawAnimation LEAP_HOLD_ANIM = RawAnimation.begin().thenLoop("animation.DemoDog.leap");
    protected static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("animation.DemoDog.attack");
    protected static final RawAnimation SIT_ANIM = RawAnimation.begin().thenLoop("animation.DemoDog.sit");
    
    // Animation states
    public enum AnimationPhase {
        /**
         * The order of these constants matters because only the ordinal crosses the tracked-data
         * channel; moving one changes what clients decode.
         */
        IDLE,
        CHASING,
        LEAPING,
        FLEEING,
        CIRCLING
    }
    
    // Leaping cooldown
    private int leapCooldown = 0;
    
    // Track last target to detect when it changes
    private UUID lastTargetUUID = null;
    
    // Hysteresis for losing sight of target - don't immediately drop target on LOS break
    private int lostSightTicks = 0;
    /**
     * Compared with ">" in the tick, so a player target is dropped on the 61st consecutive unseen
     * tick while CHASING.
     */
    private static final int LOST_SIGHT_FORGET_TICKS = 60; // 3 seconds before forgetting target
    
    // Leaping duration
    private int leapTicks = 0;
    private static final int LEAP_DURATION_TICKS = 15;
    
    // Fire fear cooldown
    private int fearCooldown = 0;
    /**
     * The tick resets fearCooldown to this value on every server tick in which the dog burns or
     * isFireNearby finds fire, so fear lasts 60 ticks after the last such tick.
     */
    private static final int FEAR_DURATION_TICKS = 60;
    
    // Hivemind communication
    private UUID hivemindTarget = null;
    /**
     * Filled only by receiveHivemindAlert. The tick paths toward an offset of this point while
     * there is no local target.
     */
    private class_243 hivemindLastKnownPos = null;
    /**
     * Once true, this stays set until clearHivemindAlert runs, so the tick's alert navigation
     * keeps repathing every 40 ticks.
     */
    private boolean hivemindAlerted = false;
    /**
     * Keeps the once-per-target sighting report in the tick from firing every tick. It is reset
     * when the target UUID changes or the target is forgotten.
     */
    private boolean reportedCurrentTarget = false;
    
    // Hivemind repath cooldown - prevents rapid retargeting
    private int hivemindRepathCooldown = 0;
    
    // Guard mode
    private boolean guarding = false;
    /**
     * A block position saved as three ints. It is null whenever guarding is switched off through
     * owner interaction.
     */
    private class_2338 guardPos = null;
    
    // Possessed/ridden state for UI/effects only (movement is handled vanilla-style).
    private boolean wasAirborne = false;
    /**
     * Counts down from LANDING_BUFFER_TICKS after a possessed dog touches down; both sides update
     * it locally in the tick.
     */
    private int landingTicks = 0;
    private static final int LANDING_BUFFER_TICKS = 8;
    /**
     * The counter values seen on the previous client tick; a higher current value means the server
     * restarted a counter.
     */
    private int lastTrackedPossessedJumpAnimTicks = 0;
    private int lastTrackedPossessedAttackAnimTicks = 0;
    /**
     * Last sampled client position during a replay. It is used to work out per-tick horizontal
     * displacement, because replays may not reflect the rider's input.
     */
    private double lastReplaySampleX = 0.0;
    private double lastReplaySampleZ = 0.0;
    private double replayHorizontalMotionSq = 0.0;
    private boolean hasReplaySample = false;
    
    /** When true, chasing, leaping and attacking are suppressed. */
    private boolean sceneMode = false;
    /** Ticks remaining before scene mode ends (-1 = no delay running). */
    private int sceneModeAttackDelay = -1;
    /** Whether this DemoDog is currently circling in scene mode. */
    private boolean isCircling = false;
    /** Assigned angle for circling formation (radians). */
    private double sceneAssignedAngle = 0.0;
    
    public DemoDogEntity(class_1299<? extends class_1321> entityType, class_1937 world) {
        super(entityType, world);
        this.field_6194 = 10;
        this.method_5941(class_7.field_9, 16.0f);
        this.method_5941(class_7.field_3, 64.0f);
        this.method_5941(class_7.field_14, 64.0f);
        this.method_5941(class_7.field_18, 0.0f);
    }
    
    /**
     * All navigation in this class, including goal pathing, comes from
     * SharedFireAwareNavigation.FireAwareMobNavigation built here.
     */
    @Override
    protected class_1408 method_5965(class_1937 world) {
        return new SharedFireAwareNavigation.FireAwareMobNavigation(this, world);
    }

    /**
     * Writes ForcedImmobile, Guarding and Vitality every time. Guard coordinates are written only
     * when guardPos is set, and the reader uses that absence to leave guardPos untouched.
     */
    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        nbt.method_10556("ForcedImmobile", this.isForcedImmobile());
        nbt.method_10556("Guarding", this.guarding);
        if (this.guardPos != null) {
            nbt.method_10569("GuardX", this.guardPos.method_10263());
            nbt.method_10569("GuardY", this.guardPos.method_10264());
            nbt.method_10569("GuardZ", this.guardPos.method_10260());
        }
        nbt.method_10569("Vitality", this.getVitality());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        // ForcedImmobile is applied only when the key exists, so a save without it keeps the
        // default false from method_5693.
        if (nbt.method_10545("ForcedImmobile")) this.setForcedImmobile(nbt.method_10577("ForcedImmobile"));
        // Guarding is read without a presence check, unlike the other keys.
        this.guarding = nbt.method_10577("Guarding");
        // GuardX alone decides whether all three coordinates are read; GuardY and GuardZ are
        // assumed to be written together with it.
        if (nbt.method_10545("GuardX")) {
            this.guardPos = new class_2338(nbt.method_10550("GuardX"), nbt.method_10550("GuardY"), nbt.method_10550("GuardZ"));
        }
        // Entities saved without a Vitality key load with full vitality rather than the default of
        // the NBT getter.
        if (nbt.method_10545("Vitality")) {
            this.setVitality(nbt.method_10550("Vitality"));
        } else {
            this.setVitality(MAX_VITALITY);
        }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        boolean damaged = super.method_5643(source, amount);
        // Share pain, sightings and fire panic with the hivemind
        if (damaged && this.method_37908() instanceof class_3218) {
            // The manager exists only when method_5682 returns a server, so every hivemind call
            // below is guarded by the null check on manager.
            HivemindManager manager = this.method_5682() != null ? HivemindManager.getInstance(this.method_5682()) : null;
            // Only untamed dogs hit by a player share the pain, so tamed dogs never draw their
            // pack's attention to a player.
            if (source.method_5529() instanceof class_1657 player && manager != null && !this.method_6181()) {
                // A sighting needs a line of sight from method_6057, but broadcastSharedPain below
                // runs even when the attacker is unseen.
                if (this.method_6057(player)) {
                    manager.reportSighting(this, player);
                }
                manager.broadcastSharedPain(this, amount);
            }
            // Damage matching the class_8103.field_42246 tag makes the pack panic, passing the
            // source position from method_5526. Unlike the player branch, this applies to tamed
            // dogs too.
            if (source.method_48789(class_8103.field_42246) && manager != null) {
                manager.broadcastPanic(this, source.method_5526());
            }
        }
        return damaged;
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 30.0)
                .method_26868(class_5134.field_23719, 0.38)
                .method_26868(class_5134.field_51578, 5.0)
                .method_26868(class_5134.field_23721, 6.0)
                .method_26868(class_5134.field_23717, 48.0)
                .method_26868(class_5134.field_23718, 0.3)
                .method_26868(class_5134.field_23724, 4.0);
    }
    
    /**
     * Each tracked key declared above gets its first value here. ANIMATION_PHASE starts at IDLE's
     * ordinal and VITALITY at 36000.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(ANIMATION_PHASE, AnimationPhase.IDLE.ordinal());
        builder.method_56912(IS_LEAPING, false);
        builder.method_56912(IS_POSSESSED, false);
        builder.method_56912(POSSESSED_JUMP_ANIM_TICKS, 0);
        builder.method_56912(POSSESSED_ATTACK_ANIM_TICKS, 0);
        builder.method_56912(POSSESSED_MOVEMENT_STATE, POSSESSION_MOVE_IDLE);
        builder.method_56912(POSSESSED_AIRBORNE, false);
        builder.method_56912(POSSESSED_LANDING_TICKS, 0);
        builder.method_56912(FORCED_IMMOBILE, false);
        builder.method_56912(FORCED_MOUTH_OPEN, false);
        builder.method_56912(VITALITY, MAX_VITALITY);
    }
    
    /**
     * Goals sharing a control flag compete by priority number, and the lower number wins. So
     * sitting, forced immobility, panic, rift use and scene circling all outrank guarding,
     * following, leaping and chasing.
     */
    @Override
    protected void method_5959() {
        // Priority 0: Swim
        this.field_6201.method_6277(0, new class_1347(this));
        // Priority 0: Sit when ordered
        this.field_6201.method_6277(0, new class_1386(this));
        
        // Priority 0: While forced immobile, block any AI movement before other goal types activate.
        this.field_6201.method_6277(0, new class_1352() {
            {
                // Claiming three control flags stops lower-priority goals that need any of them
                // from running while the dog is forced immobile.
                this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18407));
            }

            @Override
            public boolean method_6264() {
                return isForcedImmobile();
            }

            @Override
            public boolean method_6266() {
                return isForcedImmobile();
            }

            @Override
            public void method_6269() {
                // On activation the goal stops any current path and resets the phase, so the dog
                // does not keep a CHASING or FLEEING pose while frozen.
                method_5942().method_6340();
                setAnimationPhase(AnimationPhase.IDLE);
            }
        });

        // Priority 1: Fire-aware panic logic (scoped to DemoDog)
        this.field_6201.method_6277(1, new UnifiedFirePanicGoal(this, 1.4));
        // RiftUtilizationGoal is registered only when ImmersivePortalsCompat.isLoaded() reports
        // true at goal setup time.
        if (ImmersivePortalsCompat.isLoaded()) {
            this.field_6201.method_6277(1, new RiftUtilizationGoal(this, 1.2));
        }
        // Priority 1: Scene-mode circling (before guard/attack)
        this.field_6201.method_6277(1, new SceneCirclingGoal(this, 1.25));
        
        // Priority 2: Guard mode
        this.field_6201.method_6277(2, new GuardAreaGoal(this, 0.7, 1.2));
        
        // Priority 3: Follow owner
        this.field_6201.method_6277(3, new class_1350(this, 1.0, 10.0f, 2.0f));
        
        // Priority 4: Pack coordination
        this.field_6201.method_6277(4, new PackCoordinationGoal(this, 0.9));
        
        // Priority 5: Leap attack
        this.field_6201.method_6277(5, new DemoDogLeapGoal(this));
        
        // Priority 6: Chase the hunted target
        this.field_6201.method_6277(6, new SimpleChasingGoal(this, 1.2));
        
        // Priority 7: Wander
        this.field_6201.method_6277(7, new class_1394(this, 0.9));
        
        // Priority 8: Look at player
        this.field_6201.method_6277(8, new class_1361(this, class_1657.class, 8.0f));
        
        // Priority 9: Look around
        this.field_6201.method_6277(9, new class_1376(this));
        
        // Target selectors
        this.field_6185.method_6277(3, new class_1400<class_1657>(this, class_1657.class, 10, true, false, (entity) -> {
            // Player targeting excludes players for which method_7337 or method_7325 is true, and
            // it stops as soon as the dog is tamed.
            if (!(entity instanceof class_1657 player)) return false;
            // Ignore creative/spectator players
            if (player.method_7337() || player.method_7325()) return false;
            // Tamed DemoDogs don't hunt players
            return !method_6181();
        }));
        this.field_6185.method_6277(4, new class_1399(this).method_6318());
        // Any class_1296 can become a target except the five Upside Down types listed in
        // isUpsideDownAlly, and only while untamed.
        this.field_6185.method_6277(5, new class_1400<class_1296>(this, class_1296.class, 10, true, false, (entity) -> {
            return !method_6181() && !isUpsideDownAlly(entity);
        }));
    }

    /**
     * Every path that sets a target funnels through here. An ally is turned into null, and a real
     * target clears the sit state using the same two calls the owner interaction uses, so an
     * attacked sitting dog stands up to fight.
     */
    @Override
    public void method_5980(@Nullable class_1309 target) {
        if (isUpsideDownAlly(target)) {
            target = null;
        }
        super.method_5980(target);
        if (target != null) {
            this.method_24346(false);
            this.method_6179(false);
        }
    }

    /**
     * Returns false for null, so method_5980(null) passes through unchanged.
     */
    private static boolean isUpsideDownAlly(@Nullable class_1309 entity) {
        return entity instanceof DemoDogEntity
                || entity instanceof DemogorgonEntity
                || entity instanceof DemoBatEntity
                || entity instanceof MeatMonsterEntity
                || entity instanceof VecnaStalkerEntity;
    }
    
    public AnimationPhase getAnimationPhase() {
        // Indexes values() by the synced ordinal; a value outside 0 to 4 would throw here.
        return AnimationPhase.values()[this.field_6011.method_12789(ANIMATION_PHASE)];
    }
    
    public void setAnimationPhase(AnimationPhase phase) {
        this.field_6011.method_12778(ANIMATION_PHASE, phase.ordinal());
    }
    
    /** Whether this DemoDog is currently circling in scene mode. */
    public boolean isCircling() {
        return isCircling;
    }
    
    /** Set whether this DemoDog is circling. */
    public void setCircling(boolean circling) {
        this.isCircling = circling;
    }
    
    public boolean isLeaping() {
        return this.field_6011.method_12789(IS_LEAPING);
    }
    
    public void setLeaping(boolean leaping) {
        this.field_6011.method_12778(IS_LEAPING, leaping);
    }
    
    public boolean isPossessed() {
        return this.field_6011.method_12789(IS_POSSESSED);
    }
    
    /**
     * Turning possession on also clears phase, path and target. The tracking reset runs on both
     * transitions, so synced jump, attack and movement counters start from zero either way.
     */
    public void setPossessed(boolean possessed) {
        this.field_6011.method_12778(IS_POSSESSED, possessed);
        if (possessed) {
            this.setAnimationPhase(AnimationPhase.IDLE);
            this.method_5942().method_6340();
            this.method_5980(null);
        }
        this.resetPossessedAnimationTracking();
    }

    public boolean isForcedImmobile() {
        return this.field_6011.method_12789(FORCED_IMMOBILE);
    }

    /**
     * Stopping navigation here covers the gap until the next tick's immobile branch and the
     * priority-0 goal take over.
     */
    public void setForcedImmobile(boolean immobile) {
        this.field_6011.method_12778(FORCED_IMMOBILE, immobile);
        if (immobile) {
            this.method_5942().method_6340();
        }
    }
    
    public boolean isForcedMouthOpen() {
        return this.field_6011.method_12789(FORCED_MOUTH_OPEN);
    }
    
    public void setForcedMouthOpen(boolean open) {
        this.field_6011.method_12778(FORCED_MOUTH_OPEN, open);
    }
    
    public int getLeapCooldown() {
        return this.leapCooldown;
    }
    
    public void setLeapCooldown(int cooldown) {
        this.leapCooldown = cooldown;
    }
    
    public boolean isInSceneMode() {
        return sceneMode;
    }
    
    /**
     * Turning scene mode off also cancels a pending delay. Turning it on leaves any running
     * countdown in place.
     */
    public void setSceneMode(boolean enabled) {
        this.sceneMode = enabled;
        if (!enabled) {
            this.sceneModeAttackDelay = -1;
        }
    }
    
    public void setSceneAssignedAngle(double angle) {
        this.sceneAssignedAngle = angle;
    }
    
    public double getSceneAssignedAngle() {
        return sceneAssignedAngle;
    }
    
    /**
     * A positive value counts down once per server tick, and scene mode ends on the tick it
     * reaches 0. Example: 40 ends scene mode 40 ticks later. A value of 0 or -1 never counts down.
     */
    public void setSceneModeAttackDelay(int ticks) {
        this.sceneModeAttackDelay = ticks;
    }
    
    public boolean isGuarding() {
        return guarding;
    }
    
    /**
     * The guard setters are independent, so a caller must set both guarding and guardPos.
     * GuardAreaGoal and the owner interaction rely on the two staying consistent.
     */
    public void setGuarding(boolean guarding) {
        this.guarding = guarding;
    }
    
    public class_2338 getGuardPos() {
        return guardPos;
    }
    
    public void setGuardPos(class_2338 pos) {
        this.guardPos = pos;
    }
    
    // ========== Vitality System ==========
    
    /**
     * Gets the current vitality (0 to MAX_VITALITY).
     * At 18000 (15min), enter Angered mode.
     * At 9000 (7.5min), enter Enraged mode.
     * At 0, DemoDog dies.
     */
    public int getVitality() {
        return this.field_6011.method_12789(VITALITY);
    }
    
    /**
     * Sets the vitality value.
     */
    public void setVitality(int vitality) {
        // No clamping happens here. The tick caps regeneration at MAX_VITALITY, while drain can
        // push the value to zero or below.
        this.field_6011.method_12778(VITALITY, vitality);
    }

    // ========== FirePanicEntity Implementation ==========

    /**
     * Returns whether this DemoDog is currently scared of fire.
     * DemoDogs will panic and flee when on fire or fire is nearby.
     * The fear lingers for 60 ticks (3 seconds) after fire was last noticed.
     */
    @Override
    public boolean isScaredOfFire() {
        // Base check: cooldown active OR entity is burning
        // Then also check if fire is nearby
        return this.fearCooldown > 0 || this.method_5809() || this.isFireNearby();
    }

    /**
     * Switches to FLEEING only if the dog is not already fleeing, so repeated calls write nothing
     * new.
     */
    @Override
    public void onPanicStart() {
        if (this.getAnimationPhase() != AnimationPhase.FLEEING) {
            this.setAnimationPhase(AnimationPhase.FLEEING);
        }
    }

    @Override
    public void onPanicStop() {
        // Leaving panic returns to CHASING if a target is still set and to IDLE otherwise, and
        // only if this dog was actually FLEEING.
        if (this.getAnimationPhase() == AnimationPhase.FLEEING) {
            this.setAnimationPhase(this.method_5968() != null ? AnimationPhase.CHASING : AnimationPhase.IDLE);
        }
    }

    /**
     * Checks if fire is near this entity (within 4 blocks horizontally, 2 vertically).
     */
    private boolean isFireNearby() {
        // Scans a box 9 by 5 by 9 around the dog's block position, 405 block states, and returns
        // at the first match. isScaredOfFire and the tick both call it, so it can run more than
        // once per tick.
        class_2338 pos = this.method_24515();
        int range = 4;
        
        // Check horizontal range - 4 blocks
        for(int x = -range; x <= range; x++) {
            for(int y = -2; y <= 2; y++) {
                for(int z = -range; z <= range; z++) {
                    class_2338 checkPos = pos.method_10069(x, y, z);
                    class_2680 state = this.method_37908().method_8320(checkPos);
                    if (isFireBlock(state)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Taming takes precedence over owner commands, since the owner branch below excludes
        // THREE_MUSKETEERS.
        class_1799 itemStack = player.method_5998(hand);
        class_1792 item = itemStack.method_7909();
        // Use provided Three Musketeers item to tame this DemoDog
        if (item == ModItems.THREE_MUSKETEERS && !this.method_6181()) {
            // The item is used up on both sides unless the player's method_31549().field_7477 is
            // set; only the server rolls the taming chance.
            if (!player.method_31549().field_7477) {
                itemStack.method_7934(1);
            }

            if (!this.method_37908().field_9236) {
                // method_43048(3) yields 0, 1 or 2, so each attempt tames with one chance in
                // three.
                if (this.field_5974.method_43048(3) == 0) {
                    // On success the dog takes this player as owner, drops path and target, sits,
                    // and sends status byte 7. It also leaves the hivemind, so pack alerts and
                    // shared pain stop reaching it.
                    this.method_6170(player);
                    this.field_6189.method_6340();
                    this.method_5980(null);
                    this.method_24346(true);
                    this.method_37908().method_8421(this, (byte)7);
                    this.unregisterFromHivemind();
                } else {
                    // A failed attempt sends status byte 6 and still consumes the item.
                    this.method_37908().method_8421(this, (byte)6);
                }
            }

            return class_1269.field_5812;
        }

        // Owner commands respond only to hand class_1268.field_5808, so using the other hand does
        // not toggle the state a second time in one click.
        if (this.method_6181() && this.method_6171(player) && hand == class_1268.field_5808 && item != ModItems.THREE_MUSKETEERS) {
            if (!this.method_37908().field_9236) {
                // Sneaking toggles guarding. Guarding pins guardPos to the current block and
                // stands the dog up, while switching it off returns to following. Both paths clear
                // the target.
                if (player.method_5715()) {
                    if (this.guarding) {
                        this.guarding = false;
                        this.guardPos = null;
                        this.method_24346(false);
                        this.method_6179(false);
                        this.method_5980(null);
                        player.method_7353(class_2561.method_30163("Demodog is following."), true);
                    } else {
                        this.guarding = true;
                        this.guardPos = this.method_24515();
                        this.method_24346(false);
                        this.method_6179(false);
                        this.method_5980(null);
                        player.method_7353(class_2561.method_30163("Demodog is guarding this area."), true);
                    }
                } else {
                    // A plain click toggles sitting and always ends guarding. Example: a standing
                    // dog gets willSit true, sits and clears its path.
                    this.guarding = false;
                    this.guardPos = null;
                    boolean willSit = !this.method_24345();
                    this.method_24346(willSit);
                    this.method_6179(willSit);
                    this.field_6282 = false;
                    this.field_6189.method_6340();
                    this.method_5980(null);
                    player.method_7353(class_2561.method_30163(willSit ? "Demodog is sitting." : "Demodog is following."), true);
                }
            }

            return class_1269.field_5812;
        }

        return super.method_5992(player, hand);
    }

    /**
     * Returns null for every partner, so no offspring are created.
     */
    @Override
    @Nullable
    public class_1296 method_5613(class_3218 world, class_1296 other) {
        return null;
    }

    /**
     * Rejects every stack, so no stack is treated as accepted by method_6481; taming goes only
     * through THREE_MUSKETEERS in method_5992.
     */
    @Override
    public boolean method_6481(class_1799 stack) {
        return false;
    }
    
    private static boolean isFireBlock(class_2680 state) {
        // A block counts as fire if it carries the class_3481.field_21952 tag or is one of the
        // five listed class_2246 blocks.
        if (state.method_26164(class_3481.field_21952)) return true;
        if (state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089) || state.method_27852(class_2246.field_10164)
                || state.method_27852(class_2246.field_17350) || state.method_27852(class_2246.field_23860)) {
            return true;
        }
        return false;
    }
    
    
    @Override
    public void method_5773() {
        super.method_5773();

        // Client-only replay work runs before the possession branch so that it also happens for
        // possessed dogs.
        if (this.method_37908().field_9236) {
            this.updateReplayMotionSample();
            this.syncReplayPossessedAnimations();
        }

        // The server lowers both counters by one each tick. A jump started at 12 therefore reads
        // 11 on the next tick and reaches 0 twelve ticks later.
        if (!this.method_37908().field_9236) {
            if (this.field_6011.method_12789(POSSESSED_JUMP_ANIM_TICKS) > 0) {
                this.field_6011.method_12778(POSSESSED_JUMP_ANIM_TICKS, this.field_6011.method_12789(POSSESSED_JUMP_ANIM_TICKS) - 1);
            }
            if (this.field_6011.method_12789(POSSESSED_ATTACK_ANIM_TICKS) > 0) {
                this.field_6011.method_12778(POSSESSED_ATTACK_ANIM_TICKS, this.field_6011.method_12789(POSSESSED_ATTACK_ANIM_TICKS) - 1);
            }
        }

        // The possession branch runs on both sides and returns early. Cooldowns, vitality, fear,
        // scene delay and hivemind logic are all paused while possessed.
        if (this.isPossessed()) {
            // field_6017 is zeroed every possessed tick as well as in method_6091.
            this.field_6017 = 0.0f;
            this.method_5942().method_6340();
            // Clearing the target every tick undoes any target selector that picked one since the
            // last tick.
            this.method_5980(null);
            if (!this.method_24828()) {
                this.wasAirborne = true;
            } else if (this.wasAirborne) {
                this.wasAirborne = false;
                // On the touchdown tick landingTicks is set to 8 and then immediately lowered to 7
                // below. It stays above zero for that tick and the next 7.
                this.landingTicks = LANDING_BUFFER_TICKS;
            }
            if (this.landingTicks > 0) {
                this.landingTicks--;
            }
            this.updatePossessedAirTracking();
            return;
        }

        if (!this.method_37908().field_9236) {
            // Runs every non-possessed server tick; each tracked field is written only if it
            // differs from its idle value.
            this.resetPossessedAnimationTracking();
            // While forced immobile the method returns before cooldowns tick, so leap cooldown,
            // fear, scene delay and vitality all freeze.
            if (this.isForcedImmobile()) {
                this.method_5942().method_6340();
                // Setting velocity to class_243.field_1353 each tick keeps any leftover velocity
                // from moving the frozen dog.
                this.method_18799(class_243.field_1353);
                if (this.method_5968() != null) {
                    this.method_5980(null);
                }
                return;
            }
            // Decrement leap cooldown
            if (leapCooldown > 0) leapCooldown--;
            // Decrement fear cooldown
            if (fearCooldown > 0) fearCooldown--;
            // Blocks alert navigation below from repathing more often than every 40 ticks unless
            // the current path is finished.
            if (hivemindRepathCooldown > 0) hivemindRepathCooldown--;
            // Scene mode attack delay
            if (sceneModeAttackDelay > 0) {
                sceneModeAttackDelay--;
                // Scene mode ends exactly when the countdown hits 0; -1 or 0 never reach this
                // branch.
                if (sceneModeAttackDelay == 0) {
                    // Scene attack delay expired - leave scene mode
                    this.setSceneMode(false);
                }
            }

            // If tamed and following, periodically follow the owner into their dimension
            if (this.field_6012 % 20 == 0 && this.method_6181() && !this.method_24345() && !this.guarding) {
                // Checked once every 20 ticks and only for a tamed dog that is neither sitting nor
                // guarding. It looks up the owner by UUID in the server's player list.
                MinecraftServer server = this.method_5682();
                if (server != null && this.method_6139() != null) {
                    class_1657 owner = server.method_3760().method_14602(this.method_6139());
                    // Compares dimension keys, so an owner in the same dimension at any distance
                    // does not trigger a transfer.
                    if (owner != null && owner.method_37908().method_27983() != this.method_37908().method_27983()
                            && this.method_37908() instanceof class_3218 currentWorld) {
                        class_3218 ownerWorld = currentWorld.method_8503().method_3847(owner.method_37908().method_27983());
                        if (ownerWorld != null) {
                            // method_5731 receives the owner's world, position and view angles
                            // with class_243.field_1353 as velocity, placing the dog on the
                            // owner's spot in the new dimension.
                            this.method_5731(new class_5454(ownerWorld, owner.method_19538(), class_243.field_1353, owner.method_36454(), owner.method_36455(), e -> {}));
                        }
                    }
                }
            }
           
            // Tamed DemoDogs refill vitality in the Upside Down and lose it elsewhere
            if (this.method_6181()) {
                // Vitality applies only to tamed dogs; untamed dogs keep whatever value they have.
                boolean isUpsideDown = this.method_37908().method_27983().equals(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);

                // In the Upside Down vitality rises by 3 per tick, capped at 36000. From 0 a dog
                // refills in 12000 ticks, which is 10 minutes.
                if (isUpsideDown) {
                    // Vitality regen: 3 points every tick = 60 points per second
                    this.setVitality(Math.min(MAX_VITALITY, this.getVitality() + 3));

                    // Particles when vitality > 18000 in Upside Down dimension
                    if (this.field_6012 % 20 == 0 && this.getVitality() > 18_000 && this.method_37908() instanceof class_3218 sw2) {
                        // Ambient particles appear every 20 ticks only while vitality is above
                        // 18000 and the dog is in the Upside Down.
                        sw2.method_14199(class_2398.field_28803,
                                this.method_23317(), this.method_23318() + 0.5, this.method_23321(),
                                3, 0.3, 0.3, 0.3, 0.01);
                    }
                } else {
                    // Outside the Upside Down: 1 vitality point per tick
                    this.setVitality(this.getVitality() - 1);
                }


                // The checks run from lowest threshold to highest, so a value at or below 9000
                // always gets the Enraged effects and never the Angered ones. Example with drain
                // only: a full dog reaches 18000 after 18000 ticks (15 minutes), 9000 after 27000
                // ticks, and 0 after 36000 ticks.
                int vitality = this.getVitality();
                // At zero or below, the dog takes Float.MAX_VALUE damage from
                // method_48923().method_48825(). This is checked again every tick.
                if (vitality <= 0) {
                    // DemoDog dies from lack of vitality
                    this.method_5643(this.method_48923().method_48825(), Float.MAX_VALUE);
                } else if (vitality <= 9_000) {
                    // Enraged mode (7.5 min or below): particles + status effects
                    if (this.field_6012 % 40 == 0) {
                        // Effects last 60 ticks and are reapplied every 40, so they overlap and
                        // never lapse while enraged. The second effect uses amplifier 1.
                        this.method_6092(new class_1293(class_1294.field_5911, 60, 0));
                        this.method_6092(new class_1293(class_1294.field_5909, 60, 1));
                    }
                    if (this.field_6012 % 10 == 0 && this.method_37908() instanceof class_3218 sw2) {
                        sw2.method_14199(class_2398.field_11251,
                                this.method_23317(), this.method_23318() + 0.5, this.method_23321(), 5, 0.3, 0.5, 0.3, 0.02);
                    }
                } else if (vitality <= 18_000) {
                    // Angered mode (15 min or below): particles + status effect
                    if (this.field_6012 % 40 == 0) {
                        // Angered mode reapplies the same effect as Enraged's second one, but at
                        // amplifier 0, every 40 ticks for 60.
                        this.method_6092(new class_1293(class_1294.field_5909, 60, 0));
                    }
                    if (this.field_6012 % 20 == 0 && this.method_37908() instanceof class_3218 sw2) {
                        sw2.method_14199(class_2398.field_11251,
                                this.method_23317(), this.method_23318() + 0.5, this.method_23321(), 2, 0.2, 0.3, 0.2, 0.01);
                    }
                }
            }


            // Refreshing every tick means the 60-tick fear countdown only starts once the dog is
            // neither burning nor near fire.
            if (this.method_5809() || this.isFireNearby()) {
                this.fearCooldown = FEAR_DURATION_TICKS;
            }
            
            class_1309 target = this.method_5968();
            // Player targets for which method_7337 or method_7325 is true are dropped every tick,
            // however they were acquired.
            if (target instanceof class_1657 tp && (tp.method_7337() || tp.method_7325())) {
                this.method_5980(null);
                target = null;
            }

            // A target that is set but fails method_5805 counts as no target for the phase logic,
            // yet it stays assigned.
            boolean hasTarget = target != null && target.method_5805();

            // currentPhase is read once here. Later checks in this tick, including the hivemind
            // block, use this start-of-tick value even after the phase changes below.
            AnimationPhase currentPhase = this.getAnimationPhase();
            // The lost-sight counter only builds up across consecutive ticks that chase a player;
            // any other target type or phase resets it.
            if (!(target instanceof class_1657) || currentPhase != AnimationPhase.CHASING) {
                this.lostSightTicks = 0;
            }

            UUID currentTargetUUID = hasTarget ? target.method_5667() : null;
            // A change of target UUID re-arms the one-time sighting report. Example: a switch from
            // player A to player B makes B get reported on the first tick B is visible.
            if (this.lastTargetUUID == null || !this.lastTargetUUID.equals(currentTargetUUID)) {
                this.lastTargetUUID = currentTargetUUID;
                this.reportedCurrentTarget = false;
            }
            // Update animation phase based on state (but don't override LEAPING)
            if (currentPhase != AnimationPhase.LEAPING) {
                // LEAPING belongs to DemoDogLeapGoal. Otherwise fleeing continues until
                // isScaredOfFire is false, fear overrides chasing, a target chooses CIRCLING or
                // CHASING, and no target means IDLE.
                if (currentPhase == AnimationPhase.FLEEING) {
                    // If fleeing, check if we should stop
                    if (!this.isScaredOfFire()) {
                        this.setAnimationPhase(hasTarget ? AnimationPhase.CHASING : AnimationPhase.IDLE);
                    }
                } else if (this.isScaredOfFire()) {
                    // Start fleeing if scared - this has highest priority (after leaping)
                    this.setAnimationPhase(AnimationPhase.FLEEING);
                } else if (hasTarget) {
                    // isCircling is set from outside through setCircling; the tick only mirrors it
                    // into the phase.
                    if (this.isCircling()) {
                        // Circling mode - the SceneCirclingGoal handles this
                        if (currentPhase != AnimationPhase.CIRCLING) {
                            this.setAnimationPhase(AnimationPhase.CIRCLING);
                        }
                    } else {
                        if (currentPhase != AnimationPhase.CHASING) {
                            // Writing only on change keeps the tracked phase from being marked
                            // dirty every tick.
                            this.setAnimationPhase(AnimationPhase.CHASING);
                        }
                    }
                    
                    // Report player sightings to hivemind (only once per target)
                    if (target instanceof class_1657 player) {
                        // Sightings, position updates and the lost-sight counter all depend on
                        // this line of sight from method_6057.
                        boolean canSee = this.method_6057(player);
                        if (canSee) {
                            // Report this sighting only once per target acquisition
                            if (!this.reportedCurrentTarget) {
                                // reportPlayerSighting runs its own sight check again before
                                // informing the manager.
                                this.reportPlayerSighting(player);
                                this.reportedCurrentTarget = true;
                            }
                            // While the player stays visible, the shared target position is
                            // refreshed every 40 ticks, so the pack follows a moving player.
                            if (this.method_5682() != null && this.field_6012 % 40 == 0 && this.method_37908() instanceof class_3218 sw) {
                                HivemindManager.getInstance(this.method_5682())
                                              .updateTargetPosition(sw, player.method_19538());
                            }
                            this.lostSightTicks = 0;
                        } else {
                            // Hysteresis: don't immediately forget target on LOS break
                            this.lostSightTicks++;
                            // The target is forgotten only after more than 60 consecutive unseen
                            // ticks. Any visible tick resets the count to 0.
                            if (this.lostSightTicks > DemoDogEntity.LOST_SIGHT_FORGET_TICKS) {
                                // Actually drop target after sustained loss of sight (3 seconds)
                                this.method_5980(null);
                                // Clearing the locals lets the hivemind block below treat the dog
                                // as targetless in this same tick.
                                target = null;
                                hasTarget = false;
                                this.reportedCurrentTarget = false;
                                this.lostSightTicks = 0;
                            }
                        }
                    }
                } else if (currentPhase != AnimationPhase.IDLE) {
                    // Dropping to IDLE here can be overridden a few lines later by a pending
                    // hivemind alert.
                    this.setAnimationPhase(AnimationPhase.IDLE);
                }
            }
            
            // Handle hivemind alerts when no local target
            if (!hasTarget && this.hivemindAlerted && this.hivemindLastKnownPos != null) {
                // Uses the start-of-tick phase to skip fleeing or leaping dogs, then reads the
                // live phase to promote IDLE to CHASING, so the alert path animates as a chase.
                if (currentPhase != AnimationPhase.FLEEING && currentPhase != AnimationPhase.LEAPING) {
                    // Switching to CHASING also lets SimpleChasingGoal and DemoDogLeapGoal start
                    // once a target appears.
                    if (this.getAnimationPhase() == AnimationPhase.IDLE) {
                        this.setAnimationPhase(AnimationPhase.CHASING);
                    }
                    
                    // Navigate to hivemind position
                    if (!this.method_24345() && (this.hivemindRepathCooldown <= 0 || this.method_5942().method_6357())) {
                        // Each dog aims at its own fixed offset around the reported point rather
                        // than the point itself.
                        class_243 approachPos = this.getHivemindApproachPos(this.hivemindLastKnownPos);
                        this.method_5942().method_6337(approachPos.field_1352, approachPos.field_1351, approachPos.field_1350, 1.2);
                        // 40 ticks, or 2 seconds, between alert repaths unless the path finishes
                        // sooner.
                        this.hivemindRepathCooldown = 40;
                    }
                }
            }
        }
    }
    
    @Override
    public void reportPlayerSighting(class_1657 player) {
        if (!this.method_37908().field_9236 && this.method_5682() != null) {
            // A sighting is reported only when the player is visible; the call does nothing on the
            // client or without a server.
            if (!this.method_6057(player)) {
                return;
            }
            HivemindManager.getInstance(this.method_5682())
                          .reportSighting(this, player);
        }
    }
    
    @Override
    public void receiveHivemindAlert(UUID targetPlayerUUID, class_243 lastKnownPosition) {
        // A forced-immobile dog ignores alerts entirely and stores nothing, so it will not act on
        // the alert after being released.
        if (this.isForcedImmobile()) {
            return;
        }
        // The alert fields are stored before the server-side checks, so the tick's alert
        // navigation can act on them on both sides.
        this.hivemindTarget = targetPlayerUUID;
        this.hivemindLastKnownPos = lastKnownPosition;
        this.hivemindAlerted = true;
        
        if (!this.method_37908().field_9236 && this.method_5682() != null) {
            // Try to find the player
            class_1657 player = this.method_5682().method_3760().method_14602(targetPlayerUUID);
            // Alerts naming a player for which method_7337 or method_7325 is true go no further
            // here.
            if (player != null && (player.method_7337() || player.method_7325())) {
                return;
            }
            
            // Direct targeting needs the named player in the same world instance and in sight;
            // otherwise the dog only walks toward the reported point.
            if (player != null && player.method_37908() == this.method_37908() && this.method_6057(player)) {
                class_1309 currentTarget = this.method_5968();
                // Re-targets unless the current target is already that same live player, so
                // repeated alerts don't reset the target.
                if (currentTarget == null || !currentTarget.method_5805() || !(currentTarget instanceof class_1657) ||  !currentTarget.method_5667().equals(targetPlayerUUID)) {
                this.method_5980(player);
                }
            } else if (lastKnownPosition != null && this.method_5942().method_6357()) {
                // Walks to the offset point only if method_5942().method_6357() is true, so an
                // alert does not replace a path already in progress.
                class_243 approachPos = getHivemindApproachPos(lastKnownPosition);
                this.method_5942().method_6337(approachPos.field_1352, approachPos.field_1351, approachPos.field_1350, 1.2);
            }
        }
    }
    
    /**
     * Gets a slightly offset target pos near the last known player position
     * so packmates don't all pile onto the same block.
     */
    private class_243 getHivemindApproachPos(class_243 basePos) {
        // Folds both halves of the UUID into one seed, so each dog always gets the same offset and
        // does not jitter between repaths.
        long seed = this.method_5667().getMostSignificantBits() ^ this.method_5667().getLeastSignificantBits();
        // Bits 8 to 23 of the seed become an angle from 0 to 2π.
        double angle = ((seed >>> 8) & 0xFFFFL) / 65535.0 * Math.PI * 2.0;
        // Bits 24 to 31 become a radius from 2.5 to 6.0 blocks. Example: a byte of 0xFF gives 6.0,
        // and a 16-bit value of 16384 gives about 1.571 radians, so the point lands about 6 blocks
        // along +Z from the base.
        double radius = 2.5 + (((seed >>> 24) & 0xFFL) / 255.0) * 3.5;

        double offsetX = Math.cos(angle) * radius;
        double offsetZ = Math.sin(angle) * radius;
        // Only X and Z are offset; the height of the reported position is kept.
        return basePos.method_1031(offsetX, 0.0, offsetZ);
    }

    @Override
    public boolean isHivemindAlerted() {
        return this.hivemindAlerted;
    }
    
    @Override
    @Nullable
    public UUID getHivemindTarget() {
        return this.hivemindTarget;
    }
    
    @Override
    @Nullable
    public class_243 getHivemindLastKnownPosition() {
        return this.hivemindLastKnownPos;
    }
    
    @Override
    public void clearHivemindAlert() {
        this.hivemindTarget = null;
        this.hivemindLastKnownPos = null;
        this.hivemindAlerted = false;
    }
    
    @Override
    public void registerWithHivemind() {
        if (!this.method_37908().field_9236 && this.method_5682() != null) {
            HivemindManager.getInstance(this.method_5682())
                          .registerMember(this.method_5667());
        }
    }
    
    /**
     * The reinforcement rule is stored as a tag on the entity rather than a field, so it needs no
     * separate NBT key here.
     */
    @Override
    public boolean canCallReinforcements() {
        // DemoDogs that are themselves reinforcements cannot call for more
        return !this.method_5752().contains(REINFORCEMENT_TAG);
    }

    /**
     * Passing false adds the tag, which makes canCallReinforcements false; passing true removes
     * it.
     */
    @Override
    public void setCanCallReinforcements(boolean canCall) {
        // Persist this rule on the mob itself as a command tag.
        if (canCall) {
            this.method_5752().remove(REINFORCEMENT_TAG);
        } else {
            this.method_5752().add(REINFORCEMENT_TAG);
        }
    }
    
    @Override
    public void unregisterFromHivemind() {
        // Membership is keyed by UUID, the same key registerWithHivemind uses.
        if (!this.method_37908().field_9236 && this.method_5682() != null) {
            HivemindManager.getInstance(this.method_5682())
                          .removeMember(this.method_5667());
        }
    }
    
    /**
     * Runs after the superclass removal logic. unregisterFromHivemind itself skips the client and
     * the case of no server.
     */
    @Override
    public void method_36209() {
        super.method_36209();
        // Clean up hivemind registration on removal.
        this.unregisterFromHivemind();
    }

    /**
     * Four controllers run at once. Movement and face choose looping poses every frame from synced
     * state. The leap and attack controllers always return STOP and play only when triggerAnim
     * names their "leap" or "attack" clip.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Movement animations controller (always active)
        controllers.add(new AnimationController<>(this, "movement_controller", 4, state -> {
            // Possession rendering applies when IS_POSSESSED is set or a player is the controlling
            // passenger.
            if (this.isPossessionRenderActive()) {
                // Three sources can hold the leap pose: the synced jump counter, the synced
                // airborne flag, or the local method_24828() being false. The pose appears even
                // before the server's flag arrives.
                if (this.getPossessedJumpAnimTicks() > 0 || this.isPossessedAirborne() || !this.method_24828()) {
                    return state.setAndContinue(LEAP_HOLD_ANIM);
                }
                // After touchdown, either the synced or the local landing counter shows WALK_ANIM
                // briefly instead of snapping straight to idle or run.
                if (this.getPossessedLandingTicks() > 0 || this.landingTicks > 0) {
                    return state.setAndContinue(WALK_ANIM);
                }

                int movementState = this.getEffectivePossessedMovementState();

                if (movementState == POSSESSION_MOVE_RUN) {
                    return state.setAndContinue(RUN_ANIM);
                }
                if (movementState == POSSESSION_MOVE_WALK) {
                    return state.setAndContinue(WALK_ANIM);
                }
                return state.setAndContinue(IDLE_ANIM);
            }

            AnimationPhase phase = this.getAnimationPhase();

            // Forced immobility overrides sitting and every phase, so a frozen dog always shows
            // IDLE_ANIM.
            if (this.isForcedImmobile()) {
                return state.setAndContinue(IDLE_ANIM);
            }

            // Sitting pose
            if (this.method_6172()) {
                return state.setAndContinue(SIT_ANIM);
            }
            
            // If leaping, stop this controller and let leap_controller handle it
            if (phase == AnimationPhase.LEAPING) {
                // Stopping here frees the bones for the triggered leap clip on leap_controller.
                return PlayState.STOP;
            }
            
            // Run for both chasing and fleeing
            if (phase == AnimationPhase.CHASING || phase == AnimationPhase.FLEEING) {
                // CHASING and FLEEING both use RUN_ANIM, so fleeing looks like running with the
                // face closed.
                return state.setAndContinue(RUN_ANIM);
            }
            
            // While circling, play walk animation
            if (phase == AnimationPhase.CIRCLING) {
                return state.setAndContinue(WALK_ANIM);
            }
            
            // Moving normally (hivemind alerted, wandering, etc)
            if (state.isMoving()) {
                // Covers movement outside the phase machine, such as wandering, following the
                // owner, guard patrol or alert travel while IDLE.
                return state.setAndContinue(WALK_ANIM);
            }
            
            // Idle
            return state.setAndContinue(IDLE_ANIM);
        }));
        
        // Face animations controller - handles face opening
        controllers.add(new AnimationController<>(this, "face_controller", 5, state -> {
            if (this.isPossessionRenderActive()) {
                // While possessed or ridden, open the mouth only when running.
                int movementState = this.getEffectivePossessedMovementState();

                // While possessed, the mouth opens only when the effective movement state is run;
                // walk and idle keep it closed.
                if (movementState == POSSESSION_MOVE_RUN) {
                    return state.setAndContinue(FACE_OPEN_MOUTH_ONLY);
                }
                return state.setAndContinue(FACE_CLOSED_MOUTH_ONLY);
            }

            // FORCED_MOUTH_OPEN outranks every phase but not the possession branch above.
            if (this.isForcedMouthOpen()) {
                return state.setAndContinue(FACE_OPEN_HOLD_CHASE_ANIM);
            }

            AnimationPhase phase = this.getAnimationPhase();

            // During leap: hold the face open animation
            if (phase == AnimationPhase.LEAPING) {
                return state.setAndContinue(FACE_OPEN_HOLD_CHASE_ANIM);
            }

            if (phase == AnimationPhase.CHASING) {
                return state.setAndContinue(FACE_OPEN_HOLD_CHASE_ANIM);
            }
            
            // For IDLE, FLEEING and CIRCLING the face controller stops, leaving the face to the
            // model's default pose.
            return PlayState.STOP;
        }));
        
        // Leap animation controller - plays once on trigger
        controllers.add(new AnimationController<>(this, "leap_controller", 2, state -> {
            // This controller never plays on its own; DemoDogLeapGoal, method_6091 and the replay
            // sync start it through triggerAnim.
            return PlayState.STOP;
        }).triggerableAnim("leap", LEAP_ANIM));
        
        // Attack controller - plays once on trigger
        controllers.add(new AnimationController<>(this, "attack_controller", 1, state -> {
            return PlayState.STOP;
        }).triggerableAnim("attack", ATTACK_ANIM));
    }
    
    @Override
    @Nullable
    public class_1309 method_5642() {
        // A riding player counts as the controller, which is what makes method_6091 take the
        // ridden branch.
        if (this.method_31483() instanceof class_1657 player) {
            return player;
        }
        return super.method_5642();
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        if (passenger instanceof class_1657) {
            // A player may mount only when method_5685() is empty, so there is at most one
            // passenger once a player rides.
            return this.method_5685().isEmpty();
        }
        return super.method_5818(passenger);
    }

    public void startPossessedAttackAnimation() {
        if (!this.method_37908().field_9236) {
            // The counter is set only on the server, but the animation is triggered on whichever
            // side calls this.
            this.field_6011.method_12778(POSSESSED_ATTACK_ANIM_TICKS, POSSESSED_ATTACK_TRIGGER_TICKS);
        }
        this.triggerAnim("attack_controller", "attack");
    }
    
    @Override
    public void method_6091(class_243 movementInput) {
        // The ridden branch replaces the normal input with the controller's strafe and forward
        // values and the dog's look with the controller's.
        if (this.method_5642() instanceof class_1657 controller) {
            float yaw = controller.method_36454();
            float pitch = controller.method_36455();

            // The current and previous yaw and pitch are all set to the controller's, so the dog
            // snaps to the rider's view without interpolating from an old heading.
            this.method_36456(yaw);
            this.field_5982 = yaw;
            this.method_36457(pitch);
            this.field_6004 = pitch;
            this.method_5710(yaw, pitch);

            this.field_6241 = yaw;
            this.field_6259 = yaw;
            // The old body yaw is saved before easing field_6283 toward the rider's yaw with
            // class_3532.method_17821 and factor 0.3, so the body turns gradually while the head
            // snaps.
            this.field_6220 = this.field_6283;
            this.field_6283 = class_3532.method_17821(0.3f, this.field_6283, yaw);

            float sideways = controller.field_6212;
            float forward = controller.field_6250;
            // Backward or zero forward input is scaled by 0.25. Example: -1.0 becomes -0.25, while
            // forward input keeps full strength.
            if (forward <= 0.0f) {
                forward *= 0.25f;
            }

            // The jump flag comes through LivingEntityJumpAccessor. A leap fires only when
            // method_24828 is true, so a held key re-leaps on each touchdown rather than each
            // tick.
            if (((LivingEntityJumpAccessor)controller).strangerthings$isJumping() && this.method_24828()) {
                float yawRad = this.method_36454() * ((float)Math.PI / 180);
                // The forward vector is (-sin yaw, cos yaw) times 0.5. Example: yaw 0 adds +0.5 to
                // Z, and yaw 90 adds -0.5 to X. Vertical speed is set to 0.7 rather than added to.
                double leapForwardX = -Math.sin(yawRad) * 0.5;
                double leapForwardZ = Math.cos(yawRad) * 0.5;
                class_243 vel = this.method_18798();
                this.method_18800(vel.field_1352 + leapForwardX, 0.7, vel.field_1350 + leapForwardZ);
                this.field_6017 = 0.0f;
                if (!this.method_37908().field_9236) {
                    // Only the server arms the synced jump counter, while both sides trigger the
                    // leap clip at once.
                    this.field_6011.method_12778(POSSESSED_JUMP_ANIM_TICKS, POSSESSED_JUMP_TRIGGER_TICKS);
                }
                this.triggerAnim("leap_controller", "leap");
            }

            // Movement speed is taken from the class_5134.field_23719 attribute, 0.38 in
            // createAttributes, before the superclass applies the rider's input.
            this.method_6125((float)this.method_45325(class_5134.field_23719));
            super.method_6091(new class_243(sideways, movementInput.field_1351, forward));
            // Only the server records the movement state, using both the input and the resulting
            // velocity.
            this.updatePossessedMovementTracking(controller, sideways, forward);
            // Cleared again after the superclass movement, which can change field_6017 during the
            // move.
            this.field_6017 = 0.0f;
            return;
        }

        super.method_6091(movementInput);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    private int getPossessedJumpAnimTicks() {
        return this.field_6011.method_12789(POSSESSED_JUMP_ANIM_TICKS);
    }

    private boolean isPossessionRenderActive() {
        return this.isPossessed() || this.method_5642() instanceof class_1657;
    }

    private int getPossessedMovementState() {
        return this.field_6011.method_12789(POSSESSED_MOVEMENT_STATE);
    }

    /**
     * Picks a movement state from three sources in order: replay displacement, then local rider
     * input, then the synced value. The synced value alone covers possession without a local
     * rider.
     */
    private int getEffectivePossessedMovementState() {
        int syncedState = this.getPossessedMovementState();

        if (FlashbackReplayCompat.isInReplay()) {
            int replayState = getReplayDerivedMovementState();
            // A replay with no measurable motion falls back to the synced value instead of forcing
            // idle.
            return replayState != POSSESSION_MOVE_IDLE ? replayState : syncedState;
        }

        if (this.method_31483() instanceof class_1657 rider) {
            class_1309 controller = rider;
            // Input above 0.05 on either axis counts as moving; method_5624 then chooses run over
            // walk.
            boolean moving = Math.abs(controller.field_6212) > 0.05f || Math.abs(controller.field_6250) > 0.05f;
            if (!moving) {
                return POSSESSION_MOVE_IDLE;
            }
            return controller.method_5624() ? POSSESSION_MOVE_RUN : POSSESSION_MOVE_WALK;
        }

        return syncedState;
    }

    private int getReplayDerivedMovementState() {
        // Thresholds are squared distances per tick. Above 0.01 means faster than 0.1 blocks per
        // tick (2 blocks per second) and counts as run. Above 0.0004 means faster than 0.02 blocks
        // per tick (0.4 per second) and counts as walk.
        if (this.replayHorizontalMotionSq > 0.01) {
            return POSSESSION_MOVE_RUN;
        }
        if (this.replayHorizontalMotionSq > 0.0004) {
            return POSSESSION_MOVE_WALK;
        }
        return POSSESSION_MOVE_IDLE;
    }

    private boolean isPossessedAirborne() {
        return this.field_6011.method_12789(POSSESSED_AIRBORNE);
    }

    private int getPossessedLandingTicks() {
        return this.field_6011.method_12789(POSSESSED_LANDING_TICKS);
    }

    /**
     * The dog counts as moving when either input exceeds 0.05 or horizontalSpeedSq exceeds 0.0009
     * (0.03 blocks per tick). It counts as running when the rider's method_5624 is true or
     * horizontalSpeedSq exceeds 0.02 (about 0.14 blocks per tick), so a leap's momentum shows as
     * running even without input.
     */
    private void updatePossessedMovementTracking(@Nullable class_1657 rider, float sideways, float forward) {
        if (this.method_37908().field_9236) {
            return;
        }

        int movementState = POSSESSION_MOVE_IDLE;
        double horizontalSpeedSq = this.method_18798().method_37268();
        boolean moving = Math.abs(sideways) > 0.05f || Math.abs(forward) > 0.05f || horizontalSpeedSq > 0.0009;

        if (moving) {
            boolean running = (rider != null && rider.method_5624()) || horizontalSpeedSq > 0.0200;
            movementState = running ? POSSESSION_MOVE_RUN : POSSESSION_MOVE_WALK;
        }

        // Written only on change, so a steady state does not resend the tracked value every tick.
        if (this.field_6011.method_12789(POSSESSED_MOVEMENT_STATE) != movementState) {
            this.field_6011.method_12778(POSSESSED_MOVEMENT_STATE, movementState);
        }
    }

    private void updatePossessedAirTracking() {
        if (this.method_37908().field_9236) {
            return;
        }

        // Sent only while possessed, since the tick calls this from its possession branch; each
        // field is written only if it changed.
        boolean airborne = !this.method_24828();
        if (this.field_6011.method_12789(POSSESSED_AIRBORNE) != airborne) {
            this.field_6011.method_12778(POSSESSED_AIRBORNE, airborne);
        }
        if (this.field_6011.method_12789(POSSESSED_LANDING_TICKS) != this.landingTicks) {
            this.field_6011.method_12778(POSSESSED_LANDING_TICKS, this.landingTicks);
        }
    }

    /**
     * Returns every possession field to its idle value. Each write is guarded by a comparison
     * because the tick calls this on every non-possessed server tick.
     */
    private void resetPossessedAnimationTracking() {
        if (this.method_37908().field_9236) {
            return;
        }

        if (this.field_6011.method_12789(POSSESSED_MOVEMENT_STATE) != POSSESSION_MOVE_IDLE) {
            this.field_6011.method_12778(POSSESSED_MOVEMENT_STATE, POSSESSION_MOVE_IDLE);
        }
        if (this.field_6011.method_12789(POSSESSED_AIRBORNE)) {
            this.field_6011.method_12778(POSSESSED_AIRBORNE, false);
        }
        if (this.field_6011.method_12789(POSSESSED_LANDING_TICKS) != 0) {
            this.field_6011.method_12778(POSSESSED_LANDING_TICKS, 0);
        }
        if (this.field_6011.method_12789(POSSESSED_JUMP_ANIM_TICKS) != 0) {
            this.field_6011.method_12778(POSSESSED_JUMP_ANIM_TICKS, 0);
        }
        if (this.field_6011.method_12789(POSSESSED_ATTACK_ANIM_TICKS) != 0) {
            this.field_6011.method_12778(POSSESSED_ATTACK_ANIM_TICKS, 0);
        }
    }

    private void updateReplayMotionSample() {
        // Leaving replay clears the sample, so the next replay does not measure a jump from a
        // stale position.
        if (!FlashbackReplayCompat.isInReplay()) {
            this.hasReplaySample = false;
            this.replayHorizontalMotionSq = 0.0;
            return;
        }

        double x = this.method_23317();
        double z = this.method_23321();
        if (this.hasReplaySample) {
            double dx = x - this.lastReplaySampleX;
            double dz = z - this.lastReplaySampleZ;
            this.replayHorizontalMotionSq = dx * dx + dz * dz;
        } else {
            // The first tick of a replay only stores a position and reports zero motion, because
            // there is no earlier sample to compare.
            this.replayHorizontalMotionSq = 0.0;
            this.hasReplaySample = true;
        }

        this.lastReplaySampleX = x;
        this.lastReplaySampleZ = z;
    }

    /**
     * Detects a counter restart by comparing with the previous client tick. Example: 0 then 12
     * triggers the clip, while 12 then 11 does not. Outside a replay the last values are still
     * updated, so entering replay mid-countdown does not fire a stale trigger.
     */
    private void syncReplayPossessedAnimations() {
        int trackedJumpTicks = this.getPossessedJumpAnimTicks();
        int trackedAttackTicks = this.field_6011.method_12789(POSSESSED_ATTACK_ANIM_TICKS);

        if (FlashbackReplayCompat.isInReplay()) {
            if (trackedJumpTicks > this.lastTrackedPossessedJumpAnimTicks) {
                this.triggerAnim("leap_controller", "leap");
            }
            if (trackedAttackTicks > this.lastTrackedPossessedAttackAnimTicks) {
                this.triggerAnim("attack_controller", "attack");
            }
        }

        this.lastTrackedPossessedJumpAnimTicks = trackedJumpTicks;
        this.lastTrackedPossessedAttackAnimTicks = trackedAttackTicks;
    }
    /**
     * Returns the same world as method_37908, exposed through the class_1924 return type.
     */
    public class_1924 method_48926() {
        return super.method_37908();
    }
    
    /**
     * Goal that makes DemoDog chase its current target.
     * Uses hivemind attack timing to prevent large packs from all attacking at once.
     */
    public static class SimpleChasingGoal extends class_1352 {
        private final DemoDogEntity demodog;
        private final double speed;
        private int attackCooldown = 0;
        private int pathRecalcCooldown = 0;
        private boolean registeredAttacker = false;
        /**
         * -1 marks that no path speed has been used yet, which forces speedChanged true on the
         * first out-of-range tick.
         */
        private double lastMoveSpeed = -1.0;
        private int chaseTicks = 0;
        /**
         * Over the first 15 ticks of a chase, speed ramps from 70 percent to 100 percent of the
         * distance-based speed.
         */
        private static final int SPEED_RAMP_TICKS = 15;
        private static final double START_SPEED_MULT = 0.70;
        private int stuckFrames = 0;
        /**
         * Three consecutive slow ticks more than 3 blocks from the target count as stuck and force
         * a nudged repath.
         */
        private static final int STUCK_THRESHOLD = 3;

        // Tunables (20 ticks = 1 second attack cooldown, 2 block range)
        private static final int ATTACK_COOLDOWN_TICKS = 20;
        // Tight melee range
        private static final double ATTACK_RANGE = 2.0;
        /**
         * Targets closer than 12 blocks repath every 6 ticks and farther ones every 35; no repath
         * comes sooner than every 3 ticks unless stuck or out of path.
         */
        private static final int PATH_RECALC_INTERVAL_FAR = 35;
        private static final int PATH_RECALC_INTERVAL_CLOSE = 6;
        private static final int MIN_PATH_RECALC_INTERVAL = 3;
        
        public SimpleChasingGoal(DemoDogEntity demodog, double speed) {
            this.demodog = demodog;
            this.speed = speed;
            // Claims two control flags, and DemoDogLeapGoal claims field_18405 too. At priority 5
            // the leap can displace this priority-6 chase.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }
        
        @Override
        public boolean method_6264() {
            if (this.demodog.isScaredOfFire()) {
                return false;
            }
            if (this.demodog.method_24345()) {
                return false;
            }
            if (this.demodog.isInSceneMode()) {
                return false;
            }
            class_1309 target = this.demodog.method_5968();
            if (target != null && target.method_5805()) {
                // The goal runs only while the tick's state machine holds CHASING. Fleeing,
                // circling or leaping all end it through method_6266.
                return this.demodog.getAnimationPhase() == DemoDogEntity.AnimationPhase.CHASING;
            }
            return false;
        }
        
        @Override
        public boolean method_6266() {
            if (this.demodog.isScaredOfFire()) {
                return false;
            }
            if (this.demodog.method_24345()) {
                return false;
            }
            if (this.demodog.isInSceneMode()) {
                return false;
            }
            class_1309 target = this.demodog.method_5968();
            if (target != null && target.method_5805()) {
                return this.demodog.getAnimationPhase() == DemoDogEntity.AnimationPhase.CHASING;
            }
            return false;
        }
        
        @Override
        public void method_6269() {
            this.attackCooldown = 0;
            this.pathRecalcCooldown = 0;
            this.registeredAttacker = false;
            this.lastMoveSpeed = -1.0;
            this.chaseTicks = 0;
            this.stuckFrames = 0;
            
            class_1309 target = this.demodog.method_5968();
            if (target != null) {
                // The first path uses 70 percent speed, 0.84 for the registered speed of 1.2,
                // matching the start of the ramp.
                this.demodog.method_5942().method_6335(target, this.speed * START_SPEED_MULT);
            }
        }
        
        @Override
        public void method_6268() {
            class_1309 target = this.demodog.method_5968();
            if (target == null) return;
            
            // chaseTicks drives the speed ramp and is reset only when the goal starts or stops.
            this.chaseTicks++;
            
            double dist = this.demodog.method_5739(target);
            
            MinecraftServer server = this.demodog.method_5682();
            HivemindManager manager = server != null ? HivemindManager.getInstance(server) : null;
            
            // Check if in attack range
            if (dist <= ATTACK_RANGE) {
                // Inside 2 blocks the dog stops pathing and only turns to face the target; the
                // attack is at the end of the method.
                this.demodog.method_5942().method_6340();
                this.demodog.method_5988().method_6226(target, 30.0f, 30.0f);
                this.stuckFrames = 0;
                
                // Check with hivemind if we can attack this target
                if (manager != null) {
                    boolean canAttack = manager.canAttackNow(this.demodog.method_5667(), server);
                    // A dog not allowed to attack gives up its slot and returns early. It skips
                    // both the attack and the cooldown decrement, so it waits in place with its
                    // cooldown frozen.
                    if (!canAttack) {
                        // We're waiting in the attack queue
                        if (this.registeredAttacker) {
                            manager.unregisterAttack(this.demodog.method_5667());
                            this.registeredAttacker = false;
                        }
                        return;
                    }
                    
                    // We can attack - register if not already
                    if (!registeredAttacker) {
                        // The first allowed tick registers the slot, and every later in-range tick
                        // refreshes it.
                        manager.registerAttack(this.demodog.method_5667(), server);
                        registeredAttacker = true;
                    } else {
                        // Refresh attack registration
                        manager.refreshAttack(this.demodog.method_5667(), server);
                    }
                }
            } else {
                // Not in range - release attack registration
                if (manager != null && this.registeredAttacker) {
                    // Leaving melee range frees the slot right away so a packmate can take it.
                    manager.unregisterAttack(this.demodog.method_5667());
                    this.registeredAttacker = false;
                }
                
                // Move toward target
                this.pathRecalcCooldown++;

                // Adaptive path recalculation based on how far target is
                class_11 currentPath = this.demodog.method_5942().method_6345();
                // Example: at 10 blocks the interval is 6 ticks, and at 20 blocks it is 35.
                int desiredInterval = dist < 12 ? PATH_RECALC_INTERVAL_CLOSE : PATH_RECALC_INTERVAL_FAR;
                // A speed-squared value below 0.02 counts as slow only beyond 3 blocks, so a dog
                // closing in or waiting near the target is not treated as stuck.
                boolean lowVelocity = this.demodog.method_18798().method_37268() < 0.02 && dist > 3.0;
                if (lowVelocity) this.stuckFrames++; else this.stuckFrames = 0;
                boolean stuck = this.stuckFrames >= STUCK_THRESHOLD;

                boolean needsRecalc =
                        this.pathRecalcCooldown >= Math.max(desiredInterval, MIN_PATH_RECALC_INTERVAL)
                        || currentPath == null
                        || currentPath.method_46()
                        || stuck;

                // Calculate desired speed based on distance, ramping up at the start of the chase
                double speedMultiplier = Math.min(1.0, START_SPEED_MULT + (1.0 - START_SPEED_MULT) * (this.chaseTicks / (double) SPEED_RAMP_TICKS));
                // Example: with speed 1.2 at 10 blocks and chaseTicks 5, the multiplier is 0.7 +
                // 0.3 × 5 / 15 = 0.8, giving 0.96.
                double moveSpeed = this.getChaseSpeed(dist) * speedMultiplier;

                // Only recalculate path if cooldown passed OR speed changed significantly
                boolean speedChanged = this.lastMoveSpeed < 0 || Math.abs(moveSpeed - this.lastMoveSpeed) > 0.05;

                // A speed change alone can trigger a repath, but never sooner than 3 ticks after
                // the last one, unless stuck or out of path.
                if ((needsRecalc || speedChanged) && (this.pathRecalcCooldown >= MIN_PATH_RECALC_INTERVAL || stuck || currentPath == null || currentPath.method_46())) {
                    this.pathRecalcCooldown = 0;

                    // Anticipate player movement when close enough
                    double targetX = target.method_23317();
                    double targetY = target.method_23318();
                    double targetZ = target.method_23321();
                    // Within 12 blocks and in sight, the aim point leads the target by 8 ticks of
                    // its current velocity. Example: an X velocity of 0.2 shifts the aim 1.6
                    // blocks.
                    if (dist < 12 && this.demodog.method_6057(target)) {
                        class_243 targetVel = target.method_18798();
                        double leadDist = 8.0;
                        targetX += targetVel.field_1352 * leadDist;
                        targetZ += targetVel.field_1350 * leadDist;
                    }

                    if (stuck) {
                        // Small random nudge to break deadlocks against doors/corners
                        targetX += (this.demodog.method_59922().method_43058() - 0.5) * 1.5;
                        // Each coordinate moves by up to 0.75 blocks either way, and the stuck
                        // counter starts over.
                        targetZ += (this.demodog.method_59922().method_43058() - 0.5) * 1.5;
                        this.stuckFrames = 0;
                    }

                    // When close and visible, move to the predicted position; otherwise path to the target entity
                    boolean pathStarted = false;
                    // The predicted point is used only within 8 blocks and in sight. If
                    // method_6337 does not start a path, the dog paths to the entity instead.
                    if (dist < 8 && this.demodog.method_6057(target)) {
                        pathStarted = this.demodog.method_5942().method_6337(targetX, targetY, targetZ, moveSpeed);
                    }
                    if (!pathStarted) {
                        this.demodog.method_5942().method_6335(target, moveSpeed);
                    }
                    // Stored only when a repath happened, so speedChanged compares with the speed
                    // of the last path issued.
                    this.lastMoveSpeed = moveSpeed;
                }
            }
            
            // Decrement attack cooldown
            if (this.attackCooldown > 0) {
                // Runs every tick that was not cut short by the queue check, including
                // out-of-range ticks, so a dog can arrive with its cooldown already expired.
                this.attackCooldown--;
            }
            
            // Attack if in range and cooldown is ready - but never in scene mode
            // (scene-mode DemoDogs only approach, they don't attack)
            if (dist <= ATTACK_RANGE && this.attackCooldown <= 0 && !this.demodog.isInSceneMode()) {
                // One hit every 20 ticks at most. The scene-mode check repeats method_6264's
                // condition in case scene mode switched on during this tick.
                this.demodog.method_6121(target);
                this.attackCooldown = ATTACK_COOLDOWN_TICKS;
            }
        }
        
        @Override
        public void method_6270() {
            // Stopping always clears the path and releases any slot, so a dog interrupted by fire
            // or sitting does not block the pack's queue.
            this.demodog.method_5942().method_6340();
            this.lastMoveSpeed = -1.0;
            this.chaseTicks = 0;
            this.stuckFrames = 0;
            
            if (this.registeredAttacker) {
                MinecraftServer server = this.demodog.method_5682();
                if (server != null) {
                    HivemindManager.getInstance(server).unregisterAttack(this.demodog.method_5667());
                }
                this.registeredAttacker = false;
            }
        }
        
        /**
         * Gets the chase speed based on distance to target.
         * Slightly slower when far, slower still when close for more precise attacks.
         */
        private double getChaseSpeed(double distance) {
            // Example with speed 1.2: beyond 16 blocks 1.08, under 5 blocks 0.96, otherwise 1.2.
            if (distance > 16.0) {
                // Far away - slightly reduced speed
                return this.speed * 0.9;
            } else if (distance < 5.0) {
                // Close - slow down for more controlled movement
                return this.speed * 0.8;
            }
            // Normal distance - full chase speed
            return this.speed;
        }
    }
    
    /**
     * Goal that makes DemoDog leap at targets.
     * Uses hivemind attack timing to prevent large packs from all leaping at once.
     */
    public static class DemoDogLeapGoal extends class_1352 {
        private final DemoDogEntity demodog;
        private class_1309 target;
        /**
         * Counts ticks after launch; it stays 0 during the windup.
         */
        private int ticksInAir = 0;
        private boolean registeredAttacker = false;
        private int windupTicks = 0;
        private boolean inWindup = false;
        
        /**
         * The windup lasts 4 ticks of standing and facing the target before velocity is applied.
         */
        private static final int WINDUP_TICKS = 4;
        /**
         * Set when a leap starts and lowered only by the entity tick while not possessed or forced
         * immobile.
         */
        private static final int LEAP_COOLDOWN_TICKS = 45; // 2.25 seconds between leaps
        private static final double LEAP_HORIZONTAL_FORCE = 1.1;
        private static final double LEAP_VERTICAL_FORCE = 0.5;
        /**
         * Leaps start only when the target is between 3 and 8 blocks away, inclusive.
         */
        private static final double LEAP_MIN_DIST = 3.0;
        private static final double LEAP_MAX_DIST = 8.0;
        
        public DemoDogLeapGoal(DemoDogEntity demodog) {
            this.demodog = demodog;
            // Shares field_18405 with SimpleChasingGoal but not its other flag.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18407));
        }
        
        @Override
        public boolean method_6264() {
            if (this.demodog.isScaredOfFire()) {
                return false;
            }
            if (this.demodog.method_24345()) {
                return false;
            }
            if (this.demodog.isInSceneMode()) {
                return false;
            }
            // Leaping requires CHASING, so the tick's state machine gates it just as it gates the
            // chase.
            if (this.demodog.getAnimationPhase() != DemoDogEntity.AnimationPhase.CHASING) {
                return false;
            }
            if (this.demodog.getLeapCooldown() > 0) {
                return false;
            }
            
            // Check with hivemind if we can attack
            MinecraftServer server = this.demodog.method_5682();
            if (server != null) {
                HivemindManager manager = HivemindManager.getInstance(server);
                // The attack queue is consulted before target and distance, so a dog waiting for a
                // slot never rolls the leap chance.
                if (!manager.canAttackNow(this.demodog.method_5667(), server)) {
                    return false;
                }
            }
            
            // Caches the target for the whole leap; launchLeap and the air hits use this copy even
            // if the live target changes.
            this.target = this.demodog.method_5968();
            if (this.target == null || !this.target.method_5805()) {
                return false;
            }
            
            double dist = this.demodog.method_5739(this.target);
            if (dist < LEAP_MIN_DIST || dist > LEAP_MAX_DIST) {
                return false;
            }
            
            // Requires method_24828 to be true, so leaps cannot start in midair.
            if (!this.demodog.method_24828()) {
                return false;
            }
            
            // Small random chance to actually leap
            if (this.demodog.method_59922().method_43057() > 0.35f) {
                // When the random float exceeds 0.35 the attempt is abandoned and a 20-tick
                // cooldown is set. The leap-cooldown check above then rejects the following 20
                // ticks.
                this.demodog.setLeapCooldown(20); // Wait a bit before trying again
                return false;
            }
            
            return this.demodog.method_6057(this.target);
        }
        
        @Override
        public boolean method_6266() {
            if (this.inWindup) {
                // During the windup the leap continues only while a target is set; losing it
                // cancels before launch.
                return this.windupTicks < WINDUP_TICKS && this.demodog.method_5968() != null;
            }
            // After launch the leap ends at the first grounded tick from the fifth airborne tick
            // on, after 15 airborne ticks, or when the phase leaves LEAPING.
            if (this.ticksInAir >= 5 && this.demodog.method_24828()) {
                return false;
            }
            return this.demodog.getAnimationPhase() == DemoDogEntity.AnimationPhase.LEAPING
                    && this.ticksInAir < 15;
        }
        
        @Override
        public void method_6269() {
            this.ticksInAir = 0;
            this.windupTicks = 0;
            this.inWindup = true;
            this.registeredAttacker = false;
            
            this.demodog.method_5942().method_6340();
            // Setting LEAPING keeps the tick's state machine from overwriting the phase while the
            // leap runs.
            this.demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.LEAPING);
            this.demodog.setLeaping(true);
            this.demodog.setLeapCooldown(LEAP_COOLDOWN_TICKS);
            
            // The clip is triggered at the start of the windup, not at launch, so the animation
            // covers the crouch.
            this.demodog.triggerAnim("leap_controller", "leap");
            
            // Register with hivemind as an attacker
            MinecraftServer server = this.demodog.method_5682();
            if (server != null) {
                // Registers the attack slot without another canAttackNow check, relying on the
                // check method_6264 just made.
                HivemindManager.getInstance(server).registerAttack(this.demodog.method_5667(), server);
                this.registeredAttacker = true;
            }
        }
        
        @Override
        public void method_6268() {
            if (this.inWindup) {
                this.windupTicks++;
                // Navigation is stopped on every windup tick so no other movement slides the dog
                // before launch.
                this.demodog.method_5942().method_6340();
                
                if (this.target != null) {
                    this.demodog.method_5988().method_6226(this.target, 60.0f, 60.0f);
                }
                
                if (this.windupTicks >= WINDUP_TICKS) {
                    this.inWindup = false;
                    // Launch happens on the fourth windup tick, and the first airborne tick
                    // follows on the next call.
                    this.launchLeap();
                }
                return;
            }
            
            this.ticksInAir++;
            
            // Refresh attack registration
            MinecraftServer server = this.demodog.method_5682();
            if (server != null && this.registeredAttacker) {
                // The slot is refreshed on every airborne tick so it stays held for the whole
                // flight.
                HivemindManager.getInstance(server).refreshAttack(this.demodog.method_5667(), server);
            }
            
            // Fast melee hit window while in the air
            if (this.target != null && this.demodog.method_5739(this.target) < 1.5) {
                // Any airborne tick within 1.5 blocks calls method_6121; this goal applies no
                // cooldown of its own between those calls.
                this.demodog.method_6121(this.target);
            }
            
            if (this.target != null) {
                this.demodog.method_5988().method_6226(this.target, 30.0f, 30.0f);
            }
        }
        
        private void launchLeap() {
            if (this.target == null) return;
            
            // Predict where target will be
            class_243 targetVel = this.target.method_18798();
            // Aims 4 ticks ahead of the target using its current velocity.
            double predictX = this.target.method_23317() + targetVel.field_1352 * 4.0;
            double predictZ = this.target.method_23321() + targetVel.field_1350 * 4.0;
            
            double dx = predictX - this.demodog.method_23317();
            double dz = predictZ - this.demodog.method_23321();
            double horizontalDist = Math.sqrt(dx * dx + dz * dz);
            
            // A predicted point within 0.01 blocks of the dog gives no launch direction, so the
            // dog stays in place while the goal still runs its air phase.
            if (horizontalDist > 0.01) {
                double horizontalX = dx / horizontalDist;
                double horizontalZ = dz / horizontalDist;
                
                // The horizontal direction is normalised and scaled to 1.1 with a fixed vertical
                // 0.5. Example: dog at X 0, still target at X 6 gives velocity (1.1, 0.5, 0).
                class_243 leapVel = new class_243(
                        horizontalX * LEAP_HORIZONTAL_FORCE,
                        LEAP_VERTICAL_FORCE,
                        horizontalZ * LEAP_HORIZONTAL_FORCE
                );
                
                this.demodog.method_18799(leapVel);
                this.demodog.field_6037 = true;
                
                // Converts class_3532.method_15349 of the direction into degrees and subtracts 90
                // to set both head and body yaw toward the launch direction.
                float yaw = (float) (class_3532.method_15349(horizontalZ, horizontalX) * (180 / Math.PI)) - 90.0f;
                this.demodog.method_36456(yaw);
                this.demodog.field_6283 = yaw;
            }
        }
        
        @Override
        public void method_6270() {
            this.ticksInAir = 0;
            this.windupTicks = 0;
            this.inWindup = false;
            this.demodog.setLeaping(false);
            
            class_1309 currentTarget = this.demodog.method_5968();
            // After a leap the dog returns to CHASING with a fresh path at speed 1.2, or to IDLE
            // if it has no target or is scared. In the scared case the next tick switches it to
            // FLEEING.
            if (currentTarget != null && !this.demodog.isScaredOfFire()) {
                this.demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.CHASING);
                this.demodog.method_5942().method_6335(currentTarget, 1.2);
            } else {
                this.demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.IDLE);
            }
            
            // Release attack registration
            if (this.registeredAttacker) {
                MinecraftServer server = this.demodog.method_5682();
                if (server != null) {
                    HivemindManager.getInstance(server).unregisterAttack(this.demodog.method_5667());
                }
                this.registeredAttacker = false;
            }
        }
    }
    
    /**
     * Goal that makes DemoDog flee from fire towards a position away from it.
     */
    public static class FireFearGoal extends class_1352 {
        private final DemoDogEntity demodog;
        private class_2338 safeTarget;
        private int recalcCooldown = 0;
        
        private static final double FLEE_SPEED = 1.6;
        private static final int RECALC_INTERVAL = 30;
        
        public FireFearGoal(DemoDogEntity demodog) {
            this.demodog = demodog;
            // Claims only field_18405. This goal is not among those added in method_5959.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405));
        }
        
        /**
         * Starts and continues exactly while isScaredOfFire is true, so the 60-tick fear tail
         * keeps it running after the fire is gone.
         */
        @Override
        public boolean method_6264() {
            return this.demodog.isScaredOfFire();
        }
        
        @Override
        public boolean method_6266() {
            return this.demodog.isScaredOfFire();
        }
        
        @Override
        public void method_6269() {
            this.demodog.setAnimationPhase(DemoDogEntity.AnimationPhase.FLEEING);
            this.recalcCooldown = 0;
            findAndFleeToSafety();
        }
        
        @Override
        public void method_6268() {
            this.recalcCooldown++;
            
            // Recalculate flee target periodically or if reached
            if (this.recalcCooldown >= RECALC_INTERVAL || this.demodog.method_5942().method_6357()) {
                // A new flee point is chosen every 30 ticks or as soon as
                // method_5942().method_6357() is true.
                this.recalcCooldown = 0;
                findAndFleeToSafety();
            }
        }
        
        @Override
        public void method_6270() {
            // Stopping clears the flee point and the path but leaves the phase; returning from
            // FLEEING is left to the entity tick.
            this.safeTarget = null;
            this.demodog.method_5942().method_6340();
        }
        
        private void findAndFleeToSafety() {
            this.safeTarget = findSafePosition();
            // When no safe spot is found the current path is left as it is.
            if (this.safeTarget != null) {
                this.demodog.method_5942().method_6337(
                        this.safeTarget.method_10263() + 0.5,
                        this.safeTarget.method_10264(),
                        this.safeTarget.method_10260() + 0.5,
                        FLEE_SPEED
                );
            }
        }
        
        /**
         * Finds a safe position at increasing distances in the direction away from fire.
         */
        private class_2338 findSafePosition() {
            class_2338 entityPos = this.demodog.method_24515();
            
            // Try to find position in direction away from fire
            class_243 awayDir = findDirectionAwayFromFire();
            
            // Tries 8, 12, 16 and 20 blocks along the away direction with 5 heights each, 20
            // candidates at most, nearest first. Example: direction (0.6, 0, 0.8) at 8 blocks
            // truncates to an offset of (4, 6).
            for (int dist = 8; dist <= 20; dist += 4) {
                int targetX = entityPos.method_10263() + (int)(awayDir.field_1352 * dist);
                int targetZ = entityPos.method_10260() + (int)(awayDir.field_1350 * dist);
                
                // Scan Y axis at target position
                for (int y = -2; y <= 2; y++) {
                    class_2338 checkPos = new class_2338(targetX, entityPos.method_10264() + y, targetZ);
                    if (isPositionSafe(checkPos)) {
                        return checkPos;
                    }
                }
            }
            
            // Null only when all 20 candidates fail the safety test.
            return null;
        }
        
        /**
         * Finds the general direction away from fire sources.
         * Returns a normalized direction vector.
         */
        private class_243 findDirectionAwayFromFire() {
            class_2338 entityPos = this.demodog.method_24515();
            
            // Scan for fire and calculate centroid
            double fireX = 0, fireZ = 0;
            int count = 0;
            // This scan covers 13 by 5 by 13 blocks (845 states), wider than the 9-by-9 fear
            // check, so fire just outside the fear range still bends the direction.
            int range = 6;
            
            for (int x = -range; x <= range; x++) {
                for (int y = -2; y <= 2; y++) {
                    for (int z = -range; z <= range; z++) {
                        class_2338 checkPos = entityPos.method_10069(x, y, z);
                        class_2680 state = this.demodog.method_37908().method_8320(checkPos);
                        if (isFireBlock(state)) {
                            fireX += checkPos.method_10263();
                            fireZ += checkPos.method_10260();
                            count++;
                        }
                    }
                }
            }
            
            if (count == 0) {
                // No fire found, go in random direction
                double angle = this.demodog.method_59922().method_43058() * Math.PI * 2;
                // With no fire in range, any random horizontal unit vector is used.
                return new class_243(Math.cos(angle), 0, Math.sin(angle));
            }
            
            // Calculate centroid of fire positions
            fireX /= count;
            // Averages the fire positions. Example: fires at X 8, Z 0 and X 8, Z 2 give a centroid
            // of (8, 1). A dog at X 10, Z 0 then gets a direction (2, -1) / √5 ≈ (0.894, -0.447).
            fireZ /= count;
            
            // Direction is opposite of fire centroid
            double dx = entityPos.method_10263() - fireX;
            double dz = entityPos.method_10260() - fireZ;
            double len = Math.sqrt(dx * dx + dz * dz);
            
            // A centroid within 0.1 blocks of the dog gives no usable direction, so a random one
            // is chosen.
            if (len < 0.1) {
                // DemoDog is in the fire center, go random
                double angle = this.demodog.method_59922().method_43058() * Math.PI * 2;
                return new class_243(Math.cos(angle), 0, Math.sin(angle));
            }
            
            return new class_243(dx / len, 0, dz / len);
        }
        
        /**
         * Checks if a position is safe (solid ground, air to stand in, no fire within 4 blocks).
         */
        private boolean isPositionSafe(class_2338 pos) {
            // Check solid ground
            if (!this.demodog.method_37908().method_8320(pos.method_10074()).method_26212(
                    this.demodog.method_37908(), pos.method_10074())) {
                // The block below must pass method_26212 and the block itself method_26215 before
                // the costlier fire scan runs.
                return false;
            }
            
            // Must be air
            if (!this.demodog.method_37908().method_8320(pos).method_26215()) {
                return false;
            }
            
            // Check for fire within 4 blocks
            int safeRange = 4;
            // Rejects a candidate with any fire block in a 9-by-5-by-9 box around it, the same
            // extent isFireNearby uses, so a chosen spot does not refresh the fear cooldown on
            // arrival.
            for (int x = -safeRange; x <= safeRange; x++) {
                for (int y = -2; y <= 2; y++) {
                    for (int z = -safeRange; z <= safeRange; z++) {
                        class_2338 checkPos = pos.method_10069(x, y, z);
                        class_2680 state = this.demodog.method_37908().method_8320(checkPos);
                        if (isFireBlock(state)) {
                            return false;
                        }
                    }
                }
            }
            
            return true;
        }
    }
}
