// Stand-in for GeckoLib 4's GeoEntity: an animated entity; triggerAnim starts a controller's triggerable animation.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animation.AnimationController;

public interface GeoEntity extends GeoAnimatable {
    default void triggerAnim(String controllerName, String animName) {
        AnimationController<?> controller = getAnimatableInstanceCache().getManager().getAnimationControllers().get(controllerName);
        if (controller != null) {
            controller.tryTriggerAnimation(animName);
        }
    }
}
