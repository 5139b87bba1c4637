// Stand-in for Minecraft 1.21.1's block.BlockEntityProvider (intermediary class_2343): a block whose states carry a
// block entity; the world asks it for one when such a state is placed.
package net.minecraft;

public interface class_2343 {
    class_2586 method_10123(class_2338 pos, class_2680 state);
}
