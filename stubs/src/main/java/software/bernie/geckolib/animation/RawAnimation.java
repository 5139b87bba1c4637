// Stand-in for GeckoLib 4's RawAnimation: a chain of named animation stages with their loop types.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, "PLAY_ONCE"));
        return this;
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, "LOOP"));
        return this;
    }

    public RawAnimation thenPlayAndHold(String animationName) {
        stages.add(new Stage(animationName, "HOLD_ON_LAST_FRAME"));
        return this;
    }

    @Override
    public String toString() {
        return stages.toString();
    }

    /**
     * The loop type is a plain string here, while GeckoLib uses its own loop type values.
     */
    public record Stage(String animationName, String loopType) {
    }
}
