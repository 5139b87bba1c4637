// Stand-in for Immersive Portals' DimStackManagement: the blocks that replace bedrock in the stacked dimensions, put
// in place of the bedrock of a world's floor as its chunks load.
package qouteall.imm_ptl.peripheral.dim_stack;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

import java.util.HashMap;
import java.util.Map;

public class DimStackManagement {
    private static final int FLOOR_LAYERS = 5;

    public static Map<class_5321<class_1937>, class_2680> bedrockReplacementMap = new HashMap<>();

    public static void replaceBedrock(class_3218 world, class_2818 chunk) {
        class_2680 replacement = GlobalPortalStorage.get(world).bedrockReplacement;
        if (replacement == null) {
            return;
        }
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = chunk.method_31607(); y < chunk.method_31607() + FLOOR_LAYERS; y++) {
                    pos.method_10103(x, y, z);
                    if (chunk.method_8320(pos).method_27852(class_2246.field_9987)) {
                        chunk.method_12010(pos, replacement, false);
                    }
                }
            }
        }
    }
}
