/*
 * Drives a stalker entity bound to one player UUID. On the server, each tick it either counts down
 * a running curse, or checks distance and gaze to that player. It then starts a curse, arms a
 * short despawn, or removes itself. A finished curse is handed to VecnaCurseManager before
 * removal. The cursing flag and tick count live in the field_6011 tracker under keys registered in
 * method_5693; the GeckoLib controller reads them to choose float or idle, and NBT saves them with
 * the UUID. setTargetPlayer (or a load that holds a UUID) must happen first; without it only the
 * lifetime cap and ambient particles run.
 */
package org.lorderia.strangerthings.entity;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1352;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import org.lorderia.strangerthings.StrangerThingsMod;
import org.lorderia.strangerthings.curse.VecnaCurseManager;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class VecnaStalkerEntity extends class_1314 implements GeoEntity {

    /**
     * Tracker keys read and written through isCursing/setCursing and getCurseTicks/setCurseTicks,
     * with defaults false and 0 set in method_5693.
     */
    private static final class_2940<Boolean> IS_CURSING = class_2945.method_12791(VecnaStalkerEntity.class, class_2943.field_13323);
    private static final class_2940<Integer> CURSE_TICKS = class_2945.method_12791(VecnaStalkerEntity.class, class_2943.field_13327);
    
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    private static final RawAnimation FLOAT_ANIM = RawAnimation.begin()
            .thenPlay("animation.vecna.float")
            .thenLoop("animation.vecna.floatLoop");
    
    private static final RawAnimation IDLE_ANIM = RawAnimation.begin()
            .thenLoop("animation.vecna.idle");

    /**
     * Stays null until setTargetPlayer or method_5749 sets it; while null, getTargetPlayer returns
     * null and VecnaStalkGoal never starts.
     */
    private UUID targetPlayerUUID;
    private static final int CURSE_DURATION_TICKS = 100; // 5 seconds at 20 TPS
    /**
     * Distances are compared with the result of method_5739: looked at from 10 starts a curse,
     * looked at from 20 arms the despawn, and standing at 4 curses without any look.
     */
    private static final double CURSE_TRIGGER_DISTANCE = 5.0;
    private static final double LOOK_CURSE_DISTANCE = 15.0;
    private static final double DESPAWN_DISTANCE = 100.0;
    /**
     * -1 means not armed. Once set to 0 it climbs every server tick and is never reset, so removal
     * follows even if the player looks away.
     */
    private int despawnTimer = -1;
    private static final int DESPAWN_DELAY = 5; // 5 ticks before despawn

    public VecnaStalkerEntity(class_1299<? extends class_1314> entityType, class_1937 world) {
        super(entityType, world);
        this.method_5875(true);
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1314.method_26828()
                .method_26868(class_5134.field_23716, 1.0D)
                .method_26868(class_5134.field_23719, 0.0D);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(IS_CURSING, false);
        builder.method_56912(CURSE_TICKS, 0);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new VecnaStalkGoal(this));
    }

    public void setTargetPlayer(UUID playerUUID) {
        this.targetPlayerUUID = playerUUID;
    }

    public UUID getTargetPlayerUUID() {
        return this.targetPlayerUUID;
    }

    public boolean isCursing() {
        return this.field_6011.method_12789(IS_CURSING);
    }

    public void setCursing(boolean cursing) {
        this.field_6011.method_12778(IS_CURSING, cursing);
    }

    public int getCurseTicks() {
        return this.field_6011.method_12789(CURSE_TICKS);
    }

    public void setCurseTicks(int ticks) {
        this.field_6011.method_12778(CURSE_TICKS, ticks);
    }

    /**
     * Not written to NBT, so a reloaded instance starts counting its lifetime from zero again.
     */
    private int lifetimeTicks = 0;
    private static final int MAX_LIFETIME = 6000; // 5 minutes max at 20 TPS

    @Override
    public void method_5773() {
        super.method_5773();

        lifetimeTicks++;
        // The check is strictly greater, so removal comes on call 6001. The return skips server
        // logic and particles for that call.
        if (lifetimeTicks > MAX_LIFETIME) {
            this.method_31472();
            return;
        }

        // Server logic needs both a non-client world (field_9236 false) and a class_3218 instance,
        // which the helpers below take as their world.
        if (!this.method_37908().field_9236 && this.method_37908() instanceof class_3218 serverWorld) {
            tickServerLogic(serverWorld);
        }

        spawnAmbientParticles();
    }

    /**
     * Touched only by the animation controller and by startCurseEvent, so FLOAT_ANIM is set once
     * per curse.
     */
    private boolean curseAnimationStarted = false;

    private void tickServerLogic(class_3218 world) {
        if (isCursing()) {
            // The value is read before the increment, so applyCurseAndDespawn runs when the stored
            // count reaches 100, on the 101st cursing tick. The return keeps every gaze and
            // distance check off during a curse, even if the player walks away.
            int curseTicks = getCurseTicks();
            setCurseTicks(curseTicks + 1);

            if (curseTicks >= CURSE_DURATION_TICKS) {
                applyCurseAndDespawn(world);
            }
            return;
        }

        class_1657 target = getTargetPlayer(world);
        // Covers a null UUID, a player not found, a player already cursed (all turned into null by
        // getTargetPlayer) and a dead player; the entity then just waits.
        if (target == null || !target.method_5805()) {
            return;
        }

        double distance = this.method_5739(target);

        // Despawn far from player
        if (distance > DESPAWN_DISTANCE) {
            spawnDespawnParticles();
            this.method_31472();
            return;
        }

        boolean isLooking = isPlayerLookingAtMe(target);

        // A look within LOOK_CURSE_DISTANCE starts the curse. A look from farther away arms the
        // despawn once, and the despawnTimer < 0 test keeps the sound from repeating.
        if (isLooking) {
            if (distance <= LOOK_CURSE_DISTANCE) {
                startCurseEvent(world, target);
            } else if (despawnTimer < 0) {
                despawnTimer = 0;
                world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                        class_3417.field_19167, class_3419.field_15251, 1.0f, 0.5f);
            }
        }

        // Arming happens on the same tick it is counted: 0 becomes 1 at once, then 2, 3, 4, and
        // removal comes at 5, four ticks later.
        if (despawnTimer >= 0) {
            despawnTimer++;
            if (despawnTimer >= DESPAWN_DELAY) {
                spawnDespawnParticles();
                this.method_31472();
                return;
            }
        }

        // Closeness alone is enough. If a look already started the curse this tick, the isCursing
        // guard in startCurseEvent makes this second call do nothing.
        if (distance <= CURSE_TRIGGER_DISTANCE) {
            startCurseEvent(world, target);
        }

        this.method_5951(target, 360.0F, 360.0F);
    }

    private void startCurseEvent(class_3218 world, class_1657 target) {
        // Without this guard a second trigger would reset CURSE_TICKS to 0 and stretch the curse.
        if (isCursing()) return;

        setCursing(true);
        setCurseTicks(0);
        // Cleared so the controller sets FLOAT_ANIM afresh for this curse instead of keeping a
        // flag left over from an earlier one.
        this.curseAnimationStarted = false;

        world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                class_3417.field_38075, class_3419.field_15251, 1.5f, 0.5f);

        StrangerThingsMod.LOGGER.info("Vecna starting curse on player: {}", target.method_5477().getString());
    }

    private void applyCurseAndDespawn(class_3218 world) {
        // The target is fetched again, so a player cursed by someone else in the meantime comes
        // back as null and is skipped. Particles, sound and removal still happen in every case.
        class_1657 target = getTargetPlayer(world);
        if (target instanceof class_3222 serverPlayer) {
            VecnaCurseManager.getServerState(world.method_8503()).applyCurse(serverPlayer);
            StrangerThingsMod.LOGGER.info("Vecna cursed player: {}", serverPlayer.method_5477().getString());
        }

        spawnCurseParticles();
        world.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                class_3417.field_38830, class_3419.field_15251, 1.0f, 0.7f);

        this.method_31472();
    }

    /**
     * Returns null for a missing UUID, a world that is not class_3218, a player method_18470
     * cannot find, or a player the manager already reports as cursed.
     */
    private class_1657 getTargetPlayer(class_1937 world) {
        if (targetPlayerUUID == null) return null;
        
        if (world instanceof class_3218 serverWorld) {
            VecnaCurseManager curseManager = VecnaCurseManager.getServerState(serverWorld.method_8503());
            class_1657 player = serverWorld.method_18470(targetPlayerUUID);
            if (player != null && curseManager.isCursed(player.method_5667())) {
                return null;
            }
            return player;
        }
        return null;
    }

    private boolean isPlayerLookingAtMe(class_1657 player) {
        class_243 playerLook = player.method_5828(1.0F);
        // The vector runs from the player's eye position (method_33571) to half the entity's
        // height (method_17682 / 2) and is then passed through method_1029.
        class_243 toVecna = this.method_19538().method_1031(0, this.method_17682() / 2.0f, 0)
                .method_1020(player.method_33571()).method_1029();
        double dot = playerLook.method_1026(toVecna);
        // This is the dot product with the look vector from method_5828. For unit vectors, a value
        // above 0.7 means the angle is under about 45.6 degrees, so dead-ahead scores 1.0 and a
        // side-on view scores 0.
        return dot > 0.7;
    }

    private void spawnAmbientParticles() {
        // Emits one particle on about 30% of calls, and only outside the client. A random draw of
        // 0.9 gives an X offset of (0.9 - 0.5) * 1.5 = 0.6.
        if (!this.method_37908().field_9236 && this.field_5974.method_43057() < 0.3f) {
            double offsetX = (this.field_5974.method_43058() - 0.5) * 1.5;
            double offsetY = this.field_5974.method_43058() * 2.0;
            double offsetZ = (this.field_5974.method_43058() - 0.5) * 1.5;
            
            if (this.method_37908() instanceof class_3218 serverWorld) {
                serverWorld.method_14199(class_2398.field_23114,
                        this.method_23317() + offsetX, this.method_23318() + offsetY, this.method_23321() + offsetZ,
                        1, 0, 0.02, 0, 0);
            }
        }
    }

    private void spawnDespawnParticles() {
        if (this.method_37908() instanceof class_3218 serverWorld) {
            // Sends a burst of 20 particles with a 2.0 spread factor; spawnCurseParticles below
            // sends 50 with 3.0 for a larger cloud.
            for (int i = 0; i < 20; i++) {
                double offsetX = (this.field_5974.method_43058() - 0.5) * 2.0;
                double offsetY = this.field_5974.method_43058() * 2.0;
                double offsetZ = (this.field_5974.method_43058() - 0.5) * 2.0;
                
                serverWorld.method_14199(class_2398.field_11251,
                        this.method_23317() + offsetX, this.method_23318() + offsetY, this.method_23321() + offsetZ,
                        1, 0, 0, 0, 0.02);
            }
        }
    }

    private void spawnCurseParticles() {
        if (this.method_37908() instanceof class_3218 serverWorld) {
            for (int i = 0; i < 50; i++) {
                double offsetX = (this.field_5974.method_43058() - 0.5) * 3.0;
                double offsetY = this.field_5974.method_43058() * 3.0;
                double offsetZ = (this.field_5974.method_43058() - 0.5) * 3.0;
                
                serverWorld.method_14199(class_2398.field_22246,
                        this.method_23317() + offsetX, this.method_23318() + offsetY, this.method_23321() + offsetZ,
                        1, 0, 0, 0, 0.05);
            }
        }
    }

    /**
     * Returns false for every source and amount without calling super.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    @Override
    public void method_5697(class_1297 entity) {
    }

    @Override
    public void method_5652(class_2487 nbt) {
        super.method_5652(nbt);
        // The UUID is stored as two long halves only when present, while the cursing flag and tick
        // count are always written. A curse saved mid-way resumes from its stored count after
        // load.
        if (targetPlayerUUID != null) {
            nbt.method_10544("TargetPlayerMost", targetPlayerUUID.getMostSignificantBits());
            nbt.method_10544("TargetPlayerLeast", targetPlayerUUID.getLeastSignificantBits());
        }
        nbt.method_10556("IsCursing", isCursing());
        nbt.method_10569("CurseTicks", getCurseTicks());
    }

    @Override
    public void method_5749(class_2487 nbt) {
        super.method_5749(nbt);
        if (nbt.method_10545("TargetPlayerMost")) {
            long most = nbt.method_10537("TargetPlayerMost");
            long least = nbt.method_10537("TargetPlayerLeast");
            // Zero halves leave targetPlayerUUID unchanged instead of building a UUID from them.
            if (most != 0 || least != 0) {
                this.targetPlayerUUID = new UUID(most, least);
            }
        }
        this.setCursing(nbt.method_10577("IsCursing"));
        this.setCurseTicks(nbt.method_10550("CurseTicks"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller is evaluated apart from server ticks and keys everything off isCursing.
        controllers.add(new AnimationController<>(this, "main_controller", 0, state -> {
            if (isCursing()) {
                // During curse, start the float animation only once
                if (!curseAnimationStarted) {
                    // Sets FLOAT_ANIM on the first evaluation of a curse; after that, CONTINUE
                    // keeps its play-then-loop sequence from restarting every frame.
                    curseAnimationStarted = true;
                    return state.setAndContinue(FLOAT_ANIM);
                }
                // Once started, keep the current animation running unchanged
                return PlayState.CONTINUE;
            } else {
                // Leaving the curse clears the flag, so the next curse plays the float intro
                // again.
                curseAnimationStarted = false;
                return state.setAndContinue(IDLE_ANIM);
            }
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Runs only while a target UUID is set and no curse is active (method_6264). Each run calls
     * method_5988().method_6226 toward the player that getTargetPlayer returns, and does nothing
     * when that is null.
     */
    private static class VecnaStalkGoal extends class_1352 {
        private final VecnaStalkerEntity vecna;

        public VecnaStalkGoal(VecnaStalkerEntity vecna) {
            this.vecna = vecna;
            this.method_6265(EnumSet.of(class_1352.class_4134.field_18406));
        }

        @Override
        public boolean method_6264() {
            return vecna.targetPlayerUUID != null && !vecna.isCursing();
        }

        @Override
        public void method_6268() {
            class_1657 target = vecna.getTargetPlayer(vecna.method_37908());
            if (target != null) {
                vecna.method_5988().method_6226(target, 360.0F, 360.0F);
            }
        }
    }
}
