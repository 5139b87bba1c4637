// Stand-in for Fabric API's EntityRendererRegistry: the renderer factory of each entity type, which the entity
// render dispatcher (class_898) uses to make the type's renderer.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

import java.util.HashMap;
import java.util.Map;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new HashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends class_1297> void register(class_1299<? extends E> entityType, class_5617<E> factory) {
        FACTORIES.put(entityType, factory);
    }

    /** The factory registered for this type, or null (read by the dispatcher). */
    @SuppressWarnings("unchecked")
    public static <E extends class_1297> class_5617<E> getFactory(class_1299<? extends E> entityType) {
        return (class_5617<E>) FACTORIES.get(entityType);
    }
}
