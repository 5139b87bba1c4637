// Part of the host launcher, in client mode: what the game's client does each tick with the player's look, its keys
// and the input it rides with. It finds the crosshair target, and sends each action to the server as the game's
// client sends its packets: the server handles them as tasks at its next tick.
package host;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

import java.util.Optional;

final class PlayerActions {
    private final class_310 client;
    private final MinecraftServer server;
    private int itemUseCooldown;
    private boolean sneakingSent;

    PlayerActions(class_310 client, MinecraftServer server) {
        this.client = client;
        this.server = server;
    }

    /**
     * After the client's tick: the crosshair target, the sneak state (when it changed), the input while the player
     * rides (each tick, as the game's player input packet), then the keys.
     */
    void tick(class_3222 serverPlayer) {
        class_746 player = client.field_1724;
        client.field_1765 = crosshairTarget(player);
        class_315 options = client.field_1690;
        boolean sneaking = player.method_5715();
        if (sneaking != sneakingSent) {
            sneakingSent = sneaking;
            send(() -> serverPlayer.method_5660(sneaking));
        }
        if (serverPlayer.method_5765()) {
            float sideways = player.field_6212;
            float forward = player.field_6250;
            boolean jumping = player.field_3913.field_3904;
            boolean sneakingInput = player.field_3913.field_3903;
            send(() -> serverPlayer.method_14218(sideways, forward, jumping, sneakingInput));
        }
        if (itemUseCooldown > 0) {
            itemUseCooldown--;
        }
        boolean usingItem = serverPlayer.method_6115();
        if (usingItem) {
            if (!options.field_1904.method_1434()) {
                send(serverPlayer::method_6075);
            }
            while (options.field_1886.method_1436()) {
            }
            while (options.field_1904.method_1436()) {
            }
        } else {
            while (options.field_1886.method_1436()) {
                attack(serverPlayer, client.field_1765);
            }
            while (options.field_1904.method_1436()) {
                use(serverPlayer, client.field_1765);
            }
        }
        if (options.field_1904.method_1434() && itemUseCooldown == 0 && !usingItem) {
            use(serverPlayer, client.field_1765);
        }
    }

    private void send(Runnable packet) {
        server.method_18858(packet);
    }

    /**
     * The entity, else the block, that the look from the eyes hits within the player's reach (entities 3 blocks,
     * blocks 4.5 in survival); past its reach a hit is a miss.
     */
    private class_239 crosshairTarget(class_746 player) {
        double blockRange = player.method_55754();
        double entityRange = player.method_55755();
        double range = Math.max(blockRange, entityRange);
        class_243 eyes = player.method_5836(1.0F);
        class_239 blockHit = player.method_5745(range, 1.0F, false);
        double nearest = blockHit.method_17783() != class_239.class_240.field_1333 ? blockHit.method_17784().method_1025(eyes) : range * range;
        class_243 look = player.method_5828(1.0F).method_1021(Math.sqrt(nearest));
        class_238 searched = player.method_5829().method_18804(look).method_1014(1.0);
        class_3966 entityHit = null;
        for (class_1297 entity : player.method_37908().method_8333(player, searched, entity -> !entity.method_7325() && entity.method_5863())) {
            Optional<class_243> hit = entity.method_5829().method_992(eyes, eyes.method_1019(look));
            if (hit.isPresent() && hit.get().method_1025(eyes) < nearest) {
                nearest = hit.get().method_1025(eyes);
                entityHit = new class_3966(entity, hit.get());
            }
        }
        return entityHit != null ? inRange(entityHit, eyes, entityRange) : inRange(blockHit, eyes, blockRange);
    }

    private static class_239 inRange(class_239 hit, class_243 eyes, double range) {
        class_243 pos = hit.method_17784();
        if (pos.method_1025(eyes) <= range * range) {
            return hit;
        }
        class_243 away = pos.method_1020(eyes);
        return class_3965.method_17778(pos, class_2350.method_10142(away.field_1352, away.field_1351, away.field_1350), class_2338.method_49638(pos));
    }

    /** The attack key: an entity is attacked; a block is broken at once. */
    private void attack(class_3222 serverPlayer, class_239 target) {
        if (target instanceof class_3966 entityHit) {
            int id = entityHit.method_17782().method_5628();
            send(() -> {
                class_3218 world = serverPlayer.method_51469();
                class_1297 entity = world.method_8469(id);
                if (entity != null && entity != serverPlayer) {
                    serverPlayer.method_7324(entity);
                }
            });
        } else if (target instanceof class_3965 blockHit && target.method_17783() == class_239.class_240.field_1332
                && !client.field_1687.method_8320(blockHit.method_17777()).method_26215()) {
            send(() -> serverPlayer.field_13974.method_14266(blockHit.method_17777()));
        }
    }

    /**
     * The use key, for each hand until one is accepted: on an entity its interaction; on a block the block's use and
     * the item's use on it; then the item's own use.
     */
    private void use(class_3222 serverPlayer, class_239 target) {
        itemUseCooldown = 4;
        int entityId = target instanceof class_3966 entityHit ? entityHit.method_17782().method_5628() : -1;
        send(() -> {
            class_3218 world = serverPlayer.method_51469();
            for (class_1268 hand : class_1268.values()) {
                class_1799 stack = serverPlayer.method_5998(hand);
                class_1297 entity = entityId >= 0 ? world.method_8469(entityId) : null;
                if (entity != null) {
                    class_1269 result = serverPlayer.method_7287(entity, hand);
                    if (result.method_23665()) {
                        return;
                    }
                } else if (target instanceof class_3965 blockHit && target.method_17783() == class_239.class_240.field_1332) {
                    class_1269 result = serverPlayer.field_13974.method_14262(serverPlayer, world, stack, hand, blockHit);
                    if (result.method_23665() || result == class_1269.field_5814) {
                        return;
                    }
                }
                if (!stack.method_7960() && serverPlayer.field_13974.method_14256(serverPlayer, world, stack, hand).method_23665()) {
                    return;
                }
            }
        });
    }
}
