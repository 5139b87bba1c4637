/*
 * Implements an invulnerable body entity that plays a scripted death sequence over a player. The
 * body is first placed at the victim's pose, then startDeathAnimation starts a server tick
 * counter. That counter plays a sound, pins the victim in place each tick, kills the victim at a
 * set tick unless test mode is on, flags the end and finally discards the body. The server mirrors
 * its state into synced tracker entries, which clients read to run their own tick counter, compute
 * a smoothed lift, float and fall height in getSmoothedY, and pick GeckoLib poses. A static set
 * shared by all bodies records victims being killed; isPlayerBeingKilledByVecna queries it, and it
 * is cleared on kill, despawn or removal.
 */
package org.lorderia.strangerthings.entity;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;

import org.lorderia.strangerthings.init.ModSounds;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VecnaDeadBodyEntity extends class_1297 implements GeoEntity {

    // Players currently being killed by a Vecna body
    private static final Set<UUID> playersBeingKilled = ConcurrentHashMap.newKeySet();

    /**
     * Tracker keys registered against this class and given defaults in method_5693; the server
     * writes them and clients read them. The victim UUID travels as a string, with the empty
     * default meaning none, which getVictimUUID turns into an empty Optional.
     */
    private static final class_2940<String> VICTIM_UUID_STRING = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13326);
    private static final class_2940<String> VICTIM_NAME = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13326);
    private static final class_2940<Boolean> ANIMATION_STARTED = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> PLAYER_KILLED = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13323);
    private static final class_2940<Boolean> ANIMATION_FINISHED = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13323);
    /**
     * Mirrors the server's animationTicks every tick so clients can re-anchor their own counter.
     */
    private static final class_2940<Integer> ANIMATION_TICKS = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13327);
    /**
     * When true, both method_5773 and the animation controller bypass the death sequence.
     */
    private static final class_2940<Boolean> VISION_FLOAT = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13323);

    // Synced height data for smooth client-side animation
    private static final class_2940<Float> START_Y = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13320);
    /**
     * Floats rather than doubles: setVictimData narrows the start and ground heights, so clients
     * interpolate at float precision while the server keeps double copies in startY and groundY.
     */
    private static final class_2940<Float> GROUND_Y = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13320);

    /**
     * Holds the victim's four armor stacks; only setPossessionStasis fills them, otherwise they
     * stay at the empty default. Read through getArmorStack.
     */
    private static final class_2940<class_1799> HELMET_STACK = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13322);
    private static final class_2940<class_1799> CHEST_STACK = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13322);
    private static final class_2940<class_1799> LEGS_STACK = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13322);
    private static final class_2940<class_1799> FEET_STACK = class_2945.method_12791(VecnaDeadBodyEntity.class,
            class_2943.field_13322);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    // Animation definitions
    protected static final RawAnimation DEATH_ANIM = RawAnimation.begin()
            .thenPlayAndHold("animation.deadbody.death");
    /**
     * DEATH_ANIM holds its last frame after one play, while DEAD_POSE and FLOAT_POSE loop;
     * registerControllers chooses among them.
     */
    protected static final RawAnimation DEAD_POSE = RawAnimation.begin()
            .thenLoop("animation.deadbody.dead_pose");
    protected static final RawAnimation FLOAT_POSE = RawAnimation.begin()
            .thenLoop("animation.deadbody.float_pose");

    // Animation timing
    private static final int SNAP_SOUND_TICK = 32;
    /**
     * killVictim runs on this tick; SNAP_SOUND_TICK fires earlier at 32, and ANIMATION_END_TICK at
     * 110 sets the finished flag.
     */
    private static final int HEAD_TWIST_TICK = 70;
    private static final int ANIMATION_END_TICK = 110;
    /**
     * Counted after ANIMATION_END_TICK: the body discards once animationTicks exceeds 200 + 110,
     * that is, on tick 311.
     */
    private static final int DESPAWN_DELAY_TICKS = 200;

    // Lift/fall tick constants
    public static final int LIFT_END_TICK = 28; // when lift completes (end of easeInOutQuad)
    /**
     * Phase lengths: lift over 28 ticks, hold at the peak for 40 more, fall over the 11 ticks up
     * to 79, then rest at ground height.
     */
    public static final int FLOAT_END_TICK = 68; // when float starts falling
    public static final int FALL_END_TICK = 79; // when fall completes

    // Height the body is lifted above its start position
    public static final double LIFT_HEIGHT = 1.6875;

    /**
     * Advanced only by the server branch of method_5773; clients never increment it, so
     * getAnimationTicks stays 0 there.
     */
    private int animationTicks = 0;
    /**
     * Plain in-memory copy used by the server-side freeze, kill and cleanup; code reading tracker
     * data uses getVictimUUID instead.
     */
    private UUID victimUUID = null;
    private double startY;
    private double groundY;
    /**
     * When true, the kill at HEAD_TWIST_TICK is skipped; PLAYER_KILLED then never becomes true, so
     * freezeVictim keeps running every tick until despawn.
     */
    private boolean testMode = false;

    public VecnaDeadBodyEntity(class_1299<?> type, class_1937 world) {
        super((class_1299<? extends class_1297>) type, world);
        this.field_5960 = true; // No clip
        this.method_5875(true); // No gravity initially - we control position manually
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Defaults describe an unassigned body: empty name and UUID, nothing started, both heights
        // at 0 (which getSmoothedY reads as not yet synced) and empty armor stacks.
        builder.method_56912(VICTIM_UUID_STRING, "");
        builder.method_56912(VICTIM_NAME, "");
        builder.method_56912(ANIMATION_STARTED, false);
        builder.method_56912(PLAYER_KILLED, false);
        builder.method_56912(ANIMATION_FINISHED, false);
        builder.method_56912(ANIMATION_TICKS, 0);
        builder.method_56912(START_Y, 0.0f);
        builder.method_56912(GROUND_Y, 0.0f);
        builder.method_56912(VISION_FLOAT, false);
        builder.method_56912(HELMET_STACK, class_1799.field_8037);
        builder.method_56912(CHEST_STACK, class_1799.field_8037);
        builder.method_56912(LEGS_STACK, class_1799.field_8037);
        builder.method_56912(FEET_STACK, class_1799.field_8037);
    }

    @Override
    public boolean method_31746() {
        // Works together with method_5749 below, which discards the body if saved data is read
        // anyway.
        return false; // Prevent NBT saving - entity should die on world reload
    }

    /**
     * Loading never restores any state; the body is discarded as soon as its data is read.
     */
    @Override
    protected void method_5749(class_2487 nbt) {
        // Ensure entity is marked for removal when loading from NBT
        this.method_31472();
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        // Don't save any data
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false; // Completely invulnerable to all damage
    }

    /**
     * Setup for the death sequence: stores victim and pose and adds the victim to the shared kill
     * set. Pitch and ground height come from the caller, so the fall can end at a different height
     * than the lift started.
     */
    public void setVictim(class_1657 victim, double x, double y, double z, float bodyYaw, float pitch, double ground) {
        setVictimData(victim, x, y, z, bodyYaw, pitch, ground, true);
    }

    /**
     * Set up the body for possession stasis: positions it and copies the
     * victim's armor, without tracking the victim as being killed.
     */
    public void setPossessionStasis(class_1657 victim, double x, double y, double z, float bodyYaw) {
        // Passes y as the ground height and false for tracking, so this victim never enters the
        // shared set; the armor copy is the only other difference.
        setVictimData(victim, x, y, z, bodyYaw, 0.0f, y, false);
        copyArmorFrom(victim);
    }

    /**
     * Writes victim identity and heights both to plain fields, for server logic, and to tracker
     * entries, for clients, then places and rotates the body.
     */
    private void setVictimData(class_1657 victim, double x, double y, double z, float bodyYaw, float pitch,
            double ground, boolean trackVictimState) {
        this.victimUUID = victim.method_5667();
        this.field_6011.method_12778(VICTIM_UUID_STRING, victimUUID.toString());
        this.field_6011.method_12778(VICTIM_NAME, victim.method_5477().getString());

        // Store start and ground Y for smooth client interpolation
        this.startY = y;
        this.groundY = ground;
        this.field_6011.method_12778(START_Y, (float) y);
        this.field_6011.method_12778(GROUND_Y, (float) ground);

        this.method_5814(x, y, z);
        this.method_36456(bodyYaw);
        this.method_5636(bodyYaw);
        this.method_36457(pitch);

        if (trackVictimState) {
            // Entries added here are removed by killVictim, by the despawn step in method_5773, or
            // by method_5650.
            playersBeingKilled.add(victimUUID);
        }
    }

    public void startDeathAnimation() {
        // Only the started flag is synced; resetting animationTicks to 0 restarts the server
        // count, so a second call replays the sequence from the lift.
        this.field_6011.method_12778(ANIMATION_STARTED, true);
        this.animationTicks = 0;
    }

    /**
     * Enable test mode - plays animation but doesn't kill the player.
     */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setVisionFloat(class_1657 victim, double x, double y, double z, float bodyYaw) {
        // Goes through setVictim, so the victim enters the shared kill set; with VISION_FLOAT set,
        // method_5773 returns before any counting, freezing or killing.
        setVictim(victim, x, y, z, bodyYaw, 0.0f, y);
        this.field_6011.method_12778(VISION_FLOAT, true);
    }

    private void copyArmorFrom(class_1657 victim) {
        this.field_6011.method_12778(HELMET_STACK, victim.method_6118(class_1304.field_6169).method_7972());
        this.field_6011.method_12778(CHEST_STACK, victim.method_6118(class_1304.field_6174).method_7972());
        this.field_6011.method_12778(LEGS_STACK, victim.method_6118(class_1304.field_6172).method_7972());
        this.field_6011.method_12778(FEET_STACK, victim.method_6118(class_1304.field_6166).method_7972());
    }

    public boolean isVisionFloat() {
        return this.field_6011.method_12789(VISION_FLOAT);
    }

    /**
     * clientAnimTick advances once per client tick; lastSyncedTick remembers the last
     * ANIMATION_TICKS value seen, so drift is corrected only when a new value arrives.
     */
    private int clientAnimTick = 0;
    private int lastSyncedTick = -1;

    @Override
    public void method_5773() {
        super.method_5773();

        // Vision-float bodies skip all tick logic on both sides; their only behaviour is the
        // FLOAT_POSE chosen in registerControllers.
        if (isVisionFloat())
            return;

        if (!this.method_37908().field_9236 && this.field_6011.method_12789(ANIMATION_STARTED)) {
            // SERVER-SIDE animation logic
            animationTicks++;
            // The sound and the kill are tested by exact tick equality below, so each fires at
            // most once per run of the counter.
            this.field_6011.method_12778(ANIMATION_TICKS, animationTicks);

            if (animationTicks == SNAP_SOUND_TICK) {
                class_3218 serverWorld = (class_3218) this.method_37908();
                serverWorld.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                        ModSounds.VECNA_SNAP, class_3419.field_15251, 1.0F, 1.0F);
            }

            if (!this.field_6011.method_12789(PLAYER_KILLED)) {
                // Runs every tick from the start until PLAYER_KILLED is set, not only during the
                // lift.
                freezeVictim();
            }

            // Attempted only on tick 70. If the victim is absent or already dead then, killVictim
            // does nothing and no later tick retries it.
            if (animationTicks == HEAD_TWIST_TICK && !this.field_6011.method_12789(PLAYER_KILLED) && !testMode) {
                killVictim();
            }

            if (animationTicks == ANIMATION_END_TICK && !this.field_6011.method_12789(ANIMATION_FINISHED)) {
                this.field_6011.method_12778(ANIMATION_FINISHED, true);
            }

            if (animationTicks > (DESPAWN_DELAY_TICKS + ANIMATION_END_TICK)) {
                if (victimUUID != null) {
                    // Removing here and again in method_5650 targets the same UUID; removing an
                    // absent element from the set has no effect.
                    playersBeingKilled.remove(victimUUID);
                }
                this.method_31472();
            }

        } else if (this.method_37908().field_9236 && this.field_6011.method_12789(ANIMATION_STARTED)) {
            // CLIENT-SIDE interpolation for smooth animation
            int syncedTick = getSyncedAnimationTicks();
            // lastSyncedTick starts at -1, so the first synced value, even 0, counts as new.
            if (syncedTick != lastSyncedTick) { // New packet arrived
                lastSyncedTick = syncedTick;
                // Anchor to server, but only if we fall too far off
                int diff = syncedTick - clientAnimTick;
                if (diff > 3) { // We're too far behind (lag)
                    clientAnimTick = syncedTick - 1;
                } else if (diff < -3) { // We're too far ahead
                    clientAnimTick = syncedTick;
                }
            }
            // Advances every client tick even without a new packet, so rendering keeps moving
            // between server updates.
            clientAnimTick++;
        }
    }

    /**
     * Client-side smooth height interpolation using easing functions.
     */
    private void updateHeightClient(int ticks) {
        float sY = getSyncedStartY();
        float gY = getSyncedGroundY();

        // Guard against uninitialized sync data
        if (sY == 0 && gY == 0) {
            return; // Data hasn't synced yet
        }

        double newY = calculateHeightForTick(ticks, sY, gY);
        double prevYValue = calculateHeightForTick(Math.max(0, ticks - 1), sY, gY);

        // Manually set field_5971 so Y interpolation works properly
        this.field_5971 = prevYValue;

        // Directly set world position
        this.method_23327(this.method_23317(), newY, this.method_23321());
    }

    /**
     * Calculate the height for a given animation tick using eased phases.
     * Same logic as updateHeight but extracted for client-side use.
     */
    private double calculateHeightForTick(int ticks, float sY, float gY) {
        double peakY = sY + LIFT_HEIGHT;

        if (ticks <= LIFT_END_TICK) {
            // Phase 1: Ease out of ground over 28 ticks
            double progress = ticks / (double) LIFT_END_TICK;
            double eased = easeInOutQuad(progress);
            return sY + (eased * LIFT_HEIGHT);
        } else if (ticks <= FLOAT_END_TICK) {
            // Phase 2: Float for ~40 ticks
            return peakY;
        } else if (ticks <= FALL_END_TICK) {
            // Phase 3: Fall from peak to ground
            double fallDuration = FALL_END_TICK - FLOAT_END_TICK;
            double progress = (ticks - FLOAT_END_TICK) / fallDuration;
            double eased = easeInQuart(progress);
            return peakY + (eased * (gY - peakY));
        } else {
            // Animation complete
            return gY;
        }
    }

    /**
     * Get interpolated animation tick for rendering (call from renderer)
     */
    public int getClientAnimationTick() {
        // Meaningful only on the client; on the server it stays 0, because only the client branch
        // of method_5773 advances it.
        return clientAnimTick;
    }

    /**
     * Get smoothed Y position for rendering with partial tick interpolation.
     */
    public double getSmoothedY(float partialTick) {
        // Uses the same three phases as the server on a fractional tick, so the height changes
        // smoothly within a tick. Example with start and ground both 64: fractional tick 14 gives
        // progress 0.5, which eases to 0.5, so y = 64 + 0.84375 = 64.84375.
        float sY = getSyncedStartY();
        float gY = getSyncedGroundY();

        // Guard against uninitialized sync data
        if (sY == 0 && gY == 0) {
            // Both zero matches the tracker defaults and is read as data not yet arrived, so the
            // body's own Y is returned.
            return this.method_23318(); // Fall back to current position
        }

        // partialTick extends clientAnimTick within a client tick; for example, 30 + 0.4 gives
        // 30.4, which falls in the hold phase.
        double fractionalTick = clientAnimTick + partialTick;
        double peakY = sY + LIFT_HEIGHT;

        if (fractionalTick <= LIFT_END_TICK) {
            double progress = fractionalTick / (double) LIFT_END_TICK;
            double eased = easeInOutQuad(progress);
            return sY + (eased * LIFT_HEIGHT);
        } else if (fractionalTick <= FLOAT_END_TICK) {
            return peakY;
        } else if (fractionalTick <= FALL_END_TICK) {
            // Fall example with start and ground both 64: fractional tick 73.5 gives progress 5.5
            // / 11 = 0.5, easeInQuart gives 0.0625, so y = 65.6875 + 0.0625 × (64 − 65.6875) ≈
            // 65.582; the quartic saves most of the drop for the last ticks.
            double fallDuration = FALL_END_TICK - FLOAT_END_TICK;
            double progress = (fractionalTick - FLOAT_END_TICK) / fallDuration;
            double eased = easeInQuart(progress);
            return peakY + (eased * (gY - peakY));
        } else {
            // After tick 79 the body rests at the synced ground height.
            return gY;
        }
    }

    /**
     * Server-side height update using the same eased phases.
     */
    private void updateHeight() {
        double peakY = startY + 1.6875;
        double newY;

        if (animationTicks <= 28) {
            // Phase 1: Ease out of ground over 28 ticks
            double progress = animationTicks / 28.0;
            double eased = easeInOutQuad(progress);
            newY = startY + (eased * 1.6875);
        } else if (animationTicks <= 68) {
            // Phase 2: Float at peak for ~40 ticks
            newY = peakY;
        } else if (animationTicks <= 79) {
            // Phase 3: Ease into ground over 11 ticks
            double fallDuration = 79.0 - 68.0;
            double progress = (animationTicks - 68) / fallDuration;
            double eased = easeInQuart(progress);
            newY = peakY + (eased * (groundY - peakY));
        } else {
            // Hold at ground level
            newY = groundY;
        }

        this.method_5814(this.method_23317(), newY, this.method_23321());
    }

    /**
     * Ease In Out Quad easing function
     */
    public static double easeInOutQuad(double t) {
        // Rises symmetrically from 0 to 1: 0.25 gives 0.125, 0.5 gives 0.5, and 0.75 gives 1 −
        // 0.25 / 2 = 0.875. Inputs outside 0..1 are not clamped.
        return t < 0.5 ? 2 * t * t : 1 - Math.pow(-2 * t + 2, 2) / 2;
    }

    /**
     * Ease In Quart easing function
     */
    public static double easeInQuart(double t) {
        // Slow start and sharp finish: 0.5 gives 0.0625, while 0.9 gives about 0.656.
        return t * t * t * t;
    }

    private void freezeVictim() {
        // Returns quietly with no victim or off the server; the pattern match also provides the
        // class_3218 used for the lookup.
        if (victimUUID == null || !(this.method_37908() instanceof class_3218 serverWorld))
            return;

        class_1657 victim = serverWorld.method_18470(victimUUID);
        // Only a living class_3222 found in this world is affected; a victim not found here is
        // skipped for this tick.
        if (victim instanceof class_3222 serverPlayer && victim.method_5805()) {
            serverPlayer.method_18800(0, 0, 0);
            serverPlayer.field_6037 = true;
            serverPlayer.field_6017 = 0;
        }
    }

    private void killVictim() {
        if (victimUUID == null || !(this.method_37908() instanceof class_3218 serverWorld))
            return;

        class_1657 victim = serverWorld.method_18470(victimUUID);
        if (victim instanceof class_3222) {
            class_3222 serverPlayer = (class_3222) victim;

            if (victim.method_5805()) {

                // A victim in game mode field_9220 is switched to field_9215 before the kill call;
                // other modes are left unchanged.
                class_1934 originalMode = serverPlayer.field_13974.method_14257();
                if (originalMode == class_1934.field_9220) {
                    serverPlayer.method_7336(class_1934.field_9215);
                }

                // Removal comes before the kill call, so any isPlayerBeingKilledByVecna check made
                // during that call already returns false.
                playersBeingKilled.remove(victimUUID);
                serverPlayer.method_5768();

                // Set only on the live-victim path; otherwise it stays false and freezeVictim
                // keeps running until despawn.
                this.field_6011.method_12778(PLAYER_KILLED, true);
            }
        }
    }

    public Optional<UUID> getVictimUUID() {
        // Reads the synced string, so it works on either side; the empty default and any malformed
        // value both yield an empty Optional instead of throwing.
        String uuidStr = this.field_6011.method_12789(VICTIM_UUID_STRING);
        if (uuidStr.isEmpty())
            return Optional.empty();
        try {
            return Optional.of(UUID.fromString(uuidStr));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    public String getVictimName() {
        return this.field_6011.method_12789(VICTIM_NAME);
    }

    public boolean isAnimationStarted() {
        return this.field_6011.method_12789(ANIMATION_STARTED);
    }

    /**
     * Server-side counter; clients should read getSyncedAnimationTicks or getClientAnimationTick
     * instead.
     */
    public int getAnimationTicks() {
        return animationTicks;
    }

    public boolean isPlayerKilled() {
        return this.field_6011.method_12789(PLAYER_KILLED);
    }

    public boolean isAnimationFinished() {
        return this.field_6011.method_12789(ANIMATION_FINISHED);
    }

    public int getSyncedAnimationTicks() {
        return this.field_6011.method_12789(ANIMATION_TICKS);
    }

    public float getSyncedStartY() {
        return this.field_6011.method_12789(START_Y);
    }

    public float getSyncedGroundY() {
        return this.field_6011.method_12789(GROUND_Y);
    }

    public class_1799 getArmorStack(class_1304 slot) {
        // Only the four armor slots map to tracker entries; any other slot yields the empty stack.
        return switch (slot) {
            case field_6169 -> this.field_6011.method_12789(HELMET_STACK);
            case field_6174 -> this.field_6011.method_12789(CHEST_STACK);
            case field_6172 -> this.field_6011.method_12789(LEGS_STACK);
            case field_6166 -> this.field_6011.method_12789(FEET_STACK);
            default -> class_1799.field_8037;
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 switches poses instantly. Vision float is checked first, then the
        // death sequence; otherwise the controller stops.
        controllers.add(new AnimationController<>(this, "death_controller", 0, state -> {
            // Check vision float first - takes priority over death animation
            if (isVisionFloat()) {
                return state.setAndContinue(FLOAT_POSE);
            }

            // Only play death animation if we're still in the killing sequence
            if (isAnimationStarted()) {
                // Client-side safety: switch to DEAD_POSE even if server packet is late
                // We check the finished flag, the synced ticks and the entity's age
                int syncedTicks = getSyncedAnimationTicks();
                // Any of three signals switches to DEAD_POSE: the finished flag, synced ticks
                // reaching 110, or the age in field_6012 reaching 110. Age counts from spawn
                // rather than from startDeathAnimation, so a body started after spawning meets
                // that last test sooner.
                boolean shouldBeFinished = isAnimationFinished() ||
                        syncedTicks >= ANIMATION_END_TICK ||
                        this.field_6012 >= ANIMATION_END_TICK;

                if (shouldBeFinished) {
                    return state.setAndContinue(DEAD_POSE);
                }
                return state.setAndContinue(DEATH_ANIM);
            }

            return PlayState.STOP;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    /**
     * Reads a static concurrent set shared by every body; a UUID stays in it from setVictim or
     * setVisionFloat until killVictim, despawn or removal of that body.
     */
    public static boolean isPlayerBeingKilledByVecna(UUID playerUUID) {
        return playersBeingKilled.contains(playerUUID);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Clean up tracking when entity is removed for any reason
        if (victimUUID != null) {
            // Runs before the parent removal for every reason, so a body removed before its
            // sequence ends still clears its victim's entry.
            playersBeingKilled.remove(victimUUID);
        }
        super.method_5650(reason);
    }
}
