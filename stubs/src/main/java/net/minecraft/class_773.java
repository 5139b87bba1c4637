// Stand-in for Minecraft 1.21.1's client.render.block.BlockModels (intermediary class_773): the model of each block
// state; with no models loaded, a state gets the missing model, as an unknown one does in the game.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_773 {
    private final Map<class_2680, class_1087> models = new HashMap<>();
    private final class_1092 modelManager;

    public class_773(class_1092 modelManager) {
        this.modelManager = modelManager;
    }

    public class_1087 method_3335(class_2680 state) {
        class_1087 model = models.get(state);
        return model != null ? model : modelManager.method_4744();
    }
}
