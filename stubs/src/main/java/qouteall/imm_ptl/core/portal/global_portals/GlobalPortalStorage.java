// Stand-in for Immersive Portals' GlobalPortalStorage: the world-wide portals of each world, and the block that
// replaces the bedrock of its floor.
package qouteall.imm_ptl.core.portal.global_portals;

import net.minecraft.class_2680;
import net.minecraft.class_3218;
import qouteall.imm_ptl.core.portal.Portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GlobalPortalStorage {
    /**
     * Memory only here; Immersive Portals saves it with world data.
     */
    private static final Map<class_3218, GlobalPortalStorage> STORAGES = new WeakHashMap<>();

    public final List<Portal> data = new ArrayList<>();
    public class_2680 bedrockReplacement;

    public static GlobalPortalStorage get(class_3218 world) {
        return STORAGES.computeIfAbsent(world, w -> new GlobalPortalStorage());
    }

    public static List<Portal> getGlobalPortals(class_3218 world) {
        return get(world).data;
    }

    /** Saves and tells the players' clients: the storage lives with its world here and there are no clients to tell. */
    public void onDataChanged() {
    }
}
