// Stand-in for Immersive Portals' PortalAPI: reverse portals, global portals, and chunk loaders that keep a square of
// chunks of a dimension loaded (forced) while a player has them.
package qouteall.imm_ptl.core.api;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps each player's chunk loaders in a weak map and, when a loader is added, forces every chunk
 * of its square in the loader's dimension. On removal, a chunk is unforced only if no loader of
 * any player still covers it; for example, a radius of 1 at (0, 0) covers the nine chunks from
 * (-1, -1) to (1, 1). Reverse portals are built by copying fields. A global portal is appended to
 * the world's storage, which is then told that its data changed.
 */
public final class PortalAPI {
    private static final Map<class_3222, List<ChunkLoader>> CHUNK_LOADERS = new WeakHashMap<>();

    private PortalAPI() {
    }

    /** The portal back from the destination: same size, its height axis turned over, then turned by the rotation. */
    public static Portal createReversePortal(Portal portal) {
        class_1937 destWorld = portal.method_5682().method_3847(portal.getDestDim());
        Portal reverse = (Portal) portal.method_5864().method_5883(destWorld);
        reverse.method_33574(portal.getDestination());
        reverse.setDestinationDimension(portal.method_37908().method_27983());
        reverse.setDestination(portal.method_19538());
        if (portal.getRotation() == null) {
            reverse.setOrientationAndSize(portal.getAxisW(), portal.getAxisH().method_1021(-1), portal.getWidth(), portal.getHeight());
        } else {
            reverse.setOrientationAndSize(portal.getRotation().rotate(portal.getAxisW()),
                portal.getRotation().rotate(portal.getAxisH().method_1021(-1)), portal.getWidth(), portal.getHeight());
            reverse.setRotationTransformation(portal.getRotation().getConjugated());
        }
        if (portal.getPortalShape() != null) {
            reverse.setPortalShape(portal.getPortalShape().getReverse());
        }
        reverse.setTeleportable(portal.isTeleportable());
        reverse.setFuseView(portal.isFuseView());
        reverse.portalTag = portal.portalTag;
        return reverse;
    }

    public static void addChunkLoaderForPlayer(class_3222 player, ChunkLoader loader) {
        CHUNK_LOADERS.computeIfAbsent(player, p -> new ArrayList<>()).add(loader);
        class_3218 world = player.method_5682().method_3847(loader.dimension());
        for (int x = loader.x() - loader.radius(); x <= loader.x() + loader.radius(); x++) {
            for (int z = loader.z() - loader.radius(); z <= loader.z() + loader.radius(); z++) {
                world.method_17988(x, z, true);
            }
        }
    }

    /** The loader's chunks stop being kept loaded, except those another loader still holds. */
    public static void removeChunkLoaderForPlayer(class_3222 player, ChunkLoader loader) {
        List<ChunkLoader> loaders = CHUNK_LOADERS.get(player);
        if (loaders == null || !loaders.remove(loader)) {
            return;
        }
        class_3218 world = player.method_5682().method_3847(loader.dimension());
        for (int x = loader.x() - loader.radius(); x <= loader.x() + loader.radius(); x++) {
            for (int z = loader.z() - loader.radius(); z <= loader.z() + loader.radius(); z++) {
                if (!isHeld(loader.dimension(), x, z)) {
                    world.method_17988(x, z, false);
                }
            }
        }
    }

    private static boolean isHeld(class_5321<class_1937> dimension, int x, int z) {
        for (List<ChunkLoader> loaders : CHUNK_LOADERS.values()) {
            for (ChunkLoader loader : loaders) {
                if (loader.dimension().equals(dimension) && Math.abs(loader.x() - x) <= loader.radius() && Math.abs(loader.z() - z) <= loader.radius()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void addGlobalPortal(class_3218 world, Portal portal) {
        GlobalPortalStorage storage = GlobalPortalStorage.get(world);
        storage.data.add(portal);
        storage.onDataChanged();
    }
}
