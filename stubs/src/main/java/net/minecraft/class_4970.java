// Stand-in for Minecraft 1.21.1's block.AbstractBlock (intermediary class_4970): a block's settings (collision,
// opacity, light, strength, sounds, map colour, piston behaviour ...) and, in AbstractBlockState, what a state
// answers from them: air, opacity, solidity, light, fluid, collision shape, placement checks.
package net.minecraft;

import java.util.Map;
import java.util.function.ToIntFunction;

public abstract class class_4970 {
    private final class_4970.class_2251 settings;

    public class_4970(class_4970.class_2251 settings) {
        this.settings = settings;
    }

    // The settings the block was made with; package-private so that states can read them.
    class_4970.class_2251 settings() {
        return settings;
    }

    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
    }

    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
    }

    protected boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        return true;
    }

    protected boolean method_9616(class_2680 state, class_1750 context) {
        return state.method_45474() && (context.method_8041().method_7960() || !context.method_8041().method_31574(this.asItemForReplace()));
    }

    /**
     * Here any block picks its fluid from a boolean state property. In the game the base
     * getFluidState always gives the empty fluid, and only blocks that override it report another.
     */
    protected class_3610 method_9545(class_2680 state) {
        if (state.method_28498(class_2741.field_12508) && state.method_11654(class_2741.field_12508)) {
            return class_3612.field_15910.method_15729(false);
        }
        return class_3612.field_15906.method_15785();
    }

    private class_1792 asItemForReplace() {
        return this instanceof class_2248 block ? block.method_8389() : null;
    }

    // Shape helpers: whether a state fills its whole block, which of its faces are full squares, and the box it
    // collides with. Blocks that are not full cubes override them.
    boolean isFullCube(class_2680 state) {
        return settings.collidable;
    }

    boolean isSideFull(class_2680 state, class_2350 side) {
        return isFullCube(state);
    }

    class_265 createCollisionShape(class_2680 state) {
        if (!settings.collidable) {
            return class_259.method_1073();
        }
        return isFullCube(state) ? class_259.method_1081(0, 0, 0, 1, 1, 1) : class_259.method_1073();
    }

    public static class class_2251 {
        private class_3620 mapColor = class_3620.field_16008;
        private boolean collidable = true;
        private class_2498 soundGroup = class_2498.field_11544;
        private ToIntFunction<class_2680> luminance = state -> 0;
        private float hardness;
        private float resistance;
        private boolean opaque = true;
        private boolean isAir;
        private boolean replaceable;
        private boolean solid;
        private class_3619 pistonBehavior = class_3619.field_15974;

        private class_2251() {
        }

        public static class_4970.class_2251 method_9637() {
            return new class_4970.class_2251();
        }

        public class_4970.class_2251 method_9634() {
            this.collidable = false;
            this.opaque = false;
            return this;
        }

        public class_4970.class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        public class_4970.class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public class_4970.class_2251 method_9632(float strength) {
            return method_9629(strength, strength);
        }

        public class_4970.class_2251 method_9618() {
            return method_9632(0.0F);
        }

        public class_4970.class_2251 method_9626(class_2498 soundGroup) {
            this.soundGroup = soundGroup;
            return this;
        }

        public class_4970.class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        public class_4970.class_2251 method_31710(class_3620 color) {
            this.mapColor = color;
            return this;
        }

        public class_4970.class_2251 method_50012(class_3619 behavior) {
            this.pistonBehavior = behavior;
            return this;
        }

        public class_4970.class_2251 method_51369() {
            this.solid = true;
            return this;
        }

        public class_4970.class_2251 method_51371() {
            this.replaceable = true;
            return this;
        }

        public class_4970.class_2251 method_26250() {
            this.isAir = true;
            return this;
        }

        float hardness() {
            return hardness;
        }

        float resistance() {
            return resistance;
        }
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        private final int luminance;
        private class_3610 fluidState;
        private class_265 collisionShape;

        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
            this.luminance = block.settings().luminance.applyAsInt(method_26233());
        }

        protected abstract class_2680 method_26233();

        public class_2248 method_26204() {
            return this.field_24739;
        }

        public boolean method_27852(class_2248 block) {
            return this.field_24739 == block;
        }

        public boolean method_26164(class_6862<class_2248> tag) {
            return class_7923.field_41175.method_47983(this.field_24739).method_40220(tag);
        }

        public boolean method_26215() {
            return this.field_24739.settings().isAir;
        }

        public boolean method_26225() {
            return this.field_24739.settings().opaque;
        }

        public int method_26213() {
            return luminance;
        }

        public boolean method_45474() {
            return this.field_24739.settings().replaceable;
        }

        public boolean method_26166(class_1750 context) {
            return this.field_24739.method_9616(method_26233(), context);
        }

        public boolean method_31709() {
            return this.field_24739 instanceof class_2343;
        }

        public class_3610 method_26227() {
            if (fluidState == null) {
                fluidState = this.field_24739.method_9545(method_26233());
            }
            return fluidState;
        }

        /**
         * Ignores world and position and caches one shape per state; the game's method asks the
         * block, with the world and position, whenever the state has no cached shape.
         */
        public class_265 method_26220(class_1922 world, class_2338 pos) {
            if (collisionShape == null) {
                collisionShape = this.field_24739.createCollisionShape(method_26233());
            }
            return collisionShape;
        }

        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 side) {
            return this.field_24739.isSideFull(method_26233(), side);
        }

        public boolean method_26212(class_1922 world, class_2338 pos) {
            return method_26225() && this.field_24739.isFullCube(method_26233());
        }

        public boolean method_26216(class_1922 world, class_2338 pos) {
            return method_26225() && this.field_24739.isFullCube(method_26233());
        }

        public float method_26214(class_1922 world, class_2338 pos) {
            return this.field_24739.settings().hardness();
        }

        public boolean method_26184(class_4538 world, class_2338 pos) {
            return this.field_24739.method_9558(method_26233(), world, pos);
        }

    }
}
