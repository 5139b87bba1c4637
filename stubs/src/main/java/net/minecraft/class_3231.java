// Stand-in for Minecraft 1.21.1's server.network.EntityTrackerEntry (intermediary class_3231): the players that see
// an entity.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_3231 {
    private final class_1297 entity;
    private final Set<class_3222> watchers = new HashSet<>();

    public class_3231(class_1297 entity) {
        this.entity = entity;
    }

    public void method_18760(class_3222 player) {
        watchers.add(player);
    }

    public void method_14302(class_3222 player) {
        watchers.remove(player);
    }
}
