/*
 * Starts a server-only game and checks that the Upside Down world exists and that /sthelp,
 * /stconfig show and /purge status print their expected chat lines. It then checks that stopping
 * writes the config file and the Upside Down sync state into the game folder.
 */
package org.lorderia.strangerthings;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The start: the mod loads, the server starts with its worlds, the player's commands run, and stopping saves. */
class StartTest {
    @Test
    void startsRunsCommandsAndSavesOnStop() {
        HostedGame game = new HostedGame();
        assertTrue(game.host().server().method_3847(org.lorderia.strangerthings.world.dimension.UpsideDownDimension.UPSIDE_DOWN_LEVEL_KEY) != null,
            "the Upside Down world is made from the data pack");

        List<String> help = game.run("/sthelp");
        assertTrue(help.contains("[chat] === Stranger Things Commands ==="), help.toString());
        assertTrue(help.contains("[chat] /vecnakill - Run Vecna death commands."), help.toString());
        assertTrue(help.contains("[chat] /willspowers - Grant or revoke Will's powers."), help.toString());
        List<String> config = game.run("/stconfig show");
        // Only the first printed line, the header, is matched.
        assertTrue(config.get(0).startsWith("[chat] === Stranger Things Config ==="), config.toString());
        List<String> purge = game.run("/purge status");
        assertTrue(purge.contains("[chat] Vanilla mobs: §aALLOWED"), purge.toString());

        game.tick(20);
        game.stop();
        // The files are looked for only after stop, so this shows the save happens by then.
        assertTrue(Files.exists(game.dir().resolve("config/strangerthings.json")));
        assertTrue(Files.exists(game.dir().resolve("world/data/strangerthings_upside_down_sync.dat")), "persistent states are saved on stop");
    }
}
