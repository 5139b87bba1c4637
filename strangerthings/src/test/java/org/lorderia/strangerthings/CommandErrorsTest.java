/*
 * Runs commands on one shared hosted game and checks the first chat line each one prints, or that
 * state stayed unchanged, or both. Tests that lower the player's op level, move the player or kill
 * it undo that in a finally block or by ticking, because later tests reuse the same player.
 */
package org.lorderia.strangerthings;

import net.minecraft.class_3222;
import net.minecraft.class_3324;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.ability.TelekinesisManager;
import org.lorderia.strangerthings.world.dimension.UpsideDownDimension;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** What the commands refuse, and the errors the player is shown. */
class CommandErrorsTest {
    private static HostedGame game;

    @BeforeAll
    static void start() {
        game = new HostedGame();
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static class_3222 player() {
        return game.host().player();
    }

    @Test
    void aPlayerWithoutPermissionSeesNoOperatorCommands() {
        class_3324 players = game.host().server().method_3760();
        // At op level 0 the dispatcher hides operator commands, so /purge reads as unknown instead
        // of reporting a permission error, and /sthelp leaves it out.
        players.setOpLevel(player().method_5667(), 0);
        try {
            List<String> out = game.run("/purge status");
            assertEquals("[chat] Unknown or incomplete command, see below for error", out.get(0), out.toString());
            List<String> help = game.run("/sthelp");
            assertTrue(help.contains("[chat] /sthelp - Show this command list."), help.toString());
            assertFalse(help.stream().anyMatch(line -> line.contains("/purge")), help.toString());
        } finally {
            // Restored to level 4 even when an assertion fails, because the other tests need
            // operator commands.
            players.setOpLevel(player().method_5667(), 4);
        }
    }

    @Test
    void outOfRangeAndMalformedArgumentsAreRefused() {
        double before = TelekinesisManager.getPowerMultiplier();
        List<String> out = game.run("/telekinesis power 500");
        // The argument's bound of 200.0 rejects 500 before the command body runs, so the
        // multiplier keeps its earlier value.
        assertEquals("[chat] Double must not be more than 200.0, found 500.0", out.get(0));
        assertEquals(before, TelekinesisManager.getPowerMultiplier());
        // "many" fails integer parsing, so the command never sets anything.
        assertTrue(game.run("/stconfig rift maxrifts many").get(0).contains("Expected integer"));
        assertEquals("[chat] No player was found", game.run("/vecnacurse apply Nobody").get(0));
    }

    @Test
    void purgeOutsideTheUpsideDownAnswersItsError() {
        List<String> out = game.run("/purge vanilla");
        assertEquals("[chat] §c[Error]§f This command only works in the Upside Down dimension!", out.get(0));
    }

    @Test
    void syncIsRefusedWhileAPlayerIsInTheUpsideDown() {
        var upsideDown = game.host().server().method_3847(UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY);
        // Puts the player in the Upside Down only for the sync attempt; the error names the player
        // as "Player".
        player().method_48105(upsideDown, 0.5, 64, 0.5, Set.of(), 0, 0);
        try {
            assertTrue(game.run("/syncupsidedown").get(0).contains("Cannot sync while players are in the Upside Down: Player"));
        } finally {
            player().method_48105(game.host().server().method_30002(), 0.5, 64, 0.5, Set.of(), 0, 0);
        }
    }

    @Test
    void vecnaKillRefusesADeadPlayer() {
        // Kills the player before the command. After 25 ticks the player must be alive again for
        // the tests that follow.
        player().method_5768();
        assertEquals("[chat] Target player is already dead!", game.run("/vecnakill Player").get(0));
        game.tick(25);
        assertTrue(player().method_5805(), "the player respawns");
    }
}
