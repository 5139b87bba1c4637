// Stand-in for Immersive Portals' ServerTeleportationManager: after each server tick, an entity whose eye went through
// a teleporting portal of its world (a portal entity or a global portal) since the last tick, from the portal's front,
// is put in the destination world at the transformed position, with its velocity and facing turned as the portal
// turns them; then the portal is told. An entity with a portal cooldown is not carried. The server does this for
// players too (the host has no client of its own that moves them), and logs their teleports.
package qouteall.imm_ptl.core.teleportation;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5454;
import net.minecraft.server.MinecraftServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ServerTeleportationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("immersive_portals");
    private static final Map<class_1297, LastEyePos> lastEyePositions = new WeakHashMap<>();

    private record LastEyePos(class_1937 world, class_243 pos) {
    }

    public static void tick(MinecraftServer server) {
        for (class_3218 world : server.method_3738()) {
            List<Portal> portals = new ArrayList<>(GlobalPortalStorage.getGlobalPortals(world));
            List<class_1297> entities = new ArrayList<>();
            for (class_1297 entity : world.method_27909()) {
                if (entity instanceof Portal portal) {
                    portals.add(portal);
                } else {
                    entities.add(entity);
                }
            }
            for (class_1297 entity : entities) {
                class_243 eyePos = entity.method_33571();
                LastEyePos last = lastEyePositions.put(entity, new LastEyePos(world, eyePos));
                if (last == null || last.world() != world || entity.method_31481() || entity.method_51848()) {
                    continue;
                }
                for (Portal portal : portals) {
                    if (portal.method_5805() && portal.canTeleportEntity(entity) && portal.isMovedThroughPortal(last.pos(), eyePos)) {
                        teleport(entity, portal, eyePos);
                        break;
                    }
                }
            }
        }
    }

    private static void teleport(class_1297 entity, Portal portal, class_243 eyePos) {
        class_3218 destWorld = entity.method_5682().method_3847(portal.getDestDim());
        if (destWorld == null) {
            return;
        }
        class_243 newEyePos = portal.transformPoint(eyePos);
        class_243 look = portal.transformLocalVec(entity.method_5720());
        float yaw = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
        float pitch = (float) Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -look.field_1351))));
        destWorld.method_8500(class_2338.method_49638(newEyePos));
        entity.method_5731(new class_5454(destWorld, newEyePos.method_1023(0, entity.method_5751(), 0),
            portal.transformLocalVec(entity.method_18798()), yaw, pitch, class_5454.field_52245));
        portal.onEntityTeleportedOnServer(entity);
        lastEyePositions.put(entity, new LastEyePos(destWorld, entity.method_33571()));
        if (entity instanceof class_3222 player) {
            LOGGER.info("{} teleported through {} to {} {}", player.method_5477().getString(), portal,
                destWorld.method_27983().method_29177(), player.method_19538());
        }
    }
}
