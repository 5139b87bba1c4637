package org.lorderia.strangerthings.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.class_11;
import net.minecraft.class_1282;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1347;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1408;
import net.minecraft.class_1569;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_7;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.ability.TelekinesisPowerManager;
import org.lorderia.strangerthings.compat.FlashbackReplayCompat;
import org.lorderia.strangerthings.compat.ImmersivePortalsCompat;
import org.lorderia.strangerthings.entity.ai.goal.PackCoordinationGoal;
import org.lorderia.strangerthings.entity.ai.goal.RiftUtilizationGoal;
import org.lorderia.strangerthings.entity.ai.goal.UnifiedFirePanicGoal;
import org.lorderia.strangerthings.init.ModEntities;
import org.lorderia.strangerthings.init.ModSounds;
import org.lorderia.strangerthings.mixin.LivingEntityJumpAccessor;
import org.lorderia.strangerthings.util.VoidManager;
import org.lorderia.strangerthings.world.AwakeningManager;
import org.lorderia.strangerthings.world.AwakeningSequenceManager;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;
import org.lorderia.strangerthings.world.tunnel.TunnelGrowthManager;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Demogorgon - Main hunter of the Upside Down.
 * 
 * Behavior:
 * - IDLE behavior: face_closed, idle/walking loop
 * - New target within 8 blocks: TURNING_TO_TARGET -> TURN_SETTLE -> SCREAM
 * -> CHASING
 * - New target further away: CHASING directly
 * - While chasing, forgets the target after 3 seconds without line of sight
 * 
 * Hivemind:
 * - Sightings are shared with other hivemind members
 * - Alerted members pathfind to a point 3-7 blocks from the last known
 * position, so they do not stack on top of the player
 * 
 * Player awareness:
 * - Will NOT attack if player is in creative or spectator mode
 */
public class DemogorgonEntity extends class_1588 implements GeoEntity, class_1569, HivemindMember, FirePanicEntity {
    /**
     * Phases reach clients as ordinals through ANIMATION_PHASE, so both sides must share this enum
     * order. getAnimationPhase reads an unknown ordinal as IDLE. The phase is not written to NBT.
     */
    public enum AnimationPhase {
        IDLE, // Initial state - face_closed, idle/walking loop
        TURNING_TO_TARGET, // Turning to face player (first encounter only)
        TURN_SETTLE, // Brief pause after turn before scream
        SCREAMING, // Playing scream animation
        CHASING, // Chasing player
        LEAPING, // Mid-jump animation playing (applies force on enter, refresh after)
        FLEEING, // Fleeing from fire
        RIPPING_RIFT, // Ripping a dimensional rift - animation then spawn rift
        KNEELING // Passive void state - kneeling, AI disabled
    }

