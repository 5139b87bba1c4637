/*
 * Drives a hosted game through two visits to the Void, each begun by teleporting the player into a
 * sealed water tank and ticking 100 times. On the first visit the test checks the entry lines that
 * game.tick returns and taps attack while facing the passive Demogorgon. It then expects
 * telekinesis, a return to the world and an awakened world. On the second visit it gets the resist
 * message and leaves by holding sneak.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.ability.TelekinesisPowerManager;
import org.lorderia.strangerthings.entity.DemogorgonEntity;
import org.lorderia.strangerthings.util.VoidManager;
import org.lorderia.strangerthings.world.AwakeningManager;

import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The Void, reached from a sealed, dark water tank of black concrete, in client mode with the player's keys. */
class VoidTest {
    @Test
    void attackingThePassiveDemogorgonAwakensTheWorldAndSneakingLeavesTheVoid() {
        HostedGame game = new HostedGame(true, dir -> { });
        class_3222 player = game.host().player();
        // Concrete from 5 to 9 with water from 6 to 8 leaves a one-block shell, floor and roof
        // included, round a 3 by 3 by 3 pool.
        game.run("/fill 5 63 5 9 67 9 minecraft:black_concrete");
        game.run("/fill 6 64 6 8 66 8 minecraft:water");
        game.run("/tp @s 7 64 7");
        List<String> entering = game.tick(100);
        assertTrue(entering.contains("[action bar] §0§oEntering the Void..."), entering.toString());
        assertTrue(entering.stream().anyMatch(line -> line.contains("strangerthings:void_fade")), entering.toString());
        assertTrue(VoidManager.isPlayerInVoid(player));

        // Stand two blocks from the kneeling Demogorgon, looking at it, and hit it.
        DemogorgonEntity demogorgon = player.method_37908().method_8390(DemogorgonEntity.class,
            new class_238(VoidManager.VOID_SPAWN_POS).method_1014(30), DemogorgonEntity::isPassiveVoid).get(0);
        // Scaled to length 2 and pointing from the Demogorgon to the player, so stand puts the
        // player two blocks away on the side they came from.
        class_243 toPlayer = player.method_19538().method_1020(demogorgon.method_19538()).method_1029().method_1021(2.0);
        class_243 stand = demogorgon.method_19538().method_1019(toPlayer);
        // The atan2 term is the yaw looking along toPlayer, away from the Demogorgon, and 180
        // degrees more faces it; with field_1352 0 and field_1350 2, atan2(-0, 2) is 0, so the yaw
        // is 180.
        float yaw = (float) Math.toDegrees(Math.atan2(-toPlayer.field_1352, toPlayer.field_1350)) + 180.0F;
        // Locale.ROOT keeps a dot as the decimal mark, so each %f stays one number for the command
        // to read.
        game.run(String.format(Locale.ROOT, "/tp @s %f %f %f %f 30", stand.field_1352, stand.field_1351, stand.field_1350, yaw));
        game.tick(1);
        assertTrue(game.host().press("key.attack", "tap"));
        game.tick(2);
        assertTrue(TelekinesisPowerManager.hasPowers(player), "telekinesis is granted");
        game.tick(200);
        assertFalse(VoidManager.isPlayerInVoid(player), "the player is back");
        assertTrue(AwakeningManager.getInstance(game.host().server()).isAwakened());

        // A second visit, from a second tank: the Void's concrete resists a hit, and holding sneak brings the player back.
        game.run("/fill -15 63 -15 -11 67 -11 minecraft:black_concrete");
        game.run("/fill -14 64 -14 -12 66 -12 minecraft:water");
        game.run("/tp @s -13 64 -13");
        game.tick(100);
        assertTrue(VoidManager.isPlayerInVoid(player));
        game.run("/tp @s ~ ~ ~ 0 90");
        game.host().press("key.attack", "tap");
        List<String> hit = game.tick(2);
        assertTrue(hit.contains("[action bar] §8§oThe Void resists your touch."), hit.toString());
        // No tick runs after the release, so the player must leave the Void during the 80 ticks
        // that sneak is held.
        game.host().press("key.sneak", "hold");
        game.tick(80);
        game.host().press("key.sneak", "release");
        assertFalse(VoidManager.isPlayerInVoid(player));
        game.stop();
    }
}
