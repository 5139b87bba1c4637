/*
 * Runs an animated mob built on class_1588 and GeckoLib. createAttributes supplies its base
 * attribute values, and method_5959 fills the goal and target selectors that drive its behaviour.
 * registerControllers sets up two controllers. One is a movement controller that picks idle, walk
 * or run on each animation update. The other is an attack controller that plays only when
 * triggered. The attack is triggered from method_6121 on the server during a hit, or directly
 * through startPossessedAttackAnimation.
 */
package org.lorderia.strangerthings.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1347;
import net.minecraft.class_1361;
import net.minecraft.class_1366;
import net.minecraft.class_1376;
import net.minecraft.class_1394;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MeatMonsterEntity extends class_1588 implements GeoEntity {

    /**
     * Per-instance GeckoLib animation state, created with the entity and handed out by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    
    protected static final RawAnimation IDLE_ANIM = RawAnimation.begin()
        .thenLoop("animation.hospital_meat_monster.idle");
        
    protected static final RawAnimation WALK_ANIM = RawAnimation.begin()
        .thenLoop("animation.hospital_meat_monster.walk");
        
    protected static final RawAnimation RUN_ANIM = RawAnimation.begin()
        .thenLoop("animation.hospital_meat_monster.run");
        
    /**
     * Built with thenPlay rather than thenLoop, so each trigger runs the attack once instead of
     * repeating it.
     */
    protected static final RawAnimation ATTACK_ANIM = RawAnimation.begin()
        .thenPlay("animation.hospital_meat_monster.attack");

    public MeatMonsterEntity(class_1299<? extends class_1588> entityType, class_1937 world) {
        super((class_1299<? extends class_1588>) entityType, world);
        this.field_6194 = 20;
    }

    public static class_5132.class_5133 createAttributes() {
        // Starts from the builder returned by class_1588.method_26918 and overrides five
        // attributes with fixed values; each method_26868 call returns the same builder, so the
        // calls chain.
        return class_1588.method_26918()
            .method_26868(class_5134.field_23716, 50.0D) // Strong meat monster
            .method_26868(class_5134.field_23719, 0.25D)
            .method_26868(class_5134.field_23721, 6.0D)
            .method_26868(class_5134.field_23717, 32.0D)
            .method_26868(class_5134.field_23718, 0.5D);
    }

    @Override
    protected void method_5959() {
        // In a goal selector a lower priority number takes precedence when goals compete, so the
        // priority 1 goal outranks chasing at 2 and wandering at 3.
        this.field_6201.method_6277(1, new class_1347(this));
        // Chases at 1.2 times base speed, faster than the 1.0 used by the priority 3 goal.
        this.field_6201.method_6277(2, new class_1366(this, 1.2D, false));
        this.field_6201.method_6277(3, new class_1394(this, 1.0D));
        this.field_6201.method_6277(4, new class_1361(this, class_1657.class, 8.0F));
        this.field_6201.method_6277(5, new class_1376(this));

        // Target choice is kept apart from movement: priority 1 looks for class_1657 targets, and
        // the priority 2 goal is built from the mob alone.
        this.field_6185.method_6277(1, new class_1400<>(this, class_1657.class, true));
        this.field_6185.method_6277(2, new class_1399(this));
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 5-tick transition blends idle, walk and run; the handler checks movement first and
        // picks run over walk only while method_6510 is true.
        controllers.add(new AnimationController<>(this, "controller", 5, state -> {
            if (state.isMoving()) {
                if (this.method_6510()) {
                    return state.setAndContinue(RUN_ANIM);
                }
                return state.setAndContinue(WALK_ANIM);
            }
            return state.setAndContinue(IDLE_ANIM);
        }));
        
        // Its handler always returns STOP, so nothing plays from it by default; the only animation
        // it ever shows comes from triggering the "attack" key registered here.
        controllers.add(new AnimationController<>(this, "attack_controller", 1, state -> PlayState.STOP)
                .triggerableAnim("attack", ATTACK_ANIM));
    }
    
    /**
     * Triggers the attack animation for a possessed monster.
     */
    public void startPossessedAttackAnimation() {
        // Unlike method_6121, this triggers without checking the side or what method_5642 returns.
        this.triggerAnim("attack_controller", "attack");
    }

    @Override
    public boolean method_6121(class_1297 target) {
        // Triggers only when field_9236 is false and method_5642 does not return a class_1657; in
        // that player case only startPossessedAttackAnimation can start this animation.
        if (!this.method_37908().field_9236 && !(this.method_5642() instanceof class_1657)) {
            this.triggerAnim("attack_controller", "attack");
        }
        // The trigger fires whatever the hit's outcome; the return value comes entirely from the
        // parent implementation.
        return super.method_6121(target);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
