/*
 * After /rift create, breaks a block with a tapped attack and places given dirt with a tapped use,
 * then after 40 ticks checks both changes in the Upside Down world.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.init.ModBlocks;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** A block broken with the attack key and dirt placed with the use key, near a rift, are mirrored in the Upside Down. */
class WorldSyncTest {
    @Test
    void brokenAndPlacedBlocksReachTheUpsideDown() {
        HostedGame game = new HostedGame(true, dir -> { });
        class_3218 upsideDown = game.host().server().method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        game.run("/rift create");
        // Yaw 0 and pitch 60 aim down ahead, at the block the first check expects to be gone at 0
        // 63 1.
        game.run("/tp @s ~ ~ ~ 0 60");
        game.host().press("key.attack", "tap");
        game.tick(3);
        game.run("/give Player minecraft:dirt");
        // Yaw -90 turns the aim to the side where the dirt is expected at 1 64 0.
        game.run("/tp @s ~ ~ ~ -90 60");
        game.host().press("key.use", "tap");
        game.tick(40);
        assertTrue(upsideDown.method_8320(new class_2338(0, 63, 1)).method_26215(), "the broken grass is gone there too");
        assertTrue(upsideDown.method_8320(new class_2338(1, 64, 0)).method_27852(ModBlocks.UPSIDE_DOWN_DIRT), "the dirt is placed there as Upside Down dirt");
        // The same spot read through method_30002 must hold the placed block itself, not the
        // Upside Down dirt.
        assertTrue(game.host().server().method_30002().method_8320(new class_2338(1, 64, 0)).method_27852(class_2246.field_10566));
        game.stop();
    }
}
