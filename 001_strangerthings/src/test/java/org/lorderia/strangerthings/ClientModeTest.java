package org.lorderia.strangerthings;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lorderia.strangerthings.client.CinematicState;
import org.lorderia.strangerthings.client.TelekinesisClientState;
import org.lorderia.strangerthings.client.render.HivemindNumberRenderer;

import java.nio.file.Files;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The client side, run by the start in client mode: key bindings, payloads both ways, the client's handlers. */
class ClientModeTest {
    private static HostedGame game;

    @BeforeAll
    static void start() {
        game = new HostedGame(true, dir -> {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/strangerthings.json"), "{\"monsterNumbersEnabled\": true}");
        });
        game.tick(1);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void theToggleKeyTurnsPsychicModeOnThroughTheServer() {
        game.run("/elevenpowers give Player");
        int playerId = game.host().client().field_1724.method_5628();
        assertFalse(TelekinesisClientState.isModeEnabled(playerId));
        assertTrue(game.host().press("key.strangerthings.toggle_telekinesis", "tap"));
        List<String> out = game.tick(2);
        assertTrue(out.contains("[action bar] §d§lPSYCHIC MODE: ON"), out.toString());
        assertTrue(out.stream().anyMatch(line -> line.contains("strangerthings:telekinesis_mode TelekinesisModePayload[playerId=" + playerId + ", enabled=true]")), out.toString());
        assertTrue(TelekinesisClientState.isModeEnabled(playerId));
    }

    @Test
    void serverPayloadsReachTheirClientHandlers() {
        assertTrue(HivemindNumberRenderer.isEnabled(), "the join's monster-number payload carried the config's value");
        game.run("/battle start 2 2");
        game.tick(1);
        assertTrue(CinematicState.isCinematicLightingEnabled());
        game.run("/battle stop");
        game.tick(1);
        assertFalse(CinematicState.isCinematicLightingEnabled());
    }
}
