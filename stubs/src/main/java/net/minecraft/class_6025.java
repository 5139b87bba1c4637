// Stand-in for Minecraft 1.21.1's entity.Tameable (intermediary class_6025): finds its owner by UUID in its world.
package net.minecraft;

import java.util.UUID;

public interface class_6025 extends class_8046 {
    UUID method_6139();

    class_1924 method_48926();

    default class_1309 method_35057() {
        UUID owner = method_6139();
        return owner == null ? null : method_48926().method_18470(owner);
    }

    @Override
    default class_1297 method_24921() {
        return method_35057();
    }
}