    /**
     * Synced flags and counters read by the animation controllers. The possession counters are
     * written only where the world is not client-side.
     */
    private static final class_2940<Integer> ANIMATION_PHASE = class_2945.method_12791(DemogorgonEntity.class,
            class_2943.field_13327);
    private static final class_2940<Boolean> IS_LEAPING = class_2945.method_12791(DemogorgonEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> IS_HELD_BY_TELEKINESIS = class_2945.method_12791(
            DemogorgonEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> IS_RIPPING_RIFT = class_2945.method_12791(DemogorgonEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> IS_PASSIVE_VOID = class_2945.method_12791(DemogorgonEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> HAS_VALID_ATTACK_TARGET = class_2945.method_12791(
            DemogorgonEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> IS_POSSESSED = class_2945.method_12791(DemogorgonEntity.class,
            class_2943.field_13323);
    private static final class_2940<Integer> POSSESSED_JUMP_ANIM_TICKS = class_2945.method_12791(
            DemogorgonEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> POSSESSED_ATTACK_ANIM_TICKS = class_2945.method_12791(
            DemogorgonEntity.class, class_2943.field_13327);
    private static final class_2940<Integer> POSSESSED_MOVEMENT_STATE = class_2945.method_12791(
            DemogorgonEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> POSSESSED_AIRBORNE = class_2945.method_12791(DemogorgonEntity.class,
            class_2943.field_13323);
    private static final class_2940<Integer> POSSESSED_LANDING_TICKS = class_2945.method_12791(
            DemogorgonEntity.class, class_2943.field_13327);
    /**
     * Values stored in POSSESSED_MOVEMENT_STATE. Both the movement and face controllers compare
     * against them.
     */
    private static final int POSSESSION_MOVE_IDLE = 0;
    private static final int POSSESSION_MOVE_WALK = 1;
    private static final int POSSESSION_MOVE_RUN = 2;
    /**
     * Attack window set by startPossessedAttackAnimation; the jump window uses a literal 12. Both
     * count down once per server tick. A rise in either value is what makes replay clients fire
     * the animation.
     */
    private static final int POSSESSED_ATTACK_TRIGGER_TICKS = 8;
    /**
     * The tag's presence forbids calling reinforcements. Its absence, the default, allows it.
     */
    private static final String REINFORCEMENT_TAG = "strangerthings:reinforcement";

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // Animation constants - use pre-built RawAnimation for performance
    protected static final RawAnimation FACE_OPEN_ANIM = RawAnimation.begin()
            .thenPlay("animation.Demogorgon.faceopen");
    protected static final RawAnimation FACE_OPEN_HOLD_CHASE_ANIM = RawAnimation.begin()
            .thenLoop("animation.Demogorgon.faceopen_hold_chase");
    protected static final RawAnimation FACE_CLOSED_ANIM = RawAnimation.begin()
            .thenLoop("animation.Demogorgon.face_closed");
    protected static final RawAnimation FACE_OPEN_MOUTH_ONLY = RawAnimation.begin()
            .thenLoop("animation.Demogorgon.face_open_mouth_only");
    protected static final RawAnimation FACE_CLOSED_MOUTH_ONLY = RawAnimation.begin()
            .thenLoop("animation.Demogorgon.face_closed_mouth_only");
    protected static final RawAnimation WALK_ANIM = RawAnimation.begin().thenLoop("animation.Demogorgon.walk");
    protected static final RawAnimation RUN_ANIM = RawAnimation.begin().thenLoop("animation.Demogorgon.run");
    protected static final RawAnimation IDLE_ANIM = RawAnimation.begin().thenLoop("animation.Demogorgon.idle");
    protected static final RawAnimation LEAP_ANIM = RawAnimation.begin().thenPlay("animation.Demogorgon.leap");
    // Held leap pose while airborne so forward velocity does not read as
    // walking.
    protected static final RawAnimation LEAP_HOLD_ANIM = RawAnimation.begin().thenLoop("animation.Demogorgon.leap");
    protected static final RawAnimation ATTACK_ANIM = RawAnimation.begin().thenPlay("animation.Demogorgon.attack");
    // Rift rip animation - plays through once to create dimensional rift
    protected static final RawAnimation RIFT_RIP_ANIM = RawAnimation.begin().thenPlay("animation.Demogorgon.rift_rip");
    // Kneeling animation - passive void state
    protected static final RawAnimation KNEEL_ANIM = RawAnimation.begin().thenLoop("animation.Demogorgon.kneeling");

    // Behavior constants
    private static final double CLOSE_RANGE = 8.0; // Within this range, scream at a new target
    private static final double LEAP_RANGE_MIN = 3.0; // Minimum leap range
    private static final double LEAP_RANGE_MAX = 14.0; // Maximum leap range

    private int screamCooldown = 0;
    private int leapCooldown = 0;
    private UUID lastTargetUUID = null;
    private int lostSightTicks = 0; // Ticks since line of sight was lost during CHASING
    /**
     * Forgetting happens once the count exceeds this, on the 61st tick without sight.
     */
    private static final int LOST_SIGHT_FORGET_TICKS = 60; // 3 seconds - clear target when LOS lost

    // Target switch cooldown to prevent rapid target switching (dance behavior)
    private int targetSwitchCooldown = 0;
    private static final int TARGET_SWITCH_LOCK_TICKS = 40; // 2 seconds lock on new target

    // Fear system - flee from fire
    private int fearCooldown = 0;
    private static final int FEAR_DURATION_TICKS = 60; // 3 seconds of fear after seeing fire

    // Scream phase timing
    private int screamTicks = 0;
    /**
     * Scream 35 plus settle 5 plus at most 12 turning ticks is 52. That fits within the scream
     * goal's 55-tick duration and its 65-tick guard.
     */
    private static final int SCREAM_DURATION_TICKS = 35;
    private boolean hasScreamedAtTarget = false; // Track if we've screamed at current target

    // Turn timing - rotates body gradually to face target
    private int turnTicks = 0;
    private static final int TURN_DURATION_TICKS = 12; // Time to finish turning
    private static final float TURN_THRESHOLD = 5.0f; // Degrees - close enough to stop turning
    private static final float FAST_TURN_SPEED = 120.0f; // Degrees per tick for fast turn

    // Settle timing between turn and scream
    private int settleTicks = 0;
    private static final int SETTLE_DURATION_TICKS = 5;

    // Leap timing
    private int leapTicks = 0;
    private static final int LEAP_DURATION_TICKS = 18;

    // Rift rip timing
    private int riftRipTicks = 0;
    private static final int RIFT_RIP_DURATION_TICKS = 80;
    /**
     * This must stay below RIFT_RIP_DURATION_TICKS. Otherwise the rip ends and clears
     * riftTargetPos before any rift is created.
     */
    private static final int RIFT_SPAWN_TICK = 50; // Tick of the animation at which the rift is created
    private class_2338 riftTargetPos = null; // Where to spawn the rift (ground-level or wall-level position)
    private class_2350 riftFacing = null; // Wall facing direction for WALL portal type (null for FLOOR type)
    private boolean riftSpawned = false; // Track if rift has been spawned this animation

    // Smooth chase via goal
    private int hivemindRepathCooldown = 0; // Path recalculation throttle (ticks)

    // Smooth rotation state used by applySmoothRotation()
    private float targetYaw = 0f;
    private float smoothYaw = 0f; // The interpolated yaw
    private static final float YAW_SMOOTHING = 0.15f; // Interpolation factor (lower = smoother/slower)
    /**
     * Body yaw closes 12% of the remaining gap per tick: a 40-degree gap shrinks by 4.8 degrees on
     * the first tick.
     */
    private static final float BODY_YAW_SMOOTHING = 0.12f; // Body yaw uses even smoother factor

    // Hivemind tracking
    private UUID hivemindTarget = null; // The player UUID this Demogorgon knows about via hivemind
    private class_243 hivemindLastKnownPos = null; // Where the hivemind says to go
    private boolean hivemindAlerted = false; // True if we got alerted by another member
    private boolean reportedCurrentTarget = false; // True if we've reported our current target to hivemind

    // Landing tracking for possessed movement animations.
    private boolean wasAirborne = false;
    private int landingTicks = 0;
    /**
     * After landing from the air, landingTicks starts at 8 and counts down on each possessed tick.
     * While it is above zero, the walk loop plays.
     */
    private static final int LANDING_BUFFER_TICKS = 8;
    private int lastTrackedPossessedJumpAnimTicks = 0;
    private int lastTrackedPossessedAttackAnimTicks = 0;
    /**
     * Previous sample position for replay motion. It is only meaningful once hasReplaySample is
     * true.
     */
    private double lastReplaySampleX = 0.0;
    private double lastReplaySampleZ = 0.0;
    private double replayHorizontalMotionSq = 0.0;
    private boolean hasReplaySample = false;

    public DemogorgonEntity(class_1299<? extends class_1588> entityType, class_1937 world) {
        super(entityType, world);
        this.field_6194 = 20;
        // Pathfinding penalties
        this.method_5941(class_7.field_9, 8.0f);
        // A penalty of 64 weighs these two node types far above the 8 set just before. The 0 that
        // follows adds no extra cost.
        this.method_5941(class_7.field_3, 64.0f);
        this.method_5941(class_7.field_14, 64.0f);
        this.method_5941(class_7.field_18, 0.0f);
    }

    /**
     * Override damage to trigger awakening when a passive void Demogorgon is
     * attacked by a player.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        StrangerThingsMod.LOGGER.info("Demogorgon.damage() called! isPassiveVoid={}, Source={}, Attacker={}, Amount={}",
                isPassiveVoid(), source.method_48792(), source.method_5529(), amount);

        // If in passive void mode and attacked by a player, trigger awakening
        if (isPassiveVoid()) {
            StrangerThingsMod.LOGGER.info(
                    "Passive void check passed! Checking attacker... Source={}, Attacker={}",
                    source.method_5526(),
                    source.method_5529());

            // Either entity reference on the damage source counts as the attacking player, checked
            // in this order.
            class_1657 attackingPlayer = null;
            if (source.method_5529() instanceof class_1657 player) {
                attackingPlayer = player;
            } else if (source.method_5526() instanceof class_1657 player) {
                attackingPlayer = player;
            }

            if (attackingPlayer != null) {
                StrangerThingsMod.LOGGER.info("Found attacking player: {}! Triggering awakening...",
                        attackingPlayer.method_5477().getString());
                // On server side, handle the awakening directly
                if (attackingPlayer instanceof class_3222 serverPlayer) {
                    triggerAwakeningFromVoid(serverPlayer);
                } else if (!this.method_37908().method_8608()) {
                    // Find the actual server player if this is from a different context
                    class_3222 serverPlayer = this.method_5682().method_3760()
                            .method_14602(attackingPlayer.method_5667());
                    if (serverPlayer != null) {
                        triggerAwakeningFromVoid(serverPlayer);
                    }
                }
                // A passive void Demogorgon takes no damage from a player hit. This returns false
                // even when no server player was found or the call runs client-side.
                return false; // Don't do normal damage - we just awakened
            } else {
                StrangerThingsMod.LOGGER.info("No player found in damage source!");
            }
        }

        // Normal damage handling for awakened Demogorgons
        boolean damaged = super.method_5643(source, amount);
        // Hivemind reports, shared pain and panic only follow damage that the super call actually
        // applied.
        if (damaged) {
            // Check if we can see the attacker and notify the hivemind
            HivemindManager manager = this.method_5682() != null
                    ? HivemindManager.getInstance(this.method_5682())
                    : null;
            // A sighting needs line of sight, but shared pain is broadcast for any hit caused by a
            // player.
            if (source.method_5529() instanceof class_1657 player && manager != null) {
                if (this.method_6057(player)) {
                    manager.reportSighting(this, player);
                }

                // Shared pain protocol: injury is broadcast through the hivemind.
                manager.broadcastSharedPain(this, amount);
            }

            // If attacked by fire damage, explicitly alert the hivemind to form a panic
            // pack
            if (source.method_48789(class_8103.field_42246) && manager != null) {
                // Fire damage alerts the pack whoever or whatever caused it.
                manager.broadcastPanic(this, source.method_5526());
            }
        }
        return damaged;
    }

    /**
     * Triggers the awakening process when a passive void Demogorgon is attacked.
     * For first-time players, also triggers awakening animation sequence.
     */
    private void triggerAwakeningFromVoid(class_3222 player) {
        // Awakening runs only on the server; client calls do nothing.
        if (this.method_37908().method_8608())
            return;

        class_3218 world = (class_3218) this.method_37908();

        // Disable passive void mode - it's now awakened
        this.setPassiveVoid(false);

        // Start scream animation
        setAnimationPhase(AnimationPhase.SCREAMING);
        // Controller and animation names must match those registered in registerControllers.
        this.triggerAnim("scream_controller", "scream");
        world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                ModSounds.DEMOGORGON_SCREAM, class_3419.field_15251, 3.0f, 0.8f);

        StrangerThingsMod.LOGGER.info("Passive void Demogorgon attacked by {} - triggering awakening!",
                player.method_5477().getString());

        // Grant telekinesis immediately (not first-time yet since we need animation
        // first)
        TelekinesisPowerManager.grantPowers(player, false);

        // Where the player was before entering the void
        final class_243 tankPos = VoidManager.getPreviousLocation(player);

        // Remove this Demogorgon once the awakening starts
        this.method_31472();

        // Now exit the void
        boolean alreadyAwakened = AwakeningManager.getInstance(player.method_5682()).isAwakened();

        // There are three exits. Players who are already awakened only get a message. First-timers
        // with a stored previous location get the sequence from the callback handed to
        // forceExitVoid, using tankPos captured before the exit. Everyone else is awakened at
        // their current block position.
        if (alreadyAwakened) {
            // Skip animation for already awakened players
            VoidManager.forceExitVoid(player, null);
            player.method_7353(
                    class_2561.method_30163("\u00a75\u00a7oYou feel a new power awakening within you..."),
                    false);
        } else if (tankPos != null) {
            // First time - trigger full awakening animation sequence
            VoidManager.forceExitVoid(player, () -> {
                // Convert tankPos back to block pos for animation
                class_3218 overworld = player.method_5682().method_30002();
                // The stored location becomes a block position, and the sequence always runs in
                // the overworld.
                class_2338 tankBlockPos = class_2338.method_49638(tankPos);
                AwakeningSequenceManager.startAwakeningSequence(
                        player, tankBlockPos, overworld);
            });
        } else {
            // Fallback - use old system
            VoidManager.forceExitVoid(player, null);
            AwakeningManager.getInstance(player.method_5682()).triggerAwakening(world,
                    player.method_24515());
        }
    }

    @Override
    protected class_1408 method_5965(class_1937 world) {
        return new SharedFireAwareNavigation.FireAwareMobNavigation(this, world);
    }

    /**
     * isValidTarget reads field_23717, set to 80 here, and scales it by 1.25 for its range leash.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 50.0)
                .method_26868(class_5134.field_23719, 0.38)
                .method_26868(class_5134.field_51578, 5.0)
                .method_26868(class_5134.field_23721, 8.0)
                .method_26868(class_5134.field_23717, 80.0)
                .method_26868(class_5134.field_23718, 0.6)
                .method_26868(class_5134.field_23724, 22.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Each synced key declared above gets its starting value here; the phase starts as IDLE's
        // ordinal.
        builder.method_56912(ANIMATION_PHASE, AnimationPhase.IDLE.ordinal());
        builder.method_56912(IS_LEAPING, false);
        builder.method_56912(IS_HELD_BY_TELEKINESIS, false);
        builder.method_56912(IS_RIPPING_RIFT, false);
        builder.method_56912(IS_PASSIVE_VOID, false);
        builder.method_56912(IS_POSSESSED, false);
        builder.method_56912(HAS_VALID_ATTACK_TARGET, false);
        builder.method_56912(POSSESSED_JUMP_ANIM_TICKS, 0);
        builder.method_56912(POSSESSED_ATTACK_ANIM_TICKS, 0);
        builder.method_56912(POSSESSED_MOVEMENT_STATE, 0);
        builder.method_56912(POSSESSED_AIRBORNE, false);
        builder.method_56912(POSSESSED_LANDING_TICKS, 0);
    }

    @Override
    public void method_5652(class_2487 nbt) {
        // Only the cooldowns, the rift and passive void flags and the hivemind alert are saved.
        // The phase, current target and per-phase timers are not.
        super.method_5652(nbt);
        nbt.method_10569("ScreamCooldown", screamCooldown);
        nbt.method_10569("LeapCooldown", leapCooldown);
        nbt.method_10556("RippingRift", isRippingRift());
        nbt.method_10556("PassiveVoid", isPassiveVoid());
        // Save hivemind state
        if (hivemindTarget != null) {
            nbt.method_25927("HivemindTarget", hivemindTarget);
        }
        if (hivemindLastKnownPos != null) {
            nbt.method_10549("HivemindLastKnownX", hivemindLastKnownPos.field_1352);
            nbt.method_10549("HivemindLastKnownY", hivemindLastKnownPos.field_1351);
            nbt.method_10549("HivemindLastKnownZ", hivemindLastKnownPos.field_1350);
        }
        nbt.method_10556("HivemindAlerted", hivemindAlerted);
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("ScreamCooldown")) {
            screamCooldown = nbt.method_10550("ScreamCooldown");
        }
        if (nbt.method_10545("LeapCooldown")) {
            leapCooldown = nbt.method_10550("LeapCooldown");
        }
        if (nbt.method_10545("RippingRift")) {
            this.field_6011.method_12778(IS_RIPPING_RIFT, nbt.method_10577("RippingRift"));
        }
        if (nbt.method_10545("PassiveVoid")) {
            // Loading goes through setPassiveVoid, so the AI-disable flag and the KNEELING phase
            // are applied again.
            setPassiveVoid(nbt.method_10577("PassiveVoid"));
        }
        // Restore hivemind state
        if (nbt.method_25928("HivemindTarget")) {
            hivemindTarget = nbt.method_25926("HivemindTarget");
        }
        // The three coordinates are always written together, so the presence of X is taken to mean
        // Y and Z exist.
        if (nbt.method_10545("HivemindLastKnownX")) {
            hivemindLastKnownPos = new class_243(nbt.method_10574("HivemindLastKnownX"),
                    nbt.method_10574("HivemindLastKnownY"), nbt.method_10574("HivemindLastKnownZ"));
        }
        if (nbt.method_10545("HivemindAlerted")) {
            hivemindAlerted = nbt.method_10577("HivemindAlerted");
        }
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1347(this));
        this.field_6201.method_6277(1, new UnifiedFirePanicGoal(this, 1.5)); // Shared fire AI for all fire-reactive mobs
        if (ImmersivePortalsCompat.isLoaded()) {
            // RiftUtilizationGoal is added only when ImmersivePortalsCompat reports loaded.
            this.field_6201.method_6277(1, new RiftUtilizationGoal(this, 1.2)); // Utilize friendly rifts
        }
        // The scream goal takes the LOOK flag, which SmoothChasingGoal also claims. The two never
        // run at the same time.
        this.field_6201.method_6277(2, new DemogorgonScreamGoal(this)); // Scream when spotting player
        // The leap goal shares its first flag with SmoothChasingGoal. It also switches the phase
        // to LEAPING, which ends the chase goal.
        this.field_6201.method_6277(3, new DemogorgonLeapGoal(this)); // Leaping attack (Priority 3)
        this.field_6201.method_6277(4, new PackCoordinationGoal(this, 0.9));
        this.field_6201.method_6277(5, new SmoothChasingGoal(this, 1.25)); // Chase in CHASING phase
        this.field_6201.method_6277(6, new class_1394(this, 0.9));
        this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 8.0f)); // Only look if very close
        this.field_6201.method_6277(7, new class_1376(this));

        // Target players that are not in creative or spectator mode
        this.field_6185.method_6277(1, new class_1400<>(this, class_1657.class, 10, true, false,
                entity -> entity instanceof class_1657 player
                        && (!player.method_7337() && !player.method_7325())));

        // Retaliate against whoever hurt us
        this.field_6185.method_6277(2, new class_1399(this));

        // Hunt passive mobs, unless in passive void state or the mob is an Upside Down
        // ally
        this.field_6185.method_6277(3, new class_1400<>(this, class_1296.class, 10, true, false,
                entity -> !this.isPassiveVoid() && !isUpsideDownAlly(entity)));
    }

    /**
     * Helper method to check if entity is an ally in the Upside Down.
     * Used to prevent Demogorgons from targeting their friends.
     */
    private static boolean isUpsideDownAlly(@Nullable class_1309 entity) {
        // instanceof is false for null, so a null entity is never an ally.
        return entity instanceof DemogorgonEntity ||
                entity instanceof DemoDogEntity ||
                entity instanceof DemoBatEntity ||
                entity instanceof MeatMonsterEntity ||
                entity instanceof VecnaStalkerEntity;
    }

    /**
     * Any target set through this method is replaced by null if it is an ally, including targets
     * from retaliation and hivemind alerts.
     */
    @Override
    public void method_5980(@Nullable class_1309 target) {
        // Safety check: Never target Upside Down allies
        if (isUpsideDownAlly(target)) {
            // Call super with null to properly ignore friendly targets
            super.method_5980(null);
            return;
        }
        super.method_5980(target);
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // Sync jump/attack possessed animations on replay clients where packet triggers
        // are not handled.
        if (this.method_37908().field_9236) {
            // Replay sampling and trigger sync run on the client before the possession branch, so
            // they also run while possessed.
            updateReplayMotionSample();
            syncReplayPossessedAnimations();
        }

        // Count down the possessed jump/attack animation trackers.
        if (!this.method_37908().field_9236) {
            // The server counts down the synced counters here. When not possessed,
            // resetPossessedAnimationTracking zeroes them later in the same tick.
            if (this.field_6011.method_12789(POSSESSED_JUMP_ANIM_TICKS) > 0) {
                this.field_6011.method_12778(POSSESSED_JUMP_ANIM_TICKS,
                        this.field_6011.method_12789(POSSESSED_JUMP_ANIM_TICKS) - 1);
            }
            if (this.field_6011.method_12789(POSSESSED_ATTACK_ANIM_TICKS) > 0) {
                this.field_6011.method_12778(POSSESSED_ATTACK_ANIM_TICKS,
                        this.field_6011.method_12789(POSSESSED_ATTACK_ANIM_TICKS) - 1);
            }
        }

        // Possession state takes priority and suppresses all other behavior.
        if (this.isPossessed()) {
            // Fall distance, navigation and target are cleared on every possessed tick, because
            // target goals could otherwise pick a target again.
            this.field_6017 = 0f;
            // Actively cancel pathing/target so vanilla attack/chase AI cannot run while
            // possessed.
            this.method_5942().method_6340();
            this.method_5980(null); // Clear target to prevent target goals from re-engaging

            // Track landing state for animation gating.
            if (!this.method_24828()) {
                this.wasAirborne = true;
            } else if (this.wasAirborne) {
                this.wasAirborne = false;
                this.landingTicks = LANDING_BUFFER_TICKS;
            }

            if (this.landingTicks > 0) {
                this.landingTicks--;
            }

            updatePossessedAirTracking();
            // Returning here freezes all cooldowns, fear and phase handling for as long as
            // possession lasts.
            return;
        }

        // Server-side: Reset possession tracker state when not possessed.
        if (!this.method_37908().field_9236) {
            // It writes only values that differ, so already-clear trackers are left untouched.
            resetPossessedAnimationTracking();
        }

        // Passive void state: stay kneeling and skip all other behavior
        if (this.isPassiveVoid()) {
            if (this.getAnimationPhase() != AnimationPhase.KNEELING) {
                setAnimationPhase(AnimationPhase.KNEELING);
            }
            // Passive void also returns before the cooldowns, so they resume where they stopped
            // once the entity is awakened.
            return;
        }

        // Runs on both sides, and only for phases that applySmoothRotation does not skip.
        applySmoothRotation();

        if (!this.method_37908().field_9236) {
            // Update cooldowns
            if (screamCooldown > 0)
                screamCooldown--;
            if (leapCooldown > 0)
                leapCooldown--;
            if (fearCooldown > 0)
                fearCooldown--;
            if (hivemindRepathCooldown > 0)
                hivemindRepathCooldown--;
            if (targetSwitchCooldown > 0)
                targetSwitchCooldown--;

            // Check for fire - enter fear mode
            if (this.method_5809() || isFireNearby()) {
                // fearCooldown is refilled to 60 on every tick that fire persists, so fear lasts
                // 60 ticks after fire was last noticed.
                fearCooldown = FEAR_DURATION_TICKS;
            }
            class_1309 target = this.method_5968();

            if (target instanceof class_1657 player) {
                // Creative and spectator players are dropped every tick, so switching game mode
                // releases a player at once.
                if (player.method_7337() || player.method_7325()) {
                    this.method_5980(null);
                    target = null;
                }
            }
            UUID currentTargetUUID = target != null ? target.method_5667() : null;

            // Check for target change
            boolean targetChanged = (currentTargetUUID == null && lastTargetUUID != null) ||
                    (currentTargetUUID != null && !currentTargetUUID.equals(lastTargetUUID));

            // If target changed but we're in target switch cooldown, check current validity
            if (targetChanged && targetSwitchCooldown > 0 && lastTargetUUID != null) {
                // During the 40-tick lock, losing the target restores the previous one if
                // isValidTarget still accepts it. Otherwise the lock is cleared and the loss is
                // handled as a normal change that returns to IDLE.
                if (currentTargetUUID == null) {
                    // This searches every loaded world, but isValidTarget then rejects anything
                    // outside this entity's world.
                    class_1309 previousTarget = this.findLivingByUuid(lastTargetUUID);
                    if (isValidTarget(previousTarget)) {
                        this.method_5980(previousTarget);
                        target = previousTarget;
                        currentTargetUUID = previousTarget.method_5667();
                        targetChanged = false;
                    } else {
                        lastTargetUUID = null;
                        targetSwitchCooldown = 0;
                    }
                } else {
                    targetSwitchCooldown = TARGET_SWITCH_LOCK_TICKS;
                }
            }

            // A tick that goes from null to null, or keeps the same UUID, is not a change. Only a
            // different UUID or a lost target reaches this block.
            if (targetChanged) {
                if (currentTargetUUID == null) {
                    // Player disappeared - go idle
                    setAnimationPhase(AnimationPhase.IDLE);
                    screamTicks = 0;
                    turnTicks = 0;
                    settleTicks = 0;
                    leapTicks = 0;
                } else {
                    // New target - allow a new scream and report
                    reportedCurrentTarget = false;
                    // Clearing these lets the scream goal and the hivemind sighting report each
                    // fire once for the new target.
                    hasScreamedAtTarget = false;

                    // Resume chasing if scream is on cooldown, otherwise will trigger scream
                    // sequence
                    if (screamCooldown > 0) {
                        // With the scream on cooldown, chasing starts at once. Otherwise the phase
                        // is left alone, so the scream goal can begin the turn within 8 blocks, or
                        // the range check below starts chasing beyond that.
                        setAnimationPhase(AnimationPhase.CHASING);
                    }
                    // Otherwise the scream goal will trigger TURNING_TO_TARGET

                    // Lock target for 2 seconds to prevent rapid switching
                    targetSwitchCooldown = TARGET_SWITCH_LOCK_TICKS;
                }
                lastTargetUUID = currentTargetUUID;
            }

            // Handle fear state entry
            if (isScaredOfFire()) {
                // Fear overrides whatever phase is running. Timers are reset, but the target is
                // kept.
                if (getAnimationPhase() != AnimationPhase.FLEEING) {
                    setAnimationPhase(AnimationPhase.FLEEING);
                    // Reset timers to prevent immediate state transitions out of fear
                    screamTicks = 0;
                    turnTicks = 0;
                    settleTicks = 0;
                    leapTicks = 0;
                    // Target kept intentionally - we want to know who we're running from
                }
            } else if (getAnimationPhase() == AnimationPhase.FLEEING) {
                // Resume normal behavior when no longer scared
                hasScreamedAtTarget = false;
                // Leaving fear allows a second scream at the same target, still limited by
                // screamCooldown.
                setAnimationPhase(target != null ? AnimationPhase.CHASING : AnimationPhase.IDLE);
            }

            // Clear lost sight ticks unless chasing a player
            if (!(target instanceof class_1657) || getAnimationPhase() != AnimationPhase.CHASING) {
                // lostSightTicks only builds up over consecutive CHASING ticks with a player
                // target. Any other state zeroes it.
                lostSightTicks = 0;
            }

            // If we have a target but are idle and it is beyond scream range, chase
            if (target != null && getAnimationPhase() == AnimationPhase.IDLE) {
                double distanceSq = this.method_5858(target);
                // 64 is CLOSE_RANGE squared (8 blocks). A closer target leaves the phase IDLE so
                // the scream goal can take over.
                if (distanceSq > 64.0) { // 8 blocks
                    setAnimationPhase(AnimationPhase.CHASING);
                }
            }

            // TURNING_TO_TARGET: Rotate body to face target
            if (getAnimationPhase() == AnimationPhase.TURNING_TO_TARGET) {
                // The phase blocks below are separate ifs checked in order, so a transition runs
                // the next phase's block in the same tick. The tick that finishes turning also
                // counts the first settle tick, and the tick that ends settling also counts the
                // first scream tick.
                turnTicks++;
                this.method_5942().method_6340(); // Stop moving while turning

                if (target != null) {
                    float targetAngle = getAngleToTarget(target);
                    float angleDiff = class_3532.method_15393(targetAngle - this.method_36454());

                    // If we're close enough to the target angle OR tried too long, stop turning
                    if (Math.abs(angleDiff) < TURN_THRESHOLD || turnTicks >= TURN_DURATION_TICKS) {
                        // Snap to exact angle
                        this.method_36456(targetAngle);
                        this.field_6283 = targetAngle;
                        this.field_6241 = targetAngle;
                        // Yaw, body yaw and head yaw are snapped together so nothing lags into the
                        // settle phase.
                        setAnimationPhase(AnimationPhase.TURN_SETTLE);
                        turnTicks = 0;
                        settleTicks = 0;
                    } else {
                        // Turn by at most FAST_TURN_SPEED degrees per tick
                        float turnAmount = Math.min(FAST_TURN_SPEED, Math.abs(angleDiff));
                        // Worked example: against a still target, a 150-degree gap turns 120
                        // degrees this tick and 30 the next, and the third tick snaps and moves to
                        // TURN_SETTLE. The 12-tick cap forces the snap even if the target keeps
                        // moving.
                        float turnDirection = Math.signum(angleDiff);
                        float newYaw = this.method_36454() + (turnAmount * turnDirection);

                        this.method_36456(newYaw);
                        this.field_6283 = newYaw;
                        this.field_6241 = newYaw;
                    }
                } else {
                    setAnimationPhase(AnimationPhase.IDLE);
                    turnTicks = 0;
                }
            }

            // TURN_SETTLE: Brief pause after turn before scream, keep facing target
            if (getAnimationPhase() == AnimationPhase.TURN_SETTLE) {
                settleTicks++;
                this.method_5942().method_6340(); // Stop moving while settling

                // Keep facing target
                if (target != null) {
                    float targetAngle = getAngleToTarget(target);
                    this.method_36456(targetAngle);
                    this.field_6283 = targetAngle;
                    this.field_6241 = targetAngle;
                }

                // The scream sound and trigger fire only here, at the change from settle to
                // scream.
                if (settleTicks >= SETTLE_DURATION_TICKS) {
                    // Settled - now start scream
                    setAnimationPhase(AnimationPhase.SCREAMING);
                    settleTicks = 0;
                    this.triggerAnim("scream_controller", "scream");
                    this.method_37908().method_43128(null, this.method_23317(), this.method_23318(),
                            this.method_23321(),
                            ModSounds.DEMOGORGON_SCREAM, class_3419.field_15251, 2.5f, 0.95f);
                } else if (target == null) {
                    // Lost target during settle, back to chase
                    setAnimationPhase(AnimationPhase.CHASING);
                    settleTicks = 0;
                }
            }

            // SCREAMING: Wait for scream to finish, then transition to CHASING
            if (getAnimationPhase() == AnimationPhase.SCREAMING) {
                screamTicks++;

                // Face target during scream
                if (target != null) {
                    this.method_5988().method_6226(target, 15.0f, 15.0f);
                }

                // After 35 ticks the main tick itself moves to CHASING. The scream goal's stop
                // also sets CHASING or IDLE.
                if (screamTicks >= SCREAM_DURATION_TICKS) {
                    setAnimationPhase(AnimationPhase.CHASING);
                    screamTicks = 0;
                }
            }

            // LEAPING: Wait for jump animation to finish, then transition to CHASING
            if (getAnimationPhase() == AnimationPhase.LEAPING) {
                // LEAPING ends at whichever comes first: these 18 ticks, or DemogorgonLeapGoal
                // stopping. Both paths set the next phase.
                leapTicks++;
                if (leapTicks >= LEAP_DURATION_TICKS) {
                    setAnimationPhase(AnimationPhase.CHASING);
                    leapTicks = 0;
                    setLeaping(false);
                }
            }

            // RIPPING_RIFT: Play rift rip animation then spawn rift
            if (getAnimationPhase() == AnimationPhase.RIPPING_RIFT) {
                // The rip pins the entity. Navigation stops and horizontal velocity is zeroed
                // every tick, while the vertical part is kept.
                riftRipTicks++;

                // Stop all movement during rift rip
                this.method_5942().method_6340();
                this.method_18800(0, this.method_18798().field_1351, 0);

                // Spawn would-be-portal particles until the rift is created
                if (riftRipTicks < RIFT_SPAWN_TICK && riftTargetPos != null &&
                        this.method_37908() instanceof class_3218 serverWorld) {
                    // Particles appear only before the spawn tick, on every third tick, and only
                    // on the server.
                    if (this.field_6012 % 3 == 0) { // Spawn every 3 ticks
                        if (riftFacing != null) {
                            // Wall portal particles - spawn vertically along the wall
                            class_2350 rightDir = riftFacing.method_10170();

                            double centerX = riftTargetPos.method_10263() + 0.5;
                            // Wall particles are centred 1.5 above the target block and spread up
                            // to 1 block either way, along rightDir and vertically. The second
                            // particle stays within 75% of that spread.
                            double centerY = riftTargetPos.method_10264() + 1.5;
                            double centerZ = riftTargetPos.method_10260() + 0.5;

                            double horizontalSpread = (this.field_5974.method_43058() - 0.5) * 2.0;
                            double verticalSpread = (this.field_5974.method_43058() - 0.5) * 2.0;

                            // Drift slightly along the wall facing
                            serverWorld.method_14199(
                                    class_2398.field_11205,
                                    centerX + rightDir.method_10148() * horizontalSpread,
                                    centerY + verticalSpread,
                                    centerZ + rightDir.method_10165() * horizontalSpread,
                                    1, riftFacing.method_10148() * 0.1, 0, riftFacing.method_10165() * 0.1, 0.1);
                            serverWorld.method_14199(
                                    class_2398.field_11251,
                                    centerX + rightDir.method_10148() * horizontalSpread * 0.75,
                                    centerY + verticalSpread * 0.75,
                                    centerZ + rightDir.method_10165() * horizontalSpread * 0.75,
                                    1, riftFacing.method_10148() * 0.05, 0, riftFacing.method_10165() * 0.05, 0.05);
                        } else {
                            // Floor portal particles - spawn horizontally
                            serverWorld.method_14199(
                                    class_2398.field_11205,
                                    riftTargetPos.method_10263() + 0.5 + (this.field_5974.method_43058() - 0.5) * 2,
                                    riftTargetPos.method_10264() + 0.5,
                                    riftTargetPos.method_10260() + 0.5 + (this.field_5974.method_43058() - 0.5) * 2,
                                    1, 0, 0.2, 0, 0.1);
                            serverWorld.method_14199(
                                    class_2398.field_11251,
                                    riftTargetPos.method_10263() + 0.5 + (this.field_5974.method_43058() - 0.5) * 1.5,
                                    riftTargetPos.method_10264() + 0.2,
                                    riftTargetPos.method_10260() + 0.5 + (this.field_5974.method_43058() - 0.5) * 1.5,
                                    1, 0, 0.1, 0, 0.05);
                        }
                    }
                }

                // Spawn rift at target position at tick 50 of the 80-tick animation
                if (!riftSpawned && riftRipTicks >= RIFT_SPAWN_TICK && riftTargetPos != null &&
                        this.method_37908() instanceof class_3218 serverWorld) {
                    // riftSpawned is set even when creation fails, so a failed rift is not retried
                    // within the same rip.
                    boolean created;
                    if (riftFacing != null) {
                        // WALL portal at position, oriented to face away from wall
                        created = ImmersivePortalsCompat.createAnimatedWallPortal(
                                serverWorld, riftTargetPos, 3.0, 3.0, riftFacing, null);
                    } else {
                        // FLOOR portal at position
                        created = ImmersivePortalsCompat.createAnimatedFloorPortal(serverWorld, riftTargetPos);
                    }
                    // onRiftPlaced is only told about rifts that were actually created.
                    if (created) {
                        TunnelGrowthManager.getServerState(serverWorld.method_8503())
                                .onRiftPlaced(serverWorld, riftTargetPos);
                        StrangerThingsMod.LOGGER.info("[Demogorgon] Created animated {} rift portal at {}",
                                riftFacing != null ? "wall" : "floor", riftTargetPos);
                    } else {
                        StrangerThingsMod.LOGGER.warn(
                                "[Demogorgon] Rift already exists or portal creation failed at {} - skipping",
                                riftTargetPos);
                    }
                    riftSpawned = true;
                }
                // At 80 ticks all rift fields are cleared, which lets startRiftRip accept a new
                // rip.
                if (riftRipTicks >= RIFT_RIP_DURATION_TICKS) {
                    // Resume normal behavior
                    setAnimationPhase(target != null ? AnimationPhase.CHASING : AnimationPhase.IDLE);
                    riftRipTicks = 0;
                    riftTargetPos = null;
                    riftFacing = null;
                    riftSpawned = false;
                    this.field_6011.method_12778(IS_RIPPING_RIFT, false);
                }
            }

            // CHASING: Check line of sight - report first-time sighting to hivemind,
            // lose target after 3 seconds without line of sight
            if (getAnimationPhase() == AnimationPhase.CHASING && target instanceof class_1657 playerTarget) {
                // Line-of-sight tracking applies only to a player target during CHASING.
                boolean canSeeTarget = this.method_6057(playerTarget);

                if (canSeeTarget) {
                    // Report first-time sighting to hivemind
                    if (!reportedCurrentTarget) {
                        // reportedCurrentTarget limits the full sighting report to once per
                        // target. It is reset on a new target, when the target is forgotten, and
                        // by clearHivemindAlert.
                        reportPlayerSighting(playerTarget);
                        reportedCurrentTarget = true;
                    }
                    // Periodically update hivemind even during continuous chase
                    if (this.method_5682() != null && this.field_6012 % 40 == 0
                            && this.method_37908() instanceof class_3218 serverWorld) {
                        // While the chase stays in sight, the hivemind gets a fresh position every
                        // 40 ticks (2 seconds).
                        HivemindManager.getInstance(this.method_5682())
                                .updateTargetPosition(serverWorld, playerTarget.method_19538());
                    }
                    lostSightTicks = 0; // Reset timer when we can see them
                } else {
                    // Lost line of sight - increment lost sight timer
                    lostSightTicks++;

                    // After 60 ticks (3 seconds) without line of sight, forget the player
                    if (lostSightTicks > LOST_SIGHT_FORGET_TICKS) {
                        // The lock above lasts 40 ticks and forgetting takes 61, so a target
                        // dropped here is normally not restored by the lock logic on the next
                        // tick.
                        this.method_5980(null);
                        target = null;
                        reportedCurrentTarget = false;
                        lostSightTicks = 0;
                    }
                }
            }

            // Handle hivemind alerted movement - walk toward last known position,
            // unless fleeing or leaping
            if (target == null && hivemindAlerted && hivemindLastKnownPos != null
                    && getAnimationPhase() != AnimationPhase.FLEEING
                    && getAnimationPhase() != AnimationPhase.LEAPING) {
                // With no target but an active alert, the entity walks to its own offset point
                // near the last known position. It moves from IDLE into CHASING to do so.
                AnimationPhase phase = getAnimationPhase();

                if (phase == AnimationPhase.IDLE) {
                    setAnimationPhase(AnimationPhase.CHASING);
                }

                // Recalculate path when the throttle expires or navigation stopped
                if (hivemindRepathCooldown <= 0 || this.method_5942().method_6357()) {
                    // The path is refreshed every 40 ticks or whenever navigation has stopped. The
                    // offset point is fixed for each entity, so every refresh aims at the same
                    // spot.
                    class_243 approachPos = getHivemindApproachPos(hivemindLastKnownPos);

                    double chaseSpeed = 1.2;
                    this.method_5942().method_6337(approachPos.field_1352, approachPos.field_1351,
                            approachPos.field_1350, chaseSpeed);
                    hivemindRepathCooldown = 40; // 2 seconds before recalculating
                }
            }

            // Sync state to client-side tracker for client-only animation decisions.
            this.field_6011.method_12778(HAS_VALID_ATTACK_TARGET, hasValidAttackTargetServer());
        }
    }

    /**
     * Applies smooth yaw interpolation for phases that don't control rotation
     * themselves.
     */
    private void applySmoothRotation() {
        // The listed phases set rotation themselves or leave it to goals. Smoothing applies only
        // to LEAPING, RIPPING_RIFT and KNEELING.
        AnimationPhase phase = getAnimationPhase();

        // Skip for phases whose rotation is driven elsewhere
        if (phase == AnimationPhase.IDLE ||
                phase == AnimationPhase.FLEEING ||
                phase == AnimationPhase.TURNING_TO_TARGET ||
                phase == AnimationPhase.TURN_SETTLE ||
                phase == AnimationPhase.SCREAMING ||
                phase == AnimationPhase.CHASING) {
            return;
        }

        float currentYaw = this.method_36454();

        // Interpolate smoothYaw toward targetYaw
        float yawDiff = class_3532.method_15393(targetYaw - smoothYaw);
        smoothYaw += yawDiff * YAW_SMOOTHING;
        smoothYaw = class_3532.method_15393(smoothYaw);

        // Smoothly interpolate body yaw toward actual yaw
        float bodyYawDiff = class_3532.method_15393(this.method_36454() - this.field_6283);
        this.field_6283 += bodyYawDiff * BODY_YAW_SMOOTHING;
        this.field_6283 = class_3532.method_15393(this.field_6283);

        // Smoothly interpolate head yaw to prevent snapping when rotating quickly
        float headYawDiff = class_3532.method_15393(this.method_36454() - this.field_6241);
        // Head yaw closes 15% of the remaining gap per tick: 6 degrees off a 40-degree gap.
        this.field_6241 += headYawDiff * YAW_SMOOTHING;
        this.field_6241 = class_3532.method_15393(this.field_6241);
    }

    /**
     * Gets the angle from this entity to the target entity.
     */
    private float getAngleToTarget(class_1309 target) {
        double dx = target.method_23317() - this.method_23317();
        double dz = target.method_23321() - this.method_23321();
        // The radian result is converted to degrees and 90 is subtracted, so π/2 radians gives 0
        // degrees. The leap goal uses the same formula.
        return (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0f;
    }

    /**
     * Checks if a fire is near the Demogorgon.
     */
    private boolean isFireNearby() {
        return SharedFireAwareNavigation.isFireNearby(this.method_37908(), this.method_24515(), 5, 3);
    }

    /**
     * Finds a living entity by UUID across all loaded server worlds.
     */
    @Nullable
    private class_1309 findLivingByUuid(UUID uuid) {
        // A null UUID, or no server, gives null.
        if (uuid == null || this.method_5682() == null)
            return null;
        for (class_3218 world : this.method_5682().method_3738()) {
            class_1297 entity = world.method_14190(uuid);
            if (entity instanceof class_1309 living) {
                return living;
            }
        }
        return null;
    }

    /**
     * A valid target is alive, not in creative or spectator mode, in this world, and within the
     * leash when follow range is positive.
     */
    private boolean isValidTarget(@Nullable class_1309 target) {
        if (target == null || !target.method_5805())
            return false;
        if (target instanceof class_1657 player) {
            if (player.method_7337() || player.method_7325())
                return false;
        }
        if (target.method_37908() != this.method_37908())
            return false;

        // Range Leash (Pack Protocol): 1.25x Follow Range
        double followRange = this.method_45325(class_5134.field_23717);
        if (followRange > 0) {
            // Worked example: the 80 from createAttributes gives a 100-block leash, compared
            // against a squared distance of 10000.
            double maxRange = followRange * 1.25;
            if (this.method_5858(target) > maxRange * maxRange) {
                return false;
            }
        }

        return true;
    }

    /**
     * Copied into HAS_VALID_ATTACK_TARGET every unpossessed server tick, so the client face
     * controller can choose open or closed.
     */
    private boolean hasValidAttackTargetServer() {
        class_1309 target = this.method_5968();
        if (target == null) {
            return false;
        }

        if (target instanceof class_1657 player && (player.method_7337() || player.method_7325())) {
            return false;
        }

        return true;
    }

    private boolean hasValidAttackTarget() {
        return this.field_6011.method_12789(HAS_VALID_ATTACK_TARGET);
    }

    // Phase accessors
    public AnimationPhase getAnimationPhase() {
        int ordinal = this.field_6011.method_12789(ANIMATION_PHASE);
        AnimationPhase[] phases = AnimationPhase.values();
        if (ordinal >= 0 && ordinal < phases.length) {
            return phases[ordinal];
        }
        return AnimationPhase.IDLE;
    }

    public void setAnimationPhase(AnimationPhase phase) {
        this.field_6011.method_12778(ANIMATION_PHASE, phase.ordinal());
    }

    public boolean isLeaping() {
        return this.field_6011.method_12789(IS_LEAPING);
    }

    public void setLeaping(boolean leaping) {
        this.field_6011.method_12778(IS_LEAPING, leaping);
    }

    public boolean isHeldByTelekinesis() {
        return this.field_6011.method_12789(IS_HELD_BY_TELEKINESIS);
    }

    public void setHeldByTelekinesis(boolean held) {
        this.field_6011.method_12778(IS_HELD_BY_TELEKINESIS, held);
    }

    public boolean isRippingRift() {
        return this.field_6011.method_12789(IS_RIPPING_RIFT);
    }

    public boolean isPassiveVoid() {
        return this.field_6011.method_12789(IS_PASSIVE_VOID);
    }

    public void setPassiveVoid(boolean passive) {
        StrangerThingsMod.LOGGER.info("setPassiveVoid({}) called on Demogorgon at {}", passive, this.method_19538());
        this.field_6011.method_12778(IS_PASSIVE_VOID, passive);
        // Turning passive off leaves the phase as it was, so callers set the next phase
        // themselves.
        if (passive) {
            // Disable AI for passive void state
            this.method_5977(true);
            // Set animation to kneeling
            setAnimationPhase(AnimationPhase.KNEELING);
            StrangerThingsMod.LOGGER.info("Passive void mode enabled - AI disabled, animation set to KNEELING");
        } else {
            this.method_5977(false);
        }
    }

    /**
     * Creates a Demogorgon in the passive void state.
     * The Demogorgon will not move or attack until a player attacks it.
     */
    public static DemogorgonEntity createPassiveVoidDemogorgon(class_3218 world) {
        DemogorgonEntity demo = ModEntities.DEMOGORGON.method_5883(world);
        // Creation can fail; a null is passed back to the caller.
        if (demo != null) {
            demo.setPassiveVoid(true);
            // Keep it from despawning
            demo.method_5971();
        }
        return demo;
    }

    /**
     * Triggers the rift rip animation and spawns a rift at the target position.
     * The Demogorgon will stop all movement and play the rift_rip animation
     * (80 ticks), spawning the rift at tick 50.
     * 
     * @param targetPos The position to spawn the rift at
     */
    public void startRiftRip(class_2338 targetPos) {
        startRiftRip(targetPos, null);
    }

    /**
     * Triggers the rift rip animation and spawns a rift at the target position.
     * For WALL portals, provide the wall facing direction.
     * 
     * @param targetPos The position to spawn the rift at
     * @param facing The wall facing direction for wall portals, null for floor
     */
    public void startRiftRip(class_2338 targetPos, @Nullable class_2350 facing) {
        // Ignored on the client and while a rip is already running, so rips never overlap.
        if (this.method_37908().method_8608())
            return;

        // Don't start another rift rip if already ripping
        if (this.getAnimationPhase() == AnimationPhase.RIPPING_RIFT)
            return;

        this.riftTargetPos = targetPos;
        this.riftFacing = facing;
        this.riftRipTicks = 0;
        this.riftSpawned = false;
        // The flag and the phase are set together; the main tick clears both when the rip ends.
        this.field_6011.method_12778(IS_RIPPING_RIFT, true);
        setAnimationPhase(AnimationPhase.RIPPING_RIFT);
        this.triggerAnim("rift_controller", "rift_rip");

        StrangerThingsMod.LOGGER.info("[Demogorgon] Starting {} rift rip animation, target: {}",
            facing != null ? "wall (facing " + facing + ")" : "floor", targetPos);
    }

    public boolean isPossessed() {
        return this.field_6011.method_12789(IS_POSSESSED);
    }

    /**
     * Turning possession on resets the phase to IDLE, stops navigation and clears the target.
     * Either direction resets the possession trackers.
     */
    public void setPossessed(boolean possessed) {
        this.field_6011.method_12778(IS_POSSESSED, possessed);
        if (possessed) {
            // Clear all existing AI state
            setAnimationPhase(AnimationPhase.IDLE);
            this.method_5942().method_6340();
            this.method_5980(null);
        }
        resetPossessedAnimationTracking();
    }

    public void startPossessedJumpAnimation() {
        if (!this.method_37908().field_9236) {
            // The synced jump window is 12 ticks and is set only on the server. The animation is
            // triggered on whichever side calls this.
            this.field_6011.method_12778(POSSESSED_JUMP_ANIM_TICKS, 12);
        }
        this.triggerAnim("leap_controller", "leap");
    }

    public void startPossessedAttackAnimation() {
        if (!this.method_37908().field_9236) {
            this.field_6011.method_12778(POSSESSED_ATTACK_ANIM_TICKS, POSSESSED_ATTACK_TRIGGER_TICKS);
        }
        this.triggerAnim("attack_controller", "attack");
    }

    @Nullable
    @Override
    public class_1309 method_5642() {
        // A player passenger takes precedence over whatever super returns.
        class_1297 passenger = this.method_31483();
        if (passenger instanceof class_1657 player) {
            return player;
        }
        return super.method_5642();
    }

    @Override
    protected boolean method_5818(class_1297 passenger) {
        if (passenger instanceof class_1657) {
            // A player may board only when there are no passengers, so at most one player rides.
            return this.method_5685().isEmpty();
        }
        return super.method_5818(passenger);
    }

    @Override
    public void method_6091(class_243 movementInput) {
        // With a player rider, the rider's input replaces the given vector, except for its
        // vertical component.
        if (this.method_5642() instanceof class_1657 rider) {
            // Match rider look and body/head rotation
            float riderYaw = rider.method_36454();
            float riderPitch = rider.method_36455();
            this.method_36456(riderYaw);
            this.field_5982 = riderYaw;
            this.method_36457(riderPitch);
            this.field_6004 = riderPitch;
            this.method_5710(riderYaw, riderPitch);
            this.field_6241 = riderYaw;
            this.field_6259 = riderYaw;
            this.field_6220 = this.field_6283;
            this.field_6283 = class_3532.method_17821(0.3f, this.field_6283, riderYaw);

            // Rider input
            float sideways = rider.field_6212;
            float forward = rider.field_6250;
            // Zero and backward input are scaled to a quarter: -1 becomes -0.25.
            if (forward <= 0.0f) {
                forward *= 0.25f;
            }

            // Jump input on the ground
            if (((LivingEntityJumpAccessor) rider).strangerthings$isJumping() && this.method_24828()) {
                float yawRad = this.method_36454() * ((float) Math.PI / 180f);
                // Worked example: yaw 0 adds (0, 0.6) horizontally; yaw 90 adds about (-0.6, 0).
                // Horizontal velocity is added to, while vertical velocity is replaced by 0.82.
                double leapForwardX = -Math.sin(yawRad) * 0.6D;
                double leapForwardZ = Math.cos(yawRad) * 0.6D;
                class_243 vel = this.method_18798();
                this.method_18800(vel.field_1352 + leapForwardX, 0.82D, vel.field_1350 + leapForwardZ);
                this.field_6017 = 0f;
                startPossessedJumpAnimation();
            }

            // Inline ground locomotion
            this.method_6125((float) this.method_45325(class_5134.field_23719));
            // The speed attribute is applied before the rider's sideways and forward input is
            // handed on.
            super.method_6091(new class_243(sideways, movementInput.field_1351, forward));

            // Drive possessed locomotion animation state from real movement.
            updatePossessedMovementTracking(rider, sideways, forward);
        } else {
            super.method_6091(movementInput);
        }
    }

    @Override
    protected void method_5958() {
        // No mob AI while possessed
        if (this.isPossessed())
            return;
        super.method_5958();
    }

    @Override
    public boolean method_5747(float fallDistance, float damageMultiplier, class_1282 damageSource) {
        // Fall damage is skipped entirely while possessed or carrying a player.
        if (this.isPossessed() || this.method_5642() instanceof class_1657) {
            this.field_6017 = 0f;
            return false;
        }
        return super.method_5747(fallDistance, damageMultiplier, damageSource);
    }

    /**
     * Returns true if the Demogorgon is screaming.
     */
    public boolean isScreaming() {
        return getAnimationPhase() == AnimationPhase.SCREAMING;
    }

    /**
     * Returns true if the Demogorgon is chasing.
     */
    public boolean isChasing() {
        return getAnimationPhase() == AnimationPhase.CHASING;
    }

    /**
     * Returns true if the face should be open (screaming, chasing, leaping or held
     * by telekinesis).
     */
    public boolean isFaceOpen() {
        AnimationPhase phase = getAnimationPhase();
        return phase == AnimationPhase.SCREAMING ||
                phase == AnimationPhase.CHASING ||
                phase == AnimationPhase.LEAPING ||
                isHeldByTelekinesis();
    }

    /**
     * Implementation of FirePanicEntity interface.
     * Demogorgon is fully fire-reactive.
     */
    @Override
    public boolean isScaredOfFire() {
        // Also true on a tick where fire is present before fearCooldown has been refilled.
        return fearCooldown > 0 || this.method_5809() || isFireNearby();
    }

    @Override
    public void onPanicStart() {
        // The same reset the main tick does on fear entry, for callers outside the main tick.
        if (getAnimationPhase() != AnimationPhase.FLEEING) {
            setAnimationPhase(AnimationPhase.FLEEING);
            screamTicks = 0;
            turnTicks = 0;
            settleTicks = 0;
            leapTicks = 0;
        }
    }

    @Override
    public void onPanicStop() {
        if (getAnimationPhase() == AnimationPhase.FLEEING) {
            // Unlike the main tick's exit from fear, this does not reset hasScreamedAtTarget.
            setAnimationPhase(this.method_5968() != null ? AnimationPhase.CHASING : AnimationPhase.IDLE);
        }
    }

    public int getScreamCooldown() {
        return screamCooldown;
    }

    public void setScreamCooldown(int cooldown) {
        this.screamCooldown = cooldown;
    }

    public int getLeapCooldown() {
        return leapCooldown;
    }

    public void setLeapCooldown(int cooldown) {
        this.leapCooldown = cooldown;
    }

    /**
     * Called when target changes to reset state for new target.
     */
    public void resetForNewTarget() {
        // Clearing the last UUID makes the next server tick treat the current target as new. The
        // scream flag and sighting report reset, and the 40-tick lock restarts.
        this.lastTargetUUID = null;
    }

    // ==================== HIVEMIND METHODS ====================

    /**
     * Report to the hivemind that we sighted a player. Called when we first gain
     * sight of a target.
     */
    @Override
    public void reportPlayerSighting(class_1657 player) {
        if (this.method_37908().field_9236)
            return;
        if (this.method_5682() == null)
            return;

        // Only report if we can actually see the player
        if (!this.method_6057(player))
            return;

        StrangerThingsMod.LOGGER.info("DemogorgonEntity reporting player sighting to hivemind!");
        HivemindManager.getInstance(this.method_5682()).reportSighting(this, player);
    }

    /**
     * Receive an alert from the hivemind about a player location. Called when
     * another member has spotted a player.
     */
    @Override
    public void receiveHivemindAlert(UUID targetPlayerUUID, class_243 lastKnownPosition) {
        // The alert is stored before the player checks below. A filtered creative or spectator
        // player still leaves hivemindAlerted set, and the main tick then walks toward the
        // position.
        this.hivemindTarget = targetPlayerUUID;
        this.hivemindLastKnownPos = lastKnownPosition;
        this.hivemindAlerted = true;

        if (!this.method_37908().field_9236 && this.method_5682() != null) {
            class_1657 player = this.method_5682().method_3760().method_14602(targetPlayerUUID);

            // Filter invalid players
            if (player != null && (player.method_7337() || player.method_7325())) {
                return;
            }

            // ONLY set target if the player is in the same dimension and visible
            if (player != null && player.method_37908() == this.method_37908() && this.method_6057(player)) {
                // Only set as target if we don't already target this player
                class_1309 currentTarget = this.method_5968();
                // The target is replaced only when it is missing, dead, not a player, or a
                // different player. An ongoing chase of the same player is not restarted.
                if (currentTarget == null || !currentTarget.method_5805() ||
                        !(currentTarget instanceof class_1657) ||
                        !currentTarget.method_5667().equals(targetPlayerUUID)) {
                    this.method_5980(player);
                }
            } else if (lastKnownPosition != null) {
                // Player not visible/same dim, but we know where to go via hivemind
                if (this.method_5942().method_6357()) {
                    // Only idle navigation gets a path here. A route already in progress is kept
                    // until the main tick refreshes it.
                    class_243 approachPos = getHivemindApproachPos(lastKnownPosition);
                    this.method_5942().method_6337(approachPos.field_1352, approachPos.field_1351,
                            approachPos.field_1350, 1.2);
                }
            }
        }
    }

    /**
     * Computes a "hunting position" 3-7 blocks from the given position.
     * Uses entity UUID as seed for consistent position per Demogorgon (so all don't
     * converge).
     */
    private class_243 getHivemindApproachPos(class_243 basePosition) {
        // Use UUID as seed for consistent offset per Demogorgon
        long seed = this.method_5667().getMostSignificantBits() ^ this.method_5667().getLeastSignificantBits();

        // Angle based on seed
        double angle = ((seed >>> 8) & 0xFFFF) / 65535.0 * Math.PI * 2;

        // Distance 3-7 blocks
        double distance = 3.0 + ((seed >>> 24) & 0xFF) / 255.0 * 4.0;

        // No vertical offset
        double heightOffset = 0.0;

        // The seed is the XOR of the two UUID halves. Bits 8 to 23 give the angle and bits 24 to
        // 31 give the distance. Worked example: 0x4000 in the angle bits gives 16384/65535 of a
        // full turn, about 1.571 radians. A distance byte of 0 gives 3 blocks, 255 gives 7, and
        // 128 gives about 5.01.
        double offsetX = Math.cos(angle) * distance;
        double offsetZ = Math.sin(angle) * distance;

        // Y is left unchanged, so members spread out only horizontally around the reported point.
        return basePosition.method_1031(offsetX, heightOffset, offsetZ);
    }

    /**
     * Check if this Demogorgon has been alerted by the hivemind.
     */
    @Override
    public boolean isHivemindAlerted() {
        return hivemindAlerted;
    }

    /**
     * Get the UUID of the player this hivemind alert is for.
     */
    @Override
    @Nullable
    public UUID getHivemindTarget() {
        return hivemindTarget;
    }

    @Override
    public boolean canCallReinforcements() {
        // Kept as an entity tag rather than a field, so it needs no NBT key of its own here.
        return !this.method_5752().contains(REINFORCEMENT_TAG);
    }

    @Override
    public void setCanCallReinforcements(boolean canCall) {
        if (canCall) {
            this.method_5752().remove(REINFORCEMENT_TAG);
        } else {
            this.method_5752().add(REINFORCEMENT_TAG);
        }
    }

    /**
     * Get the last known position from the hivemind.
     */
    @Override
    @Nullable
    public class_243 getHivemindLastKnownPosition() {
        return hivemindLastKnownPos;
    }

    /**
     * Clear the hivemind alert.
     */
    @Override
    public void clearHivemindAlert() {
        this.hivemindTarget = null;
        this.hivemindLastKnownPos = null;
        this.hivemindAlerted = false;
        this.reportedCurrentTarget = false; // Reset so we can report again
    }

    /**
     * Register this Demogorgon with the HivemindManager when it is in the Upside
     * Down.
     */
    @Override
    public void registerWithHivemind() {
        if (!this.method_37908().field_9236 && this.method_5682() != null) {
            // Check if we're in the Upside Down dimension
            if (this.method_37908().method_27983() == UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY) {
                HivemindManager.getInstance(this.method_5682()).registerMember(this.method_5667());
            }
        }
    }

    /**
     * Unregister this Demogorgon from the HivemindManager.
     */
    @Override
    public void unregisterFromHivemind() {
        if (!this.method_37908().field_9236 && this.method_5682() != null) {
            HivemindManager.getInstance(this.method_5682()).removeMember(this.method_5667());
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Leave the hivemind when removed from the world
        unregisterFromHivemind();
        // The entity leaves the hivemind before super removal runs.
        super.method_5650(reason);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Movement Layer - Drives the body (walking, running, leaping, idle)
        // Stops for phases that have their own dedicated controllers (scream,
        // leap, rift_rip)
        controllers.add(new AnimationController<>(this, "movement_controller", 4, state -> {
            // Telekinesis outranks possession and every phase. The held leap pose keeps launch
            // velocity from playing walk or run.
            if (this.isHeldByTelekinesis()) {
                // Hold a pose so we do NOT enter generic walk/run branches during launch tumble.
                return state.setAndContinue(LEAP_ANIM);
            }

            if (isPossessionRenderActive()) {
                // Priority: jump animation while jumping or airborne.
                if (getPossessedJumpAnimTicks() > 0 || isPossessedAirborne() || !this.method_24828()) {
                    // Any one of the three signals counts as airborne: the synced jump window, the
                    // synced airborne flag, or not being on the ground locally.
                    return state.setAndContinue(LEAP_HOLD_ANIM);
                }

                // During landing windows, keep movement stable to avoid idle flicker.
                if (getPossessedLandingTicks() > 0 || this.landingTicks > 0) {
                    // Either landing counter holds the walk loop, so a brief touch-down does not
                    // flicker to idle.
                    return state.setAndContinue(WALK_ANIM);
                }

                if (getEffectivePossessedMovementState() == POSSESSION_MOVE_RUN) {
                    return state.setAndContinue(RUN_ANIM);
                }

                if (getEffectivePossessedMovementState() == POSSESSION_MOVE_WALK) {
                    return state.setAndContinue(WALK_ANIM);
                }

                return state.setAndContinue(IDLE_ANIM);
            }

            AnimationPhase phase = getAnimationPhase();

            // Kneeling always takes priority - entity is inert and doesn't move
            if (phase == AnimationPhase.KNEELING || isPassiveVoid()) {
                return state.setAndContinue(KNEEL_ANIM);
            }

            // Let dedicated controllers handle these phases
            if (phase == AnimationPhase.SCREAMING ||
                    phase == AnimationPhase.LEAPING ||
                    phase == AnimationPhase.RIPPING_RIFT) {
                // STOP hands the body to the triggered controllers for these phases.
                return PlayState.STOP;
            }

            // Turning phases - just stand still
            if (phase == AnimationPhase.TURNING_TO_TARGET || phase == AnimationPhase.TURN_SETTLE) {
                return state.setAndContinue(IDLE_ANIM);
            }

            // Movement - run when chasing or fleeing, otherwise walk
            if (state.isMoving()) {
                if (phase == AnimationPhase.CHASING || phase == AnimationPhase.FLEEING) {
                    return state.setAndContinue(RUN_ANIM);
                }
                return state.setAndContinue(WALK_ANIM);
            }

            // Idle - stand still
            return state.setAndContinue(IDLE_ANIM);
        }));

        // Face Layer - Independent mouth/eye animation controller
        controllers.add(new AnimationController<>(this, "face_controller", 5, state -> {
            if (this.isPossessionRenderActive()) {
                if (getEffectivePossessedMovementState() == POSSESSION_MOVE_RUN) {
                    return state.setAndContinue(FACE_OPEN_MOUTH_ONLY);
                }
                return state.setAndContinue(FACE_CLOSED_MOUTH_ONLY);
            }

            AnimationPhase phase = getAnimationPhase();
            boolean hasAttackTarget = hasValidAttackTarget();

            // The face opens during a chase only when the server reports a valid attack target.
            if ((phase == AnimationPhase.CHASING && hasAttackTarget) || this.isHeldByTelekinesis()) {
                return state.setAndContinue(FACE_OPEN_HOLD_CHASE_ANIM);
            }

            // Face closed for idle/fleeing/kneeling (or chasing without attack target)
            if (phase == AnimationPhase.IDLE ||
                    phase == AnimationPhase.FLEEING ||
                    phase == AnimationPhase.KNEELING ||
                (phase == AnimationPhase.CHASING && !hasAttackTarget)) {
                return state.setAndContinue(FACE_CLOSED_ANIM);
            }

            // Let other controllers handle current phase facial action
            return PlayState.STOP;
        }));

        // Scream Layer - triggered when the scream starts
        controllers.add(new AnimationController<>(this, "scream_controller", 3, state -> {
            // Manual triggering only
            return PlayState.STOP;
        }).triggerableAnim("scream", FACE_OPEN_ANIM));

        // Leap and attack play only when triggered. Their names must match the strings passed to
        // triggerAnim.
        controllers.add(new AnimationController<>(this, "leap_controller", 2, state -> PlayState.STOP)
                .triggerableAnim("leap", LEAP_ANIM));
        controllers.add(new AnimationController<>(this, "attack_controller", 1, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK_ANIM));

        // Rift Rip Layer - triggered when a rift rip starts
        controllers.add(new AnimationController<>(this, "rift_controller", 5, state -> {
            // Manual triggering
            return PlayState.STOP;
        }).triggerableAnim("rift_rip", RIFT_RIP_ANIM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    private int getPossessedJumpAnimTicks() {
        return this.field_6011.method_12789(POSSESSED_JUMP_ANIM_TICKS);
    }

    private boolean isPossessionRenderActive() {
        // Possession visuals apply when the flag is set or when a player rides.
        return this.isPossessed() || this.method_5642() instanceof class_1657;
    }

    private int getPossessedMovementState() {
        return this.field_6011.method_12789(POSSESSED_MOVEMENT_STATE);
    }

    private int getEffectivePossessedMovementState() {
        // Replay keeps last synced tracker values, so derive live state from movement deltas.
        if (FlashbackReplayCompat.isInReplay()) {
            // In replay, sampled motion decides unless it reads idle, in which case the synced
            // value is used.
            int replayState = getReplayDerivedMovementState();
            if (replayState != POSSESSION_MOVE_IDLE) {
                return replayState;
            }

            // Fall back to the synced tracker value when no motion is sampled.
            return getPossessedMovementState();
        }

        // Use the rider's input directly when a player is riding.
        class_1297 passenger = this.method_31483();
        if (passenger instanceof class_1657 rider) {
            // Rider input within 0.05 of zero counts as idle; a sprinting rider runs.
            boolean moving = Math.abs(rider.field_6212) > 0.05f || Math.abs(rider.field_6250) > 0.05f;
            if (!moving) {
                return POSSESSION_MOVE_IDLE;
            }
            return rider.method_5624() ? POSSESSION_MOVE_RUN : POSSESSION_MOVE_WALK;
        }

        return getPossessedMovementState();
    }

    private int getReplayDerivedMovementState() {
        // Thresholds in squared blocks-per-tick for per-entity replay motion from actual position deltas.
        if (replayHorizontalMotionSq > 0.0100) {
            // 0.01 squared is 0.1 blocks per tick (2 blocks per second at 20 ticks per second).
            // 0.0004 is 0.02 blocks per tick, or 0.4 blocks per second.
            return POSSESSION_MOVE_RUN;
        }
        if (replayHorizontalMotionSq > 0.00040) {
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

    private void updatePossessedMovementTracking(@Nullable class_1657 rider, float sideways, float forward) {
        if (this.method_37908().field_9236) {
            return;
        }

        int movementState = POSSESSION_MOVE_IDLE;
        double horizontalSpeedSq = this.method_18798().method_37268();
        // Movement counts if either input exceeds 0.05, or if the squared speed exceeds 9.0E-4
        // (0.03 per tick). Running needs a sprinting rider, or a squared speed above 0.02 (about
        // 0.141 per tick).
        boolean moving = Math.abs(sideways) > 0.05f
            || Math.abs(forward) > 0.05f
            || horizontalSpeedSq > 9.0E-4;

        if (moving) {
            boolean running = (rider != null && rider.method_5624()) || horizontalSpeedSq > 0.02D;
            movementState = running ? POSSESSION_MOVE_RUN : POSSESSION_MOVE_WALK;
        }

        // The value is written only when it changes.
        if (this.field_6011.method_12789(POSSESSED_MOVEMENT_STATE) != movementState) {
            this.field_6011.method_12778(POSSESSED_MOVEMENT_STATE, movementState);
        }
    }

    private void updatePossessedAirTracking() {
        if (this.method_37908().field_9236) {
            return;
        }

        boolean airborne = !this.method_24828();
        if (this.field_6011.method_12789(POSSESSED_AIRBORNE) != airborne) {
            this.field_6011.method_12778(POSSESSED_AIRBORNE, airborne);
        }

        if (this.field_6011.method_12789(POSSESSED_LANDING_TICKS) != this.landingTicks) {
            this.field_6011.method_12778(POSSESSED_LANDING_TICKS, this.landingTicks);
        }
    }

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
        if (!FlashbackReplayCompat.isInReplay()) {
            this.hasReplaySample = false;
            this.replayHorizontalMotionSq = 0.0D;
            return;
        }

        double x = this.method_23317();
        double z = this.method_23321();
        // The first sample after entering replay reports zero motion, so stale coordinates never
        // read as a jump.
        if (this.hasReplaySample) {
            double dx = x - this.lastReplaySampleX;
            double dz = z - this.lastReplaySampleZ;
            this.replayHorizontalMotionSq = dx * dx + dz * dz;
        } else {
            this.replayHorizontalMotionSq = 0.0D;
            this.hasReplaySample = true;
        }

        this.lastReplaySampleX = x;
        this.lastReplaySampleZ = z;
    }

    private void syncReplayPossessedAnimations() {
        int trackedJumpTicks = getPossessedJumpAnimTicks();
        int trackedAttackTicks = this.field_6011.method_12789(POSSESSED_ATTACK_ANIM_TICKS);

        if (FlashbackReplayCompat.isInReplay()) {
            // The animation fires only when a counter rises, which happens when the server
            // restarts it at 12 or 8. The countdown itself never triggers anything.
            if (trackedJumpTicks > this.lastTrackedPossessedJumpAnimTicks) {
                this.triggerAnim("leap_controller", "leap");
            }
            if (trackedAttackTicks > this.lastTrackedPossessedAttackAnimTicks) {
                this.triggerAnim("attack_controller", "attack");
            }
        }

        // The last values are updated every tick, even outside replay, so entering replay does not
        // see a stale rise.
        this.lastTrackedPossessedJumpAnimTicks = trackedJumpTicks;
        this.lastTrackedPossessedAttackAnimTicks = trackedAttackTicks;
    }

    // ==================== GOALS ====================

    /**
     * Smooth chasing with anti-ghosting improvements.
     * 
     * Anti-ghosting features:
     * - Path recalculation on speed changes
     * - Stuck detection: if no movement in N ticks, force path refresh
     */
    public static class SmoothChasingGoal extends class_1352 {
        private final DemogorgonEntity demogorgon;
        private final double baseSpeed;
        private int attackCooldown = 0;
        private int pathRecalcCooldown = 0;
        private boolean registeredAttacker = false;
        private double lastMoveSpeed = -1;

        // Anti-ghosting: stuck detection
        private class_243 lastCheckPos = class_243.field_1353;
        private int stuckCheckTicks = 0;
        private static final int STUCK_CHECK_INTERVAL = 5; // Check every 5 ticks

        private static final int ATTACK_COOLDOWN_TICKS = 20; // 1 second attack cooldown
        private static final double ATTACK_RANGE = 2.5; // Reach range

        // Path recalculation intervals (ticks)
        private static final int PATH_RECALC_INTERVAL_FAR = 20; // 1 second when far
        private static final int PATH_RECALC_INTERVAL_CLOSE = 5; // 0.25 seconds when close
        private static final int MIN_PATH_RECALC_INTERVAL = 3; // Minimum spacing between recalculations

        public SmoothChasingGoal(DemogorgonEntity demogorgon, double speed) {
            this.demogorgon = demogorgon;
            this.baseSpeed = speed;
            // Claims the LOOK flag shared with the scream goal and the flag shared with the leap
            // goal.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Runs only while the target is alive and the phase is CHASING. Screaming, leaping or
            // fleeing ends it.
            class_1309 target = demogorgon.method_5968();
            if (target == null || !target.method_5805())
                return false;

            // Activate in CHASING phase
            AnimationPhase phase = demogorgon.getAnimationPhase();
            return phase == AnimationPhase.CHASING;
        }

        @Override
        public boolean method_6266() {
            class_1309 target = demogorgon.method_5968();
            if (target == null || !target.method_5805())
                return false;

            AnimationPhase phase = demogorgon.getAnimationPhase();
            // Stop if leaping or not chasing
            return phase == AnimationPhase.CHASING;
        }

        @Override
        public void method_6269() {
            attackCooldown = 0;
            pathRecalcCooldown = 0;
            registeredAttacker = false;
            lastMoveSpeed = -1;
            lastCheckPos = demogorgon.method_19538();
            stuckCheckTicks = 0;

            class_1309 target = demogorgon.method_5968();
            if (target != null) {
                // Starts an entity path at base speed at once; the tick refines it afterwards.
                demogorgon.method_5942().method_6335(target, baseSpeed);
            }
        }

        @Override
        public void method_6268() {
            class_1309 target = demogorgon.method_5968();
            if (target == null)
                return;

            // This is plain distance, not squared, and it is compared with ATTACK_RANGE of 2.5.
            double distanceToTarget = demogorgon.method_5739(target);

            // Get server for hivemind access
            MinecraftServer server = demogorgon.method_5682();
            HivemindManager manager = server != null ? HivemindManager.getInstance(server) : null;

            // When in attack range, stop moving and attack
            if (distanceToTarget <= ATTACK_RANGE) {
                demogorgon.method_5942().method_6340();
                demogorgon.method_5988().method_6226(target, 30f, 30f);

                // Check if allowed to attack NOW (Pack Protocol)
                if (manager != null) {
                    // A denied hivemind slot is released, and the rest of the tick is skipped,
                    // including the attack and the attack-cooldown countdown.
                    if (!manager.canAttackNow(demogorgon.method_5667(), server)) {
                        if (registeredAttacker) {
                            manager.unregisterAttack(demogorgon.method_5667());
                            registeredAttacker = false;
                        }
                        return; // Stop processing (don't attack)
                    }

                    // REGISTER: If we can attack, claim the slot
                    if (!registeredAttacker) {
                        manager.registerAttack(demogorgon.method_5667(), server);
                        registeredAttacker = true;
                    } else {
                        // Keep it fresh
                        manager.refreshAttack(demogorgon.method_5667(), server);
                    }
                }

            } else {
                // Out of reach - release any attack slot while approaching
                if (manager != null && registeredAttacker) {
                    // The attack slot is held only while the target is within reach.
                    manager.unregisterAttack(demogorgon.method_5667());
                    registeredAttacker = false;
                }

                // Moving closer - smart path recalculation
                pathRecalcCooldown++;
                stuckCheckTicks++;

                class_11 currentPath = demogorgon.method_5942().method_6345();

                // Anti-ghosting: Check if stuck
                boolean isStuck = false;
                if (stuckCheckTicks >= STUCK_CHECK_INTERVAL) {
                    class_243 currentPos = demogorgon.method_19538();
                    double movedDistSq = currentPos.method_1025(lastCheckPos);
                    // Stuck counts only when the target is more than 3 blocks away, so standing
                    // still at attack range never forces a path refresh.
                    isStuck = movedDistSq < 0.25 && distanceToTarget > 3; // Less than 0.5 blocks of movement
                    lastCheckPos = currentPos;
                    stuckCheckTicks = 0;
                }

                // Closer than 12 blocks: recalc every 5 ticks, otherwise every 20
                int effectiveInterval = (distanceToTarget < 12.0) ? PATH_RECALC_INTERVAL_CLOSE : PATH_RECALC_INTERVAL_FAR;

                // Force refresh if stuck or the path is missing/finished
                boolean shouldRecalc = pathRecalcCooldown >= Math.max(effectiveInterval, MIN_PATH_RECALC_INTERVAL) ||
                        currentPath == null ||
                        currentPath.method_46() ||
                        isStuck;

                // Simple speed consistency check
                double targetModifiedSpeed = getChaseSpeed(distanceToTarget);
                // Worked example: with the 1.25 speed set in method_5959, crossing 18 blocks
                // changes the chase speed from 1.25 to 1.4375. That jump of 0.1875 is above the
                // 0.05 tolerance and forces a new path.
                boolean speedChanged = lastMoveSpeed < 0 || Math.abs(targetModifiedSpeed - lastMoveSpeed) > 0.05;

                // Throttle recalculation to the minimum interval unless stuck or pathless
                if (shouldRecalc || speedChanged) {
                    // Even a speed change waits until 3 ticks have passed since the last path,
                    // unless the entity is stuck or has no usable path.
                    if (pathRecalcCooldown >= MIN_PATH_RECALC_INTERVAL || isStuck ||
                            currentPath == null ||
                            currentPath.method_46()) {
                        pathRecalcCooldown = 0;
                        double chaseSpeed = targetModifiedSpeed;

                        // Close and visible: path straight to the target's position
                        if (distanceToTarget < 8.0 && demogorgon.method_6057(target)) {
                            // Within 8 blocks and in sight, the path goes to the target's current
                            // coordinates. If that path cannot be made, it falls back to pathing
                            // to the entity.
                            boolean success = demogorgon.method_5942().method_6337(
                                    target.method_23317(), target.method_23318(), target.method_23321(), chaseSpeed);
                            if (!success) {
                                // Fallback to normal entity pathing
                                demogorgon.method_5942().method_6335(target, chaseSpeed);
                            }
                        } else {
                            demogorgon.method_5942().method_6335(target, chaseSpeed);
                        }
                        lastMoveSpeed = chaseSpeed;
                    }
                }
            }

            // Update attack cooldown
            if (attackCooldown > 0) {
                attackCooldown--;
            }

            // Attack if in range and cooldown is ready
            if (distanceToTarget <= ATTACK_RANGE && attackCooldown <= 0) {
                // With no hivemind manager there is no pack gating, and only the 20-tick cooldown
                // spaces out hits.
                demogorgon.method_6121(target);
                attackCooldown = ATTACK_COOLDOWN_TICKS;
            }
        }

        @Override
        public void method_6270() {
            // Stopping for any reason halts navigation and gives up a held attack slot.
            demogorgon.method_5942().method_6340();
            pathRecalcCooldown = 0;
            lastMoveSpeed = -1;

            // Pack Protocol: Unregister from attacker pool when stopping chase
            if (registeredAttacker) {
                MinecraftServer server = demogorgon.method_5682();
                if (server != null) {
                    HivemindManager.getInstance(server).unregisterAttack(demogorgon.method_5667());
                }
                registeredAttacker = false;
            }
        }

        /**
         * Returns chase speed: faster when far from the target.
         */
        private double getChaseSpeed(double distance) {
            // Sprint when far for faster closing
            if (distance > 18.0) {
                // With the 1.25 base set in method_5959, beyond 18 blocks this returns 1.4375.
                return baseSpeed * 1.15;
            }
            // Normal pace closer to target
            if (distance < 6.0) {
                return baseSpeed;
            }
            return baseSpeed;
        }
    }

    /**
     * Leap goal - makes Demogorgons leap toward the target.
     * Leap can happen whenever in CHASING phase and within range.
     */
    public static class DemogorgonLeapGoal extends class_1352 {
        private final DemogorgonEntity demogorgon;
        private class_1309 target;

        private int ticksInAir = 0;

        private boolean registeredAttacker = false;
        /**
         * This cooldown is stored on the entity and counted down by the main tick, not by this
         * goal.
         */
        private static final int LEAP_COOLDOWN_TICKS = 35;
        private static final double LEAP_HORIZONTAL_FORCE = 1.4;
        private static final double LEAP_VERTICAL_FORCE = 0.65;

        public DemogorgonLeapGoal(DemogorgonEntity demogorgon) {
            this.demogorgon = demogorgon;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18407));
        }

        @Override
        public boolean method_6264() {
            // LEAP can start anytime we're in CHASING phase and within range
            if (demogorgon.getAnimationPhase() != AnimationPhase.CHASING)
                return false;
            if (demogorgon.getLeapCooldown() > 0)
                return false;

            // PACK PROTOCOL: Strict lock on leaping
            // If someone else is active, we DO NOT leap.
            MinecraftServer server = demogorgon.method_5682();
            // While another member holds the attack slot, no leap starts.
            if (server != null) {
                if (!HivemindManager.getInstance(server).canAttackNow(demogorgon.method_5667(), server)) {
                    return false;
                }
            }

            target = demogorgon.method_5968();
            if (target == null || !target.method_5805())
                return false;

            // The leap window is 2.5 to 12 blocks of straight-line distance.
            double distance = demogorgon.method_5739(target);
            // Must be within leap range
            if (distance < 2.5 || distance > 12.0)
                return false;

            // Must be grounded to initiate leap
            if (!demogorgon.method_24828())
                return false;

            // Use reaction delay to give player a chance
            if (demogorgon.method_59922().method_43057() > 0.55f) {
                // A roll above 0.55 postpones the next check by 15 ticks. The roll happens before
                // the line-of-sight check, so it can cost a check even when the target is out of
                // sight.
                demogorgon.setLeapCooldown(15); // Small delay before next check
                return false;
            }

            // Check if we can see target (don't leap blindly)
            return demogorgon.method_6057(target);
        }

        @Override
        public boolean method_6266() {
            // The 18-tick limit matches LEAP_DURATION_TICKS, the same limit the main tick uses to
            // end LEAPING.
            return demogorgon.getAnimationPhase() == AnimationPhase.LEAPING &&
                    ticksInAir < LEAP_DURATION_TICKS;
        }

        @Override
        public void method_6269() {
            ticksInAir = 0;
            registeredAttacker = false; // Reset for new leap

            demogorgon.setAnimationPhase(AnimationPhase.LEAPING);
            demogorgon.setLeaping(true);
            demogorgon.setLeapCooldown(LEAP_COOLDOWN_TICKS);

            // Trigger jump animation
            demogorgon.triggerAnim("leap_controller", "leap");

            // Stop navigation - we'll control movement directly
            demogorgon.method_5942().method_6340();

            // Pack Protocol: leaping declares an attack
            MinecraftServer server = demogorgon.method_5682();
            if (server != null) {
                // The slot is claimed without a new canAttackNow check; method_6264 already made
                // it this tick.
                HivemindManager.getInstance(server).registerAttack(demogorgon.method_5667(), server);
                registeredAttacker = true;
            }
            // Apply LEAP forces immediately on start

            if (target != null) {
                // Lead the target by its current velocity
                class_243 targetVel = target.method_18798();
                double leadFactor = 6.0;
                // Worked example: a target moving 0.2 blocks per tick along X is aimed at 1.2
                // blocks ahead of where it stands.
                double targetX = target.method_23317() + targetVel.field_1352 * leadFactor;
                double targetZ = target.method_23321() + targetVel.field_1350 * leadFactor;

                // Calculate direction vector from mob to target
                double dx = targetX - demogorgon.method_23317();
                double dz = targetZ - demogorgon.method_23321();
                double horizontalDist = Math.sqrt(dx * dx + dz * dz);

                // Below 0.01 blocks there is no usable direction. Velocity and facing are left as
                // they are, but the phase is still LEAPING.
                if (horizontalDist > 0.01) {
                    // Normalize direction
                    double dirX = dx / horizontalDist;
                    // forceVariation ranges from 0.95 up to 1.05, so horizontal speed is 1.33 to
                    // 1.47 while vertical stays at 0.65.
                    double dirZ = dz / horizontalDist;

                    // Slight random variation in leap force
                    double forceVariation = 0.95 + (demogorgon.method_59922().method_43058() * 0.10);

                    // Replace current velocity with the leap velocity
                    class_243 leapVelocity = new class_243(
                            dirX * LEAP_HORIZONTAL_FORCE * forceVariation,
                            LEAP_VERTICAL_FORCE,
                            dirZ * LEAP_HORIZONTAL_FORCE * forceVariation);
                    demogorgon.method_18799(leapVelocity);

                    // Mark velocity as dirty so client syncs it
                    demogorgon.field_6037 = true;

                    // Face the leap direction
                    float targetAngle = (float) (class_3532.method_15349(dz, dx) * (180.0 / Math.PI)) - 90.0f;
                    demogorgon.method_36456(targetAngle);
                    demogorgon.field_6283 = targetAngle;
                }
            }
        }

        @Override
        public void method_6268() {
            ticksInAir++;

            // Keep the attack slot alive while in the air
            MinecraftServer server = demogorgon.method_5682();
            if (server != null && registeredAttacker) {
                HivemindManager.getInstance(server).refreshAttack(demogorgon.method_5667(), server);
            }

            // Attack during the leap when close enough
            if (target != null && demogorgon.method_5739(target) < 2.0) {
                // This goal has no hit cooldown of its own. Within 2 blocks it attacks on every
                // tick of the leap.
                demogorgon.method_6121(target);
            }

            if (target != null) {
                demogorgon.method_5988().method_6226(target, 30.0f, 30.0f);
            }
        }

        @Override
        public void method_6270() {
            ticksInAir = 0;

            demogorgon.setLeaping(false);

            // Return to chasing after landing if target still exists
            if (demogorgon.method_5968() != null) {
                // This runs even when the main tick has already ended LEAPING, and sets the same
                // follow-up phase.
                demogorgon.setAnimationPhase(AnimationPhase.CHASING);
            } else {
                demogorgon.setAnimationPhase(AnimationPhase.IDLE);
            }

            // Pack Protocol: release the attack slot upon landing
            if (registeredAttacker) {
                MinecraftServer server = demogorgon.method_5682();
                if (server != null) {
                    HivemindManager.getInstance(server).unregisterAttack(demogorgon.method_5667());
                }
                registeredAttacker = false;
            }
        }
    }

    /**
     * Goal that triggers the scream animation when the Demogorgon first spots a
     * target within close range.
     * Uses the TURNING_TO_TARGET and TURN_SETTLE phases before screaming.
     */
    public static class DemogorgonScreamGoal extends class_1352 {
        private final DemogorgonEntity demogorgon;
        private int ticksRunning = 0;
        private static final int SCREAM_GOAL_DURATION = 55;
        /**
         * 400 ticks is 20 seconds. It is set when the goal starts, so an interrupted scream still
         * uses it up.
         */
        private static final int SCREAM_COOLDOWN_TICKS = 400; // 20 seconds

        public DemogorgonScreamGoal(DemogorgonEntity demogorgon) {
            this.demogorgon = demogorgon;
            // Only needs LOOK control - does NOT take MOVE.
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            // Can start in IDLE or CHASING - check for new target to scream at
            AnimationPhase phase = demogorgon.getAnimationPhase();
            if (phase != AnimationPhase.IDLE && phase != AnimationPhase.CHASING) {
                return false;
            }

            // Don't re-trigger if already in scream phases
            if (phase == AnimationPhase.TURNING_TO_TARGET ||
                    phase == AnimationPhase.TURN_SETTLE ||
                    phase == AnimationPhase.SCREAMING) {
                return false;
            }

            class_1309 target = demogorgon.method_5968();
            if (target == null)
                return false;

            // Check scream cooldown
            if (demogorgon.getScreamCooldown() > 0) {
                return false;
            }

            // Always scream on first encounter with this target
            boolean shouldScream = !demogorgon.hasScreamedAtTarget;

            // Squared distance under 64 means within 8 blocks. hasScreamedAtTarget limits this to
            // once per target.
            return shouldScream && demogorgon.method_5858(target) < CLOSE_RANGE * CLOSE_RANGE;
        }

        @Override
        public boolean method_6266() {
            AnimationPhase phase = demogorgon.getAnimationPhase();
            boolean inScreamPhase = phase == AnimationPhase.TURNING_TO_TARGET ||
                    phase == AnimationPhase.TURN_SETTLE ||
                    phase == AnimationPhase.SCREAMING;
            // Max ticks guard - prevent a stale goal from running forever
            if (ticksRunning > SCREAM_GOAL_DURATION + 10)
                return false;
            // The goal ends when the phase leaves the scream phases, when the target is lost, or
            // once ticksRunning passes 65.
            return inScreamPhase && demogorgon.method_5968() != null;
        }

        @Override
        public void method_6269() {
            ticksRunning = 0;
            // The target is marked before turning starts, so an interrupted turn is not retried
            // for the same target.
            demogorgon.hasScreamedAtTarget = true;
            demogorgon.setAnimationPhase(AnimationPhase.TURNING_TO_TARGET);
            demogorgon.setScreamCooldown(SCREAM_COOLDOWN_TICKS);
            demogorgon.method_5942().method_6340();
        }

        @Override
        public void method_6268() {
            ticksRunning++;

            AnimationPhase phase = demogorgon.getAnimationPhase();
            if (phase == AnimationPhase.TURNING_TO_TARGET || phase == AnimationPhase.TURN_SETTLE) {
                // Hold still while turning
                demogorgon.method_5942().method_6340();
                // Rotation handled in main tick
            } else {
                // Face target during scream
                class_1309 target = demogorgon.method_5968();
                if (target != null) {
                    demogorgon.method_5988().method_6226(target, 45f, 45f);
                }
                demogorgon.method_5942().method_6340();
            }
        }

        @Override
        public void method_6270() {
            // Return to chasing after scream
            if (demogorgon.method_5968() != null) {
                // This always sets CHASING or IDLE, even if fear interrupted the scream. The next
                // main tick sets FLEEING again while fire persists.
                demogorgon.setAnimationPhase(AnimationPhase.CHASING);
            } else {
                demogorgon.setAnimationPhase(AnimationPhase.IDLE);
            }
            ticksRunning = 0;
        }
    }
}
