// Stand-in for Minecraft 1.21.1's client.render.model.BakedModelManager (intermediary class_1092): the texture atlases,
// the block models and the missing model.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1092 {
    private final Map<class_2960, class_1059> atlases = new HashMap<>();
    private final class_1087 missingModel = new class_1087() {
        @Override
        public String toString() {
            return "BakedModel[minecraft:builtin/missing]";
        }
    };
    private final class_773 blockModels = new class_773(this);

    /**
     * Any id makes a new empty atlas here, unlike the game.
     */
    public class_1059 method_24153(class_2960 atlasId) {
        return atlases.computeIfAbsent(atlasId, class_1059::new);
    }

    public class_1087 method_4744() {
        return missingModel;
    }

    public class_773 method_4743() {
        return blockModels;
    }
}
