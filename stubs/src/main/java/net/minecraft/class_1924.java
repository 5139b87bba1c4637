// Stand-in for Minecraft 1.21.1's world.EntityView (intermediary class_1924): entities by box, class, type and UUID.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

public interface class_1924 {
    List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate);

    <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate);

    List<? extends class_1657> method_18456();

    default <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) {
        return method_18023(class_5575.method_31795(entityClass), box, predicate);
    }

    default class_1657 method_18470(UUID uuid) {
        for (class_1657 player : method_18456()) {
            if (uuid.equals(player.method_5667())) {
                return player;
            }
        }
        return null;
    }
}
