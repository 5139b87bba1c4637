// Stand-in for Minecraft 1.21.1's client.render.entity.EntityRenderDispatcher (intermediary class_898): picks each
// entity's renderer (made from the factory registered for its type, the game's own for players and lightning) and
// draws entities relative to the camera it was configured with.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import org.joml.Quaternionf;

public class class_898 {
    public class_4184 field_4686;
    private final Quaternionf rotation = new Quaternionf();
    private final class_5617.class_5618 context;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private class_1007 wideModelRenderer;
    private class_1007 slimModelRenderer;

    public class_898(class_1092 modelManager) {
        this.context = new class_5617.class_5618(this, modelManager);
    }

    /**
     * The world and target are ignored here, while the game's dispatcher keeps both.
     */
    public void method_3941(class_1937 world, class_4184 camera, class_1297 target) {
        this.field_4686 = camera;
        this.rotation.set(camera.method_23767());
    }

    public Quaternionf method_24197() {
        return rotation;
    }

    public double method_23168(class_1297 entity) {
        return field_4686.method_19326().method_1025(entity.method_19538());
    }

    /**
     * Renderers are made on first request and cached by type, and a type with no registered
     * factory other than lightning gives null; the game builds a renderer for every vanilla type
     * when resources reload.
     */
    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        if (entity instanceof class_742 player) {
            boolean slim = player.method_52814().comp_1629() == class_8685.class_7920.field_41122;
            if (slim) {
                if (slimModelRenderer == null) {
                    slimModelRenderer = new class_1007(context, true);
                }
                return (class_897<? super T>) (class_897<?>) slimModelRenderer;
            }
            if (wideModelRenderer == null) {
                wideModelRenderer = new class_1007(context, false);
            }
            return (class_897<? super T>) (class_897<?>) wideModelRenderer;
        }
        class_1299<?> type = entity.method_5864();
        class_897<?> renderer = renderers.get(type);
        if (renderer == null) {
            renderer = createRenderer(type);
            if (renderer == null) {
                return null;
            }
            renderers.put(type, renderer);
        }
        return (class_897<? super T>) renderer;
    }

    private class_897<?> createRenderer(class_1299<?> type) {
        class_5617<class_1297> factory = EntityRendererRegistry.getFactory(type);
        if (factory != null) {
            return factory.method_32172(context);
        }
        if (type == class_1299.field_6112) {
            return new class_919(context);
        }
        return null;
    }

    /**
     * Only translates and draws the model; the game also applies the renderer's position offset
     * and draws shadows, fire and hitboxes.
     */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null) {
            return;
        }
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        matrices.method_22909();
    }
}
