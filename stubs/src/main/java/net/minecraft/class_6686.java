// Stand-in for Minecraft 1.21.1's world.gen.surfacebuilder.MaterialRules (intermediary class_6686): surface rules and
// conditions kept as the data the game's codecs would write; no surface builder applies them here.
package net.minecraft;

import java.util.List;

public class class_6686 {
    public static final class_6686.class_6693 field_35494 = new StoneDepth(0, false, "ceiling");

    public static class_6686.class_6708 method_39047(class_2680 state) {
        return new BlockRule(state);
    }

    public static class_6686.class_6708 method_39049(class_6686.class_6693 condition, class_6686.class_6708 rule) {
        return new ConditionRule(condition, rule);
    }

    public static class_6686.class_6708 method_39050(class_6686.class_6708... rules) {
        if (rules.length == 0) {
            throw new IllegalArgumentException("Need at least 1 rule for a sequence");
        }
        return new SequenceRule(List.of(rules));
    }

    @SafeVarargs
    public static class_6686.class_6693 method_39055(class_5321<class_1959>... biomes) {
        return new BiomeCondition(List.of(biomes));
    }

    public static class_6686.class_6693 method_39473() {
        return SurfaceCondition.INSTANCE;
    }

    // MaterialCondition
    public interface class_6693 {
    }

    // MaterialRule
    public interface class_6708 {
    }

    private record BlockRule(class_2680 resultState) implements class_6708 {
    }

    private record ConditionRule(class_6693 ifTrue, class_6708 thenRun) implements class_6708 {
    }

    private record SequenceRule(List<class_6708> sequence) implements class_6708 {
    }

    private record BiomeCondition(List<class_5321<class_1959>> biomes) implements class_6693 {
    }

    private record StoneDepth(int offset, boolean addSurfaceDepth, String surfaceType) implements class_6693 {
    }

    private enum SurfaceCondition implements class_6693 {
        INSTANCE
    }
}
