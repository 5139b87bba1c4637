// Stand-in for Minecraft 1.21.1's server.network.ServerPlayerInteractionManager (intermediary class_3225): the
// player's game mode, and what the player does to blocks and with items (Fabric's block break and use callbacks
// fire here, as Fabric API's hooks fire them in the game).
package net.minecraft;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;

public class class_3225 {
    private final class_3222 player;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.player = player;
    }

    public class_1934 method_14257() {
        return gameMode;
    }

    public boolean method_30118(class_1934 gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        return true;
    }

    /**
     * Breaks the block, if the break events allow it; out of creative mode the block drops its items. A block that
     * cannot be mined (negative hardness) is only broken in creative mode.
     */
    public boolean method_14266(class_2338 pos) {
        class_3218 world = player.method_51469();
        class_2680 state = world.method_8320(pos);
        class_2586 blockEntity = world.method_8321(pos);
        if (!player.method_7337() && state.method_26214(world, pos) < 0.0F) {
            return false;
        }
        if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, player, pos, state, blockEntity)) {
            return false;
        }
        boolean removed = world.method_22352(pos, false);
        if (removed) {
            PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, blockEntity);
        }
        if (removed && !player.method_7337()) {
            player.method_7322(0.005F);
            class_2248.method_9511(state, world, pos, blockEntity, player, player.method_6047().method_7972());
        }
        return true;
    }

    /** Uses the item in the hand; what the use leaves goes in the hand. */
    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        if (gameMode == class_1934.field_9219) {
            return class_1269.field_5811;
        }
        class_1271<class_1799> result = stack.method_7913(world, player, hand);
        class_1799 left = result.method_5466();
        if (left != stack) {
            player.method_6122(hand, left);
        }
        if (left.method_7960()) {
            player.method_6122(hand, class_1799.field_8037);
        }
        return result.method_5467();
    }

    /**
     * Uses a block (Fabric's UseBlockCallback first): the block's use with the held item, then (main hand) its use
     * without, unless the player sneaks holding something; then the held item's use on the block.
     */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_1269 callback = UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
        if (callback != class_1269.field_5811) {
            return callback;
        }
        if (gameMode == class_1934.field_9219) {
            return class_1269.field_5811;
        }
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        boolean holding = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (!(player.method_5715() && holding)) {
            class_9062 withItem = state.method_26204().method_55765(player.method_5998(hand), state, world, pos, player, hand, hit);
            if (withItem.method_55643()) {
                return withItem.method_55645();
            }
            if (withItem == class_9062.field_47731 && hand == class_1268.field_5808) {
                class_1269 use = state.method_26204().method_55766(state, world, pos, player, hit);
                if (use.method_23665()) {
                    return use;
                }
            }
        }
        if (stack.method_7960()) {
            return class_1269.field_5811;
        }
        class_1838 context = new class_1838(player, hand, hit);
        if (player.method_7337()) {
            int count = stack.method_7947();
            class_1269 result = stack.method_7981(context);
            stack.method_7939(count);
            return result;
        }
        return stack.method_7981(context);
    }
}
