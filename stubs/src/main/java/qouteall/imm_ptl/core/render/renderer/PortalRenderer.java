// Stand-in for Immersive Portals' PortalRenderer: renders a portal's content as a view of the world behind it (a
// WorldRenderInfo from the destination's side, sky only for portals that do not fuse views), if the mods' predicate
// allows the portal and the portal layer limit is not reached. Drawing that view does nothing here.
package qouteall.imm_ptl.core.render.renderer;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;
import qouteall.imm_ptl.core.IPGlobal;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.render.context_management.PortalRendering;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

public abstract class PortalRenderer {
    @SuppressWarnings("unchecked")
    public static final Event<Predicate<Portal>> PORTAL_RENDERING_PREDICATE = EventFactory.createArrayBacked(
            (Class<Predicate<Portal>>) (Class<?>) Predicate.class, listeners -> portal -> {
                for (Predicate<Portal> listener : listeners) {
                    if (!listener.test(portal)) {
                        return false;
                    }
                }
                return true;
            });

    protected void renderPortalContent(Portal portal) {
        if (PortalRendering.getPortalLayer() >= IPGlobal.maxPortalLayer || !PORTAL_RENDERING_PREDICATE.invoker().test(portal)) {
            return;
        }
        class_310 client = class_310.method_1551();
        class_638 world = client.field_1687;
        // Only a destination world the client has loaded can be shown.
        if (world == null || !world.method_27983().equals(portal.getDestDim())) {
            return;
        }
        class_243 cameraPos = client.field_1773.method_19418().method_19326();
        class_243 viewPos = portal.getDestination().method_1019(cameraPos.method_1020(portal.method_19538()));
        WorldRenderInfo info = new WorldRenderInfo.Builder()
                .setWorld(world)
                .setCameraPos(viewPos)
                .setDoRenderSky(!portal.isFuseView())
                .setHasFog(true)
                .build();
        PortalRendering.pushPortalLayer(portal);
        WorldRenderInfo.pushRenderInfo(info);
        try {
            // The world behind the portal would be drawn here, from info.cameraPos.
        } finally {
            WorldRenderInfo.popRenderInfo();
            PortalRendering.popPortalLayer();
        }
    }
}
