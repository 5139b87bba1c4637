// Stand-in for Fabric API's BlockRenderLayerMap: the render layer each block is drawn in.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

import java.util.HashMap;
import java.util.Map;

public final class BlockRenderLayerMap {
    public static final BlockRenderLayerMap INSTANCE = new BlockRenderLayerMap();

    private final Map<class_2248, class_1921> blockLayers = new HashMap<>();

    private BlockRenderLayerMap() {
    }

    public void putBlock(class_2248 block, class_1921 renderLayer) {
        if (block == null) {
            throw new IllegalArgumentException("Request to map null block to BlockRenderLayer");
        }
        if (renderLayer == null) {
            throw new IllegalArgumentException("Request to map block " + block + " to null BlockRenderLayer");
        }
        // This stub keeps the pairing in its private map, while Fabric API applies it to
        // rendering.
        blockLayers.put(block, renderLayer);
    }
}
