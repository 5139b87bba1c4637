// Stand-in for Minecraft 1.21.1's entity.data.DataTracker (intermediary class_2945): an entity's tracked values;
// setting a changed value tells the entity.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Tracks an entity's values by id: ids come from a per-class counter inherited down the superclass
 * chain, and every changed value is reported to the entity's method_5674.
 */
public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();

    private final class_9221 trackedEntity;
    private final Map<Integer, Object> values;

    private class_2945(class_9221 trackedEntity, Map<Integer, Object> values) {
        this.trackedEntity = trackedEntity;
        this.values = values;
    }

    /** Ids are unique along each class's superclass chain: a subclass's ids follow its superclasses'. */
    public static synchronized <T> class_2940<T> method_12791(Class<?> entityClass, class_2941<T> handler) {
        // No upper bound on ids is checked here; the game refuses an id above 254.
        int id = nextId(entityClass);
        NEXT_ID.put(entityClass, id + 1);
        return new class_2940<>(id, handler);
    }

    private static int nextId(Class<?> entityClass) {
        Integer own = NEXT_ID.get(entityClass);
        if (own != null) {
            return own;
        }
        Class<?> parent = entityClass.getSuperclass();
        int start = 0;
        while (parent != null) {
            Integer inherited = NEXT_ID.get(parent);
            if (inherited != null) {
                start = inherited;
                break;
            }
            parent = parent.getSuperclass();
        }
        return start;
    }

    @SuppressWarnings("unchecked")
    public <T> T method_12789(class_2940<T> data) {
        if (!values.containsKey(data.comp_2327())) {
            throw new IllegalArgumentException("Requested unknown data " + data);
        }
        return (T) values.get(data.comp_2327());
    }

    public <T> void method_12778(class_2940<T> data, T value) {
        if (!values.containsKey(data.comp_2327())) {
            throw new IllegalArgumentException("Requested unknown data " + data);
        }
        if (!Objects.equals(values.get(data.comp_2327()), value)) {
            values.put(data.comp_2327(), data.comp_2328().method_12714(value));
            trackedEntity.method_5674(data);
        }
    }

    /** Every tracked value, as the game sends them to clients. */
    public java.util.List<class_2945.class_7834<?>> method_46357() {
        java.util.List<class_2945.class_7834<?>> entries = new java.util.ArrayList<>();
        values.forEach((id, value) -> entries.add(new class_2945.class_7834<>(id, value)));
        return entries;
    }

    /** Takes the values a server sent; the entity is told of each one that changed. */
    public void method_12779(java.util.List<class_2945.class_7834<?>> entries) {
        // After this loop the game also hands the whole list to the entity; this stub does not.
        for (class_2945.class_7834<?> entry : entries) {
            if (values.containsKey(entry.comp_1115()) && !Objects.equals(values.get(entry.comp_1115()), entry.comp_1117())) {
                values.put(entry.comp_1115(), entry.comp_1117());
                trackedEntity.method_5674(new class_2940<>(entry.comp_1115(), class_2941.of(v -> v)));
            }
        }
    }

    public record class_7834<T>(int comp_1115, T comp_1117) {
    }

    public static class class_9222 {
        private final class_9221 entity;
        private final Map<Integer, Object> values = new HashMap<>();

        public class_9222(class_9221 entity) {
            this.entity = entity;
        }

        public <T> class_2945.class_9222 method_56912(class_2940<T> data, T value) {
            if (values.containsKey(data.comp_2327())) {
                throw new IllegalArgumentException("Duplicate id value for " + data.comp_2327() + "!");
            }
            values.put(data.comp_2327(), value);
            return this;
        }

        public class_2945 method_56914() {
            return new class_2945(entity, values);
        }
    }
}
