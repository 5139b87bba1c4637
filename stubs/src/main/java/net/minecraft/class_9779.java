// Stand-in for Minecraft 1.21.1's client.render.RenderTickCounter (intermediary class_9779): how far the current frame
// is between two ticks. The client's counter (class_9781) counts the ticks due from the wall clock.
package net.minecraft;

public interface class_9779 {
    float method_60637(boolean ignoreFreeze);

    class class_9781 implements class_9779 {
        private final float tickTime;
        private long prevTimeMillis;
        private float tickDelta;
        private float lastFrameDuration;

        public class_9781(float tickRate, long timeMillis) {
            this.tickTime = 1000.0F / tickRate;
            this.prevTimeMillis = timeMillis;
        }

        /** A frame starts at timeMillis: the number of whole ticks due since the last frame. */
        public int method_60639(long timeMillis, boolean tick) {
            lastFrameDuration = (timeMillis - prevTimeMillis) / tickTime;
            prevTimeMillis = timeMillis;
            if (!tick) {
                return 0;
            }
            tickDelta += lastFrameDuration;
            int ticks = (int) tickDelta;
            tickDelta -= ticks;
            return ticks;
        }

        @Override
        public float method_60637(boolean ignoreFreeze) {
            // The argument is ignored here; the game reads it while ticks are frozen.
            return tickDelta;
        }
    }
}
