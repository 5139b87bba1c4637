// Stand-in for GeckoLib 4's AnimationController: a named controller with its handler, current animation and
// triggerable animations.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

import java.util.HashMap;
import java.util.Map;

public class AnimationController<T extends GeoAnimatable> {
    private final T animatable;
    private final String name;
    private final int transitionLength;
    private final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimation = animation;
        // Makes the animation current at once, unlike GeckoLib, which starts it through a
        // transition on the next processing pass.
        currentAnimation = animation;
        return true;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    /**
     * Stores any value as is, null included, unlike GeckoLib, which stops on an empty animation
     * and skips a repeat.
     */
    public void setAnimation(RawAnimation animation) {
        currentAnimation = animation;
    }

    /** Asks the handler which animation plays now, as the renderer does each frame. */
    public PlayState process(boolean moving) {
        AnimationState<T> state = new AnimationState<>(animatable, moving);
        state.withController(this);
        return stateHandler.handle(state);
    }

    protected double adjustTick(double tick) {
        return tick;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
