/*
 * Starts a client-mode game, summons a villager four blocks ahead of the player, gives him the
 * flamethrower and holds the use key for ten ticks before releasing it. It then checks the
 * villager's state, that the player is no longer using the item, and that field_10036 blocks
 * appear in a fixed box ahead and are gone again after 1200 more ticks. fireAhead scans that box
 * in whatever world the player is in when it is called.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_1646;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;

import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The flamethrower, used while the use key is held, at a mob in front of the player; its fire burns out. */
class FlamethrowerTest {
    @Test
    void heldUseSetsTheMobInFrontOnFireAndHurtsIt() {
        HostedGame game = new HostedGame(true, dir -> { });
        class_3222 player = game.host().player();
        game.run("/summon minecraft:villager ~ ~ ~4");
        // Takes the first class_1646 the query returns around the player, which the test takes to
        // be the villager just summoned; get(0) throws if the query finds none.
        class_1646 villager = player.method_37908().method_8390(class_1646.class, player.method_5829().method_1014(6), mob -> true).get(0);
        game.run("/give Player strangerthings:flamethrower");
        // In the /tp, yaw 0 faces south (+z) and pitch 10 tilts the view slightly down, toward the
        // villager and the ground ahead of it.
        game.run("/tp @s ~ ~ ~ 0 10");
        game.host().press("key.use", "hold");
        game.tick(10);
        game.host().press("key.use", "release");
        game.tick(3);
        assertTrue(villager.method_5809(), "the mob burns");
        assertTrue(villager.method_6032() < villager.method_6063(), "the mob is hurt");
        assertFalse(player.method_6115(), "letting go of the key stops the flamethrower");
        assertTrue(fireAhead(player), "the flame sets the ground ahead on fire");
        game.tick(1200);
        assertFalse(fireAhead(player), "the fire burns out");
        game.stop();
    }

    private static boolean fireAhead(class_3222 player) {
        // The box spans x -3 to 3, y 60 to 70 and z 0 to 20, the strip south of the origin that
        // yaw 0 faces, so the check only works when the player starts near the origin.
        return StreamSupport.stream(class_2338.method_10094(-3, 60, 0, 3, 70, 20).spliterator(), false)
            .anyMatch(pos -> player.method_37908().method_8320(pos).method_27852(class_2246.field_10036));
    }
}
