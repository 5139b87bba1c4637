// Stand-in for Immersive Portals' PortalAPI.
package qouteall.imm_ptl.core.api;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class PortalAPI {
    private static final Map<class_3222, List<ChunkLoader>> CHUNK_LOADERS = new WeakHashMap<>();

    private PortalAPI() {
    }

    public static Portal createReversePortal(Portal portal) {
        class_1937 destWorld = portal.method_5682().method_3847(portal.getDestDim());
        Portal reverse = new Portal(Portal.ENTITY_TYPE, destWorld);
        reverse.method_33574(portal.getDestination());
        reverse.setDestinationDimension(portal.method_37908().method_27983());
        reverse.setDestination(portal.method_19538());
        reverse.setOrientationAndSize(portal.getAxisW(), portal.getAxisH().method_1021(-1), portal.getWidth(), portal.getHeight());
        reverse.portalTag = portal.portalTag;
        return reverse;
    }

    public static void addChunkLoaderForPlayer(class_3222 player, ChunkLoader loader) {
        CHUNK_LOADERS.computeIfAbsent(player, p -> new ArrayList<>()).add(loader);
    }

    public static void removeChunkLoaderForPlayer(class_3222 player, ChunkLoader loader) {
        List<ChunkLoader> loaders = CHUNK_LOADERS.get(player);
        if (loaders != null) {
            loaders.remove(loader);
        }
    }

    public static void addGlobalPortal(class_3218 world, Portal portal) {
        GlobalPortalStorage.get(world).data.add(portal);
    }
}
