// Stand-in for Immersive Portals' WorldRenderInfo: how one world view is rendered (its world, camera position, sky and
// fog), on a stack while a portal's content is rendered.
package qouteall.imm_ptl.core.render.context_management;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_243;
import net.minecraft.class_638;

public class WorldRenderInfo {
    private static final Deque<WorldRenderInfo> renderInfoStack = new ArrayDeque<>();

    public final class_638 world;
    public final class_243 cameraPos;
    public final boolean doRenderSky;
    public final boolean hasFog;

    private WorldRenderInfo(class_638 world, class_243 cameraPos, boolean doRenderSky, boolean hasFog) {
        this.world = world;
        this.cameraPos = cameraPos;
        this.doRenderSky = doRenderSky;
        this.hasFog = hasFog;
    }

    /** Whether the view being rendered has fog: the player's own view always does. */
    public static boolean isFogEnabled() {
        WorldRenderInfo current = renderInfoStack.peekLast();
        return current == null || current.hasFog;
    }

    public static void pushRenderInfo(WorldRenderInfo info) {
        renderInfoStack.addLast(info);
    }

    public static void popRenderInfo() {
        renderInfoStack.removeLast();
    }

    public static class Builder {
        private class_638 world;
        private class_243 cameraPos = class_243.field_1353;
        private boolean doRenderSky = true;
        private boolean hasFog = true;

        public Builder setWorld(class_638 world) {
            this.world = world;
            return this;
        }

        public Builder setCameraPos(class_243 cameraPos) {
            this.cameraPos = cameraPos;
            return this;
        }

        public Builder setDoRenderSky(boolean doRenderSky) {
            this.doRenderSky = doRenderSky;
            return this;
        }

        public Builder setHasFog(boolean hasFog) {
            this.hasFog = hasFog;
            return this;
        }

        public WorldRenderInfo build() {
            return new WorldRenderInfo(world, cameraPos, doRenderSky, hasFog);
        }
    }
}
