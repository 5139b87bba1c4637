// Stand-in for Minecraft 1.21.1's client.texture.SpriteAtlasTexture (intermediary class_1059): an atlas and the
// sprites stitched into it. None are loaded here, so every lookup gives the atlas's missing sprite, as the game
// does for an unknown sprite.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1059 {
    private static final class_2960 MISSING = class_2960.method_60656("missingno");

    private final class_2960 id;
    private final Map<class_2960, class_1058> sprites = new HashMap<>();
    private final class_1058 missingSprite;

    public class_1059(class_2960 id) {
        this.id = id;
        this.missingSprite = new class_1058(id, MISSING, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    public class_1058 method_4608(class_2960 spriteId) {
        return sprites.getOrDefault(spriteId, missingSprite);
    }

    @Override
    public String toString() {
        return "SpriteAtlasTexture[" + id + "]";
    }
}
