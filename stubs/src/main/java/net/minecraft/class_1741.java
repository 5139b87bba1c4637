// Stand-in for Minecraft 1.21.1's item.ArmorMaterial (intermediary class_1741): an armour material's texture layers.
package net.minecraft;

import java.util.List;

/**
 * Keeps only the texture layers in this stub, unlike the game's armour material, which also holds
 * defense, toughness and enchantability.
 */
public class class_1741 {
    private final List<class_1741.class_9196> layers;

    public class_1741(List<class_1741.class_9196> layers) {
        this.layers = List.copyOf(layers);
    }

    public List<class_1741.class_9196> comp_2302() {
        return layers;
    }

    public static final class class_9196 {
        private final class_2960 id;
        private final String suffix;
        private final boolean dyeable;

        public class_9196(class_2960 id, String suffix, boolean dyeable) {
            this.id = id;
            this.suffix = suffix;
            this.dyeable = dyeable;
        }

        public class_9196(class_2960 id) {
            this(id, "", false);
        }

        public boolean method_56692() {
            return dyeable;
        }

        public class_2960 method_56693(boolean secondLayer) {
            return class_2960.method_60655(id.method_12836(),
                    "textures/models/armor/" + id.method_12832() + "_layer_" + (secondLayer ? 2 : 1) + suffix + ".png");
        }
    }
}
