// Stand-in for Minecraft 1.21.1's client.network.PlayerListEntry (intermediary class_640): a player on the server's
// list, with their game mode and skin. With no skin server, the skin is the game's default skin for the UUID.
package net.minecraft;

import java.util.UUID;

public class class_640 {
    // The game's default skins (DefaultSkinHelper), slim then wide; a UUID picks one by its hash.
    private static final String[] DEFAULT_SKIN_NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private final UUID id;
    private final String name;
    private final class_8685 skinTextures;
    private class_1934 gameMode = class_1934.field_9215;

    public class_640(UUID id, String name) {
        this.id = id;
        this.name = name;
        this.skinTextures = defaultSkin(id);
    }

    static class_8685 defaultSkin(UUID id) {
        int index = Math.floorMod(id.hashCode(), DEFAULT_SKIN_NAMES.length * 2);
        boolean slim = index < DEFAULT_SKIN_NAMES.length;
        String skin = DEFAULT_SKIN_NAMES[index % DEFAULT_SKIN_NAMES.length];
        return new class_8685(class_2960.method_60656("textures/entity/player/" + (slim ? "slim/" : "wide/") + skin + ".png"),
                slim ? class_8685.class_7920.field_41122 : class_8685.class_7920.field_41123);
    }

    public class_8685 method_52810() {
        return skinTextures;
    }

    public class_1934 method_2958() {
        return gameMode;
    }

    @Override
    public String toString() {
        return "PlayerListEntry[" + name + "/" + id + "]";
    }
}
