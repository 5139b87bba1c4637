// Stand-in for Minecraft 1.21.1's client.network.AbstractClientPlayerEntity (intermediary class_742): a player as the
// client sees it; its game mode and skin come from the server's player list.
package net.minecraft;

import java.util.UUID;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, UUID uuid, String name) {
        super(world, uuid, name);
    }

    private class_640 playerListEntry() {
        class_310 client = class_310.method_1551();
        class_634 handler = client == null ? null : client.method_1562();
        // Looked up on every call, where the game caches the entry once it is found.
        return handler == null ? null : handler.method_2871(method_5667());
    }

    @Override
    public boolean method_7337() {
        class_640 entry = playerListEntry();
        return entry != null && entry.method_2958() == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        class_640 entry = playerListEntry();
        return entry != null && entry.method_2958() == class_1934.field_9219;
    }

    public class_8685 method_52814() {
        class_640 entry = playerListEntry();
        return entry == null ? class_640.defaultSkin(method_5667()) : entry.method_52810();
    }
}
