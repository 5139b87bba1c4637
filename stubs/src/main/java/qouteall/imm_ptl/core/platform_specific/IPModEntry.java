// Stand-in for Immersive Portals' main entrypoint (IPModEntry): registers the portal entity types, carries entities
// through portals after each server tick, and replaces the bedrock of stacked worlds' floors as chunks load.
package qouteall.imm_ptl.core.platform_specific;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.VerticalConnectingPortal;
import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;
import qouteall.imm_ptl.peripheral.dim_stack.DimStackManagement;

public class IPModEntry implements ModInitializer {
    @Override
    public void onInitialize() {
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("immersive_portals", "portal"), Portal.ENTITY_TYPE);
        class_2378.method_10230(class_7923.field_41177, class_2960.method_60655("immersive_portals", "vertical_connecting_portal"),
            VerticalConnectingPortal.ENTITY_TYPE);
        ServerTickEvents.END_SERVER_TICK.register(ServerTeleportationManager::tick);
        ServerChunkEvents.CHUNK_LOAD.register(DimStackManagement::replaceBedrock);
    }
}
