/*
 * Defines a hostile melee mob animated through GeckoLib. Its goals make it swim, chase and strike
 * targets, wander when idle, and look at players or around; target selection picks visible players
 * and strikes back at whatever hurt it. One animation controller switches between walk and idle
 * loops depending on whether it is moving.
 */
package org.lorderia.strangerthings.entity;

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
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Meat Flayer hostile mob.
 * Animations: meatflayer.idle (loop), meatflayer.walk (loop).
 */

public class MeatFlayerEntity extends class_1588 implements GeoEntity {

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    protected static final RawAnimation IDLE_ANIM =
            RawAnimation.begin().thenLoop("animation.meatflayer.idle");
    protected static final RawAnimation WALK_ANIM =
            RawAnimation.begin().thenLoop("animation.meatflayer.walk");

    public MeatFlayerEntity(class_1299<? extends class_1588> entityType, class_1937 world) {
        super(entityType, world);
        // Experience points dropped on death.
        this.field_6194 = 35;
    }

    /**
     * Beyond the listed values it gets a follow range of 40 blocks and knockback resistance of
     * 0.6, starting from the base hostile-mob attributes.
     */
    public static class_5132.class_5133 createAttributes() {
        // 80 HP, walk speed 0.23, melee 9.0
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 80.0)
                .method_26868(class_5134.field_23719, 0.23)
                .method_26868(class_5134.field_23721, 9.0)
                .method_26868(class_5134.field_23717, 40.0)
                .method_26868(class_5134.field_23718, 0.6);
    }

    @Override
    protected void method_5959() {
        // Lower numbers win when goals compete, so swimming comes first and wandering runs only
        // when nothing higher is active.
        this.field_6201.method_6277(1, new class_1347(this));
        this.field_6201.method_6277(2, new class_1366(this, 1.0, false));
        this.field_6201.method_6277(3, new class_1394(this, 0.9));
        this.field_6201.method_6277(4, new class_1361(this, class_1657.class, 10.0f));
        this.field_6201.method_6277(5, new class_1376(this));

        // The true flag requires line of sight before a player is picked as target.
        this.field_6185.method_6277(1, new class_1400<>(this, class_1657.class, true));
        this.field_6185.method_6277(2, new class_1399(this));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5 is the blend time in ticks when switching between the walk and idle loops.
        controllers.add(new AnimationController<>(this, "controller", 5, state -> {
            if (state.isMoving()) {
                return state.setAndContinue(WALK_ANIM);
            }
            return state.setAndContinue(IDLE_ANIM);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // The cache is created once per entity at construction and handed back every time GeckoLib
        // asks.
        return this.geoCache;
    }
}
