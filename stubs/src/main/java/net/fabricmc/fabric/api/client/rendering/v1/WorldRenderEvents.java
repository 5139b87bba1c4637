// Stand-in for Fabric API's WorldRenderEvents: fired by the world renderer (class_761.method_22710) as it draws a frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    public static final Event<Start> START = EventFactory.createArrayBacked(Start.class, callbacks -> context -> {
        for (Start callback : callbacks) {
            callback.onStart(context);
        }
    });

    public static final Event<BeforeEntities> BEFORE_ENTITIES = EventFactory.createArrayBacked(BeforeEntities.class, callbacks -> context -> {
        for (BeforeEntities callback : callbacks) {
            callback.beforeEntities(context);
        }
    });

    public static final Event<DebugRender> BEFORE_DEBUG_RENDER = EventFactory.createArrayBacked(DebugRender.class, callbacks -> context -> {
        for (DebugRender callback : callbacks) {
            callback.beforeDebugRender(context);
        }
    });

    @FunctionalInterface
    public interface Start {
        void onStart(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface DebugRender {
        void beforeDebugRender(WorldRenderContext context);
    }
}
