/*
 * An empty player.dat written before the start makes the world look already played. After one tick
 * the sync state is therefore unsynced and the client shows UpsideDownSyncScreen. Clicking No
 * Thanks and ticking once more must close the screen and mark the state as synced.
 */
package org.lorderia.strangerthings;

import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.client.screen.UpsideDownSyncScreen;
import org.lorderia.strangerthings.world.UpsideDownSyncState;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A world played before the mod: the join prompts for the Upside Down sync, and "No Thanks" marks it synced. */
class SyncPromptTest {
    @Test
    void declinedPromptMarksTheWorldSynced() {
        HostedGame game = new HostedGame(true, dir -> {
            Files.createDirectories(dir.resolve("world/playerdata"));
            Files.writeString(dir.resolve("world/playerdata/player.dat"), "");
        });
        game.tick(1);
        assertFalse(UpsideDownSyncState.getInstance(game.host().server()).hasSynced());
        assertTrue(game.host().client().field_1755 instanceof UpsideDownSyncScreen);
        assertTrue(game.host().click("No Thanks"));
        // The tick lets the choice take effect before the screen and the state are read.
        game.tick(1);
        assertNull(game.host().client().field_1755);
        assertTrue(UpsideDownSyncState.getInstance(game.host().server()).hasSynced());
        game.stop();
    }
}
