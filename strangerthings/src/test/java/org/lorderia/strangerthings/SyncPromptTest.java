package org.lorderia.strangerthings;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3218;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.client.screen.UpsideDownSyncScreen;
import org.lorderia.strangerthings.network.SyncResponsePayload;
import org.lorderia.strangerthings.world.UpsideDownSyncState;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A world played before the mod: the join prompts for the Upside Down sync, and "No Thanks" marks it synced; an answer
 * no prompt asked for is not taken.
 */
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
        game.tick(1);
        assertNull(game.host().client().field_1755);
        assertTrue(UpsideDownSyncState.getInstance(game.host().server()).hasSynced());
        // An answer that no prompt asked for, once the world has synced, starts no sync
        for (class_3218 world : game.host().server().method_3738()) {
            world.method_14176(null, true, false);
        }
        List<String> out = game.during(() -> ClientPlayNetworking.send(new SyncResponsePayload(true)));
        out.addAll(game.tick(1));
        assertFalse(out.stream().anyMatch(line -> line.contains("Syncing Upside Down")), out.toString());
        game.stop();
    }
}
