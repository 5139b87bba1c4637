// Stand-in for GeckoLib 4's AnimationState: what a controller's handler is given each frame.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final boolean moving;
    private AnimationController<T> controller;

    public AnimationState(T animatable, boolean moving) {
        this.animatable = animatable;
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }

    /**
     * Only the moving flag is kept here, while GeckoLib's state also carries limb swing, limb
     * swing amount and partial tick.
     */
    void withController(AnimationController<T> controller) {
        this.controller = controller;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation);
        return PlayState.CONTINUE;
    }
}
